/*
 * Stand-in for the ad SDKs the app shows ads with (splash, interstitial, GDT video, reward video,
 * in-dialog ads). No ad is shown: each request is kept (for tests) and logged, and the ad counts
 * as watched at once, so the code that waits for it goes on.
 */
package ad.sdk

import android.util.Log
import android.view.View
import java.util.concurrent.CopyOnWriteArrayList

object AdSdk {
    /** The ad ids requested since start, in order. */
    @JvmField
    val shown = CopyOnWriteArrayList<String>()

    /** "Shows" ad [adId] in [container] and runs [onDone] when it is over. */
    @JvmStatic
    fun show(adId: String, container: View?, onDone: () -> Unit) {
        shown.add(adId)
        Log.d("AdSdk", "ad $adId (stand-in, nothing shown)")
        onDone()
    }
}
