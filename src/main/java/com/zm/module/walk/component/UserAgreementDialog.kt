package com.zm.module.walk.component

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.edit
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import com.zm.common.Kue
import com.zm.module.walk.R
import configs.getSp
import livedata.UserAgreementLiveData

/**
 * The user-agreement dialog of the home pages. The two links run the callbacks set by the host
 * (which hides the dialog while the page is open; it shows again when that page reports back
 * through UserAgreementLiveData). Agreeing stores "isShowedUserAgreement" and dismisses; the
 * dismiss callback runs on every dismiss.
 */
class UserAgreementDialog : DialogFragment() {
    private var userAgreementCallback: (() -> Unit)? = null
    private var privacyPolicyCallback: (() -> Unit)? = null
    private var dismissCallback: (() -> Unit)? = null

    fun setUserAgreementCallback(cb: () -> Unit) { userAgreementCallback = cb }
    fun setPrivacyPolicyCallback(cb: () -> Unit) { privacyPolicyCallback = cb }
    fun setDismissCallback(cb: () -> Unit) { dismissCallback = cb }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = false
        setStyle(STYLE_NORMAL, R.style.NoBackGroundDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_user_agreement, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_user_agreement).setOnClickListener { userAgreementCallback?.invoke() }
        view.findViewById<TextView>(R.id.tv_privacy_policy).setOnClickListener { privacyPolicyCallback?.invoke() }
        view.findViewById<TextView>(R.id.tv_agree).setOnClickListener {
            getSp(Kue.kue).edit { putBoolean("isShowedUserAgreement", true) }
            dismissAllowingStateLoss()
        }
        view.findViewById<TextView>(R.id.tv_not_agree).setOnClickListener { dismissAllowingStateLoss() }
        UserAgreementLiveData.pageClosed.observe(viewLifecycleOwner, Observer { if (it == true) dialog?.show() })
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissCallback?.invoke()
    }

    companion object {
        fun newInstance(): UserAgreementDialog = UserAgreementDialog()
    }
}
