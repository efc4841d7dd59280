/*
 * Starts network and GPS location updates through one activity's application context and feeds
 * each fix into a shared last location and city name. startLocating seeds from each enabled
 * provider's last known fix, then registers the single listener; stopLocating removes it from
 * every provider at once. The companion fields are shared by all instances, so the latest fix from
 * any of them wins.
 */
package com.location.gps.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import androidx.core.content.ContextCompat
import java.util.Locale

/** Locates the device (network or GPS) and keeps the last location and its city name. */
class GpsUtils(activity: Activity?) {
    /**
     * A null activity leaves context and manager null, and every call then does nothing.
     */
    private val context: Context? = activity?.applicationContext
    private val manager = context?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager

    private val listener = object : LocationListener {
        override fun onLocationChanged(location: Location) = update(location)
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
        override fun onProviderEnabled(provider: String) {}
        override fun onProviderDisabled(provider: String) {}
    }

    /**
     * Only fine location counts; with just coarse location granted, nothing is requested.
     */
    private fun allowed(): Boolean = context != null &&
        ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

    @SuppressLint("MissingPermission")
    fun startLocating() {
        val m = manager ?: return
        if (!allowed()) return
        // Network first, then GPS, skipping any provider that is switched off.
        for (provider in listOf(LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER)) {
            if (!m.isProviderEnabled(provider)) continue
            m.getLastKnownLocation(provider)?.let { update(it) }
            // Updates come no more than once a minute and only after a move of at least 100
            // metres.
            m.requestLocationUpdates(provider, 60_000L, 100f, listener)
        }
    }

    fun stopLocating() {
        manager?.removeUpdates(listener)
    }

    private fun update(location: Location) {
        lastLocation = location
        val ctx = context ?: return
        // A failed lookup or empty result keeps the previous city name, while the location itself
        // is already replaced.
        cityName = runCatching {
            Geocoder(ctx, Locale.CHINA).getFromLocation(location.latitude, location.longitude, 1)
                ?.firstOrNull()?.locality
        }.getOrNull() ?: cityName
    }

    companion object {
        @Volatile private var lastLocation: Location? = null
        @Volatile private var cityName: String? = null

        @JvmStatic
        fun getCityName(): String? = cityName

        @JvmStatic
        fun getLocation(): Location? = lastLocation
    }
}
