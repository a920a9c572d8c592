/*
 * The start: runs the app under Robolectric, the host here, as the README's start command does
 * (mvn test -Dtest=RunApp, optionally with -Dlat, -Dlng and -Daddress). Its name matches no
 * surefire pattern, so the test run leaves it out. The user grants the location permission; a
 * given fix is handed to Android's LocationManager and its address to the Geocoder, the device's
 * part. Then it prints what the main screen shows.
 */
package com.melnera.dimanaaku

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.widget.PopupMenu
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceGeocoder::class])
class RunApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val lat = System.getProperty("lat")
        val lng = System.getProperty("lng")
        val address = System.getProperty("address")
        if (lat != null && lng != null && address != null) {
            DeviceGeocoder.alamat = address
            val fix = Location(LocationManager.GPS_PROVIDER).apply {
                latitude = lat.toDouble()
                longitude = lng.toDouble()
            }
            shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(fix)
            ShadowLooper.idleMainLooper()
        }
        val menu = PopupMenu(activity, null).menu
        activity.onCreateOptionsMenu(menu)
        println("Alamat: " + activity.findViewById<TextView>(R.id.tvAlamat).text)
        println(activity.findViewById<TextView>(R.id.tvDPL).text)
        println("Menu: " + (0 until menu.size()).joinToString(", ") { menu.getItem(it).title })
    }
}
