package ui.dialog

import android.app.Activity
import android.app.Dialog
import android.view.View
import com.mx.fenvivia.R

/** Shows a view in a centred, non-cancelable dialog of the app's dialog style. */
object DialogHelper {
    fun showDialog(activity: Activity, content: View): Dialog {
        val dialog = Dialog(activity, R.style.DialogCommon)
        dialog.setContentView(content)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        return dialog
    }
}
