/*
 * Page-callable bridge. doPay parses the message's string form as JSON into a PayModel, then shows
 * a PayDialog in the host fragment's child fragment manager under the tag pay.
 */
package selviria.pay.core.extra

import android.webkit.JavascriptInterface
import androidx.fragment.app.Fragment
import selviria.pay.core.PayDialog
import selviria.web.ui.CommonJs

class PayJs(private val fragment: Fragment) {
    @JavascriptInterface
    fun doPay(msg: Any) {
        val payModel = CommonJs.gsonLazy.fromJson(msg.toString(), PayModel::class.java)
        val dialog = PayDialog.newInstance(payModel)
        dialog.show(fragment.childFragmentManager, "pay")
    }
}
