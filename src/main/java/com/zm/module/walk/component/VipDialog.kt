/*
 * Shows a full-screen VIP offer as a DialogFragment. The first button dismisses the dialog, routes
 * to the VIP screen with a web address and a source marker of 1, then calls okListener with false.
 * The close icon only dismisses. show still adds the dialog when called after the host has saved
 * its state.
 */
package com.zm.module.walk.component

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.zm.common.router.KueRouter
import com.zm.module.walk.R

class VipDialog: DialogFragment() {

    var okListener: ((Boolean)->Unit)?=null

    override fun getTheme(): Int {
        return R.style.NoBackGroundDialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.NoBackGroundDialog);
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_vip, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Stretches the window to fill the screen in both directions; skipped when no dialog is
        // attached.
        val window = dialog?.window ?: return
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismissAllowingStateLoss()
        }

        requireView().findViewById<ImageView>(R.id.iv_btn_1).setOnClickListener {
            // The state-loss variant of dismiss keeps a click that arrives after the host saved
            // state from throwing.
            dismissAllowingStateLoss()
            KueRouter.push("/module_walk/vip"
                , mapOf<String,Any>("__url__" to "https://h5.walkapp.example/vip",
                    "comefrom" to 1))
            okListener?.invoke(false)
        }
        requireView().findViewById<ImageView>(R.id.iv_btn_2).setOnClickListener {
        }
    }

    /**
     * super.show throws IllegalStateException once the manager has saved its state, so the
     * fallback adds this fragment with commitAllowingStateLoss and the dialog still appears,
     * though it may be lost if that state is restored.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (e: IllegalStateException) {
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss()
        }
    }

    companion object {

        fun newInstance(): VipDialog {
            return VipDialog()
        }
    }
}
