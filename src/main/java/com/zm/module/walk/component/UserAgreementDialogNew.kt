/*
 * Shows the user agreement dialog and reports each choice to the caller as an integer code through
 * dialogCallback: 0 once the agree box is checked, 1 and 2 for the agreement and privacy links, 3
 * for a tap on the root view and 4 for refusing. While Constants.DYNAMIC_REVIEW_STATE is true the
 * dialog cannot be cancelled and root taps send nothing. All handlers are bound in onCreate after
 * setContentView, because every findViewById lookup needs the inflated layout.
 */
package com.zm.module.walk.component

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.zm.common.util.LogUtils
import com.zm.module.walk.R

import component.SmoothCheckBox

import configs.Constants

class UserAgreementDialogNew(context: Context, themeResId: Int) : Dialog(context, themeResId) {
    private val TAG = "UserAgreementDialogNew"

    /**
     * Defaults to a no-op, so taps before a caller assigns a handler are ignored.
     */
    var dialogCallback:((Int) -> Unit) = {}

    companion object {
        fun newInstance(): UserAgreementDialog {
            return UserAgreementDialog()
        }
    }

    private fun initViews() {
        findViewById<TextView>(R.id.tv_not_agree).setOnClickListener {
            dialogCallback(4)
        }
        // Tapping the agree row checks the box, which fires the listener set in onCreate that
        // sends code 0.
        findViewById<ConstraintLayout>(R.id.clAgree).setOnClickListener {
            findViewById<SmoothCheckBox>(R.id.scbAgree).setChecked(true,true)
        }
        findViewById<TextView>(R.id.tv_user_agreement).setOnClickListener {
            dialogCallback(1)
        }
        findViewById<TextView>(R.id.tv_privacy_policy).setOnClickListener {
            dialogCallback(2)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_user_agreement_new)

        findViewById<RelativeLayout>(R.id.root_view).setOnClickListener {
            if (!Constants.DYNAMIC_REVIEW_STATE) {
                dialogCallback.invoke(3)
            }
        }
        LogUtils.tag("reviewState").d(" DYNAMIC_REVIEW_STATE=${Constants.DYNAMIC_REVIEW_STATE}")

        setCanceledOnTouchOutside(!Constants.DYNAMIC_REVIEW_STATE)
        setCancelable(!Constants.DYNAMIC_REVIEW_STATE)
        initViews()

        // Unchecking reports nothing, and the agree row is disabled on the first check so it
        // cannot trigger another delayed code 0.
        findViewById<SmoothCheckBox>(R.id.scbAgree).setOnCheckedChangeListener { box, isChecked ->
            if (!isChecked) return@setOnCheckedChangeListener
            val button: ConstraintLayout = findViewById(R.id.clAgree)
            button.isEnabled = false
            // Let the check animation finish before reporting the agreement
            Handler().postDelayed({ dialogCallback(0) }, 1000)
        }
    }
}
