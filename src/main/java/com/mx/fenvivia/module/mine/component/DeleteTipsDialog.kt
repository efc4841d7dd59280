/*
 * A full-screen notice dialog that shows the tips message and a single tv_know button, which
 * dismisses it. The caller assigns tips on a fresh instance before show, because onViewCreated
 * reads it once; dismissAllowingStateLoss then resets it to empty. The window gets MATCH_PARENT
 * size and fullscreen, hidden-navigation and immersive flags in onCreate, onCreateView and
 * onStart, each time only when a dialog exists. Each lifecycle callback logs under TAG.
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

class DeleteTipsDialog : DialogFragment() {
    private val TAG = "ShoesTipsDialog"

    /**
     * Held in a field, not in arguments, so an instance the system recreates shows an empty
     * message.
     */
    var tips:String = ""
    override fun dismissAllowingStateLoss() {
        // Cleared before super, so a reused instance shows nothing unless tips is set again;
        // dismissal paths that do not call this method leave it set.
        tips = ""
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
        // onCreate; getTheme returns the same style.
        setStyle(STYLE_NORMAL, R.style.NoBackGroundDialog)
        //强制高度和宽度铺满
        if (dialog != null) {
            val dl = requireDialog()
            dl.window!!
                .setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            //设置Dialog为全屏时让其沉浸起来
            val decorView = dl.window!!.decorView
            // ORing onto the current value keeps any system UI flags already set on the decor
            // view.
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

        val view: View = inflater.inflate(R.layout.dialog_delete_tips,container,false)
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
        // tips is read only here; assigning it after the view exists does not change the shown
        // text.
        requireView().findViewById<TextView>(R.id.tv_tips).setText(tips)
        requireView().findViewById<TextView>(R.id.tv_know).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    /**
     * On IllegalStateException from super.show, the dialog is added through a new transaction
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
         * Returns an instance with an empty message; assign tips before show.
         */
        fun newInstance(): DeleteTipsDialog {
            return DeleteTipsDialog()
        }
    }


}
