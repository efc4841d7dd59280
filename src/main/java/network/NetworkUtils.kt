/*
 * Reports whether the device has a connected network.
 */
package network

import android.content.Context
import android.net.ConnectivityManager
import com.zm.common.BaseApplication

object NetworkUtils {
    /** Whether the device has a connected network. */
    @Suppress("DEPRECATION")
    fun isAvailable(): Boolean {
        val cm = BaseApplication.app.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        // When there is no active network, the info is null, so this returns false.
        return cm.activeNetworkInfo?.isConnected == true
    }
}
