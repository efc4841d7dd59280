/*
 * A two-button dialog: exit dismisses it and then sends the user to the home screen, leaving the
 * app's task in the background, while cancel only dismisses.
 */
package component

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.mx.fenvivia.R

/** Asks before leaving the app: "退出" goes to the home screen, "取消" stays. */
class BackDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.a_dialog_back, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The ?. calls skip a button whose id is absent from the layout.
        view.findViewById<TextView>(R.id.tv_back_exit)?.setOnClickListener {
            dismissAllowingStateLoss()
            // ACTION_MAIN with CATEGORY_HOME opens the launcher rather than finishing any
            // activity.
            startActivity(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME))
        }
        view.findViewById<TextView>(R.id.tv_back_cancel)?.setOnClickListener { dismissAllowingStateLoss() }
    }

    companion object {
        fun create(): BackDialog = BackDialog()
    }
}
