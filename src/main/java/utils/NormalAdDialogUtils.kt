package utils

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import ad.sdk.AdSdk
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.mx.fenvivia.R

/**
 * The coin dialog and the ads around it. The ads come from the ad SDK (a stand-in here, which shows
 * nothing and calls back at once).
 */
object NormalAdDialogUtils {

    /**
     * Shows [coin] in the coin dialog. Its button ([btnText]) plays the video ad [videoAdId] first when
     * [adChoose] is 0, then runs [callback]; [dialogAdId] is the ad shown inside the dialog.
     */
    fun showCoinDialog(
        fragment: Fragment,
        coin: Int,
        adChoose: Int = 1,
        title: String = "",
        btnText: String = "",
        videoAdId: String = "",
        dialogAdId: String = "",
        callback: (() -> Unit)? = null
    ) {
        if (!fragment.isAdded) return
        val dialog = CoinDialog.newInstance(coin, title, btnText, dialogAdId)
        dialog.onButton = {
            if (adChoose == 0 && videoAdId.isNotEmpty()) AdSdk.show(videoAdId, null) { callback?.invoke() }
            else callback?.invoke()
        }
        fragment.childFragmentManager.beginTransaction().add(dialog, "coin_dialog").commitAllowingStateLoss()
    }

    /** A reward video ad; [callback] runs when it has been watched. */
    fun showVideoAd(fragment: Fragment, container: View?, adId: String, callback: () -> Unit) =
        AdSdk.show(adId, container, callback)

    /** An interstitial ad; [callback] runs when it closes. */
    fun showAd(fragment: Fragment, container: View?, adId: String, callback: () -> Unit) =
        AdSdk.show(adId, container, callback)

    /** A GDT (Tencent) video ad; [callback] runs when it has been watched. */
    fun showGdtAd(fragment: Fragment, container: View?, adId: String, callback: () -> Unit) =
        AdSdk.show(adId, container, callback)
}

/** Shows the coin granted, with one button and a close mark. */
class CoinDialog : DialogFragment() {
    var onButton: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.a_dialog_coin, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments ?: Bundle()
        view.findViewById<TextView>(R.id.tv_coin_title)?.text = args.getString("title").takeUnless { it.isNullOrEmpty() } ?: "恭喜获得"
        view.findViewById<TextView>(R.id.tv_coin)?.text = "+${args.getInt("coin")}金币"
        val button = view.findViewById<TextView>(R.id.tv_coin_btn) ?: return
        button.text = args.getString("btn").takeUnless { it.isNullOrEmpty() } ?: "我知道了"
        button.setOnClickListener {
            dismissAllowingStateLoss()
            onButton?.invoke()
        }
        view.findViewById<TextView>(R.id.tv_coin_close)?.setOnClickListener { dismissAllowingStateLoss() }
        val adId = args.getString("dialogAdId").orEmpty()
        if (adId.isNotEmpty()) AdSdk.show(adId, view.findViewById<FrameLayout>(R.id.fl_coin_ad)) {}
    }

    companion object {
        fun newInstance(coin: Int, title: String, btn: String, dialogAdId: String) = CoinDialog().apply {
            arguments = Bundle().apply {
                putInt("coin", coin)
                putString("title", title)
                putString("btn", btn)
                putString("dialogAdId", dialogAdId)
            }
        }
    }
}
