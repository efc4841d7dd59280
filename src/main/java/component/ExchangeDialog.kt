/*
 * A result dialog configured by setters before it is shown: an html header that is hidden when
 * empty, and a money line whose wording depends on the exchange type.
 */
package component

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.mx.fenvivia.R

/**
 * Tells the user what was granted or exchanged: an optional html header and the coin amount
 * (exchange type 101 is a coin grant).
 */
class ExchangeDialog : DialogFragment() {
    private var money = 0
    private var exchangeType = 0
    private var headerHtml = ""

    fun setMoney(money: Int) { this.money = money }
    fun setExchangeType(type: Int) { exchangeType = type }
    fun setHeaderHtml(html: String) { headerHtml = html }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.a_dialog_exchange, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing header view returns early, which leaves the money line and the OK button
        // unset.
        val header = view.findViewById<TextView>(R.id.tv_exchange_header) ?: return
        header.visibility = if (headerHtml.isEmpty()) View.GONE else View.VISIBLE
        // The one-argument fromHtml is deprecated, hence the suppression; an empty header still
        // goes through it while hidden.
        @Suppress("DEPRECATION")
        header.text = Html.fromHtml(headerHtml)
        val moneyView = view.findViewById<TextView>(R.id.tv_exchange_money) ?: return
        // A money value of 0 or less hides the line.
        moneyView.visibility = if (money > 0) View.VISIBLE else View.GONE
        // Type 101 with 50 gives "恭喜获得50金币"; any other type, such as 0, gives "兑换成功 50".
        moneyView.text = if (exchangeType == TYPE_COIN) "恭喜获得${money}金币" else "兑换成功 ${money}"
        view.findViewById<TextView>(R.id.tv_exchange_ok)?.setOnClickListener { dismissAllowingStateLoss() }
    }

    companion object {
        const val TYPE_COIN = 101
        fun newInstance(): ExchangeDialog = ExchangeDialog()
    }
}
