/*
 * A full-screen confirm dialog with a message and two buttons: tv_know dismisses it and then runs
 * the stored delete callback, while tv_not only dismisses. Callers set tips and deleteClick on a
 * fresh instance before show, since onViewCreated reads them once when the view is built. The
 * window is stretched to MATCH_PARENT and given fullscreen, hidden-navigation and immersive system
 * UI flags in onCreate, onCreateView and onStart, each time only if a dialog exists. Every
 * lifecycle callback logs under TAG.
 */
package com.mx.fenvivia.module.mine.component

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.mx.fenvivia.module.mine.R
import timber.log.Timber

class DeleteBeforeDialog: DialogFragment() {
    private val TAG = "ShoesTipsDialog"

    /**
     * These are plain fields, not fragment arguments, so an instance the system rebuilds after
     * recreation starts with an empty message and a no-op callback.
     */
    var tips:String = ""
    var deleteClick:()->Unit = {}
    @JvmName("putTips") fun setTips(tips: String) { this.tips = tips }
    @JvmName("putDeleteClick") fun setDeleteClick(click: () -> Unit) { deleteClick = click }

    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
        Timber.tag(TAG).d("dismissAllowingStateLoss")

    }

    override fun getTheme(): Int {
        return R.style.NoBackGroundDialog
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Timber.tag(TAG).d("onActivityCreated")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        Timber.tag(TAG).d("onAttach")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.tag(TAG).d("onCreate")
        // setStyle has to run before DialogFragment creates its dialog, which happens after
        // onCreate, so it goes here; getTheme returns the same style.
        setStyle(STYLE_NORMAL, R.style.NoBackGroundDialog)
        //强制高度和宽度铺满
        if (dialog != null) {
            val dl = requireDialog()
            dl.window!!
                .setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            //设置Dialog为全屏时让其沉浸起来
            val decorView = dl.window!!.decorView
            // The flags are ORed onto the current value, so any system UI flags already set on the
            // decor view are kept.
            decorView.systemUiVisibility = (decorView.systemUiVisibility
                    or View.SYSTEM_UI_FLAG_FULLSCREEN                    // 全屏
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION               // 隐藏 navigation bar
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_IMMERSIVE)                    // 沉浸

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        Timber.tag(TAG).d("onCreateView")
        if (dialog != null) {
            val dl = requireDialog()
            dl.window!!
                .setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            //设置Dialog为全屏时让其沉浸起来
            val decorView = dl.window!!.decorView
            decorView.systemUiVisibility = (decorView.systemUiVisibility
                    or View.SYSTEM_UI_FLAG_FULLSCREEN                    // 全屏
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION               // 隐藏 navigation bar
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_IMMERSIVE)                    // 沉浸

        }

        val view: View = inflater.inflate(R.layout.dialog_before_delete_tips,container,false)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.tag(TAG).d("onDestroy")

    }

    override fun onDestroyView() {
        super.onDestroyView()
        Timber.tag(TAG).d("onDestroyView")

    }

    override fun onDetach() {
        super.onDetach()
        Timber.tag(TAG).d("onDetach")

    }

    override fun onPause() {
        super.onPause()
        Timber.tag(TAG).d("onPause")

    }

    override fun onResume() {
        super.onResume()
        Timber.tag(TAG).d("onResume")
    }

    override fun onStart() {
        super.onStart()
        Timber.tag(TAG).d("onStart")
        // super.onStart shows the dialog, so the size and flags are applied again to the window
        // while it is on screen.
        if (dialog != null) {
            val dl = requireDialog()
            dl.window!!
                .setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            //设置Dialog为全屏时让其沉浸起来
            val decorView = dl.window!!.decorView
            decorView.systemUiVisibility = (decorView.systemUiVisibility
                    or View.SYSTEM_UI_FLAG_FULLSCREEN                    // 全屏
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION               // 隐藏 navigation bar
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_IMMERSIVE)                    // 沉浸

        }
    }

    override fun onStop() {
        super.onStop()
        Timber.tag(TAG).d("onStop")

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Timber.tag(TAG).d("onViewCreated")
        // tips is read only here; changing it after the view exists does not change the shown
        // text.
        requireView().findViewById<TextView>(R.id.tv_tips).setText(tips)
        requireView().findViewById<TextView>(R.id.tv_know).setOnClickListener {

            // Dismisses first, then runs deleteClick, once per tap of tv_know.
            dismissAllowingStateLoss()
            deleteClick.invoke()
        }

        requireView().findViewById<TextView>(R.id.tv_not).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    /**
     * If super.show throws IllegalStateException, the dialog is added through a new transaction
     * committed with state loss allowed. Other exceptions propagate. The show log line runs on
     * both paths.
     */
    override fun show(manager: FragmentManager,tag: String?) {
        try {
            super.show(manager,tag)
        } catch (e: IllegalStateException) {
            //容错处理
            Timber.tag(TAG).e(e)
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        }
        Timber.tag(TAG).d("show")
    }

    companion object {
        /**
         * Returns an instance with an empty message and a no-op callback; set both before show.
         */
        fun newInstance(): DeleteBeforeDialog {
            return DeleteBeforeDialog()
        }
    }
}
