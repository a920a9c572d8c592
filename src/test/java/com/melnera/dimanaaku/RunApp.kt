/*
 * The start: runs the app under Robolectric, the host here, as the README's start command does
 * (mvn test -Dtest=RunApp, optionally with -Dlat, -Dlng and -Daddress). Its name matches no
 * surefire pattern, so the test run leaves it out. The user grants the location permission; a
 * given fix is handed to Android's LocationManager and its address to the Geocoder, the device's
 * part. Then it prints what the main screen shows.
 */
package com.melnera.dimanaaku

import android.widget.PopupMenu
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceGeocoder::class])
class RunApp {
    @Test
    fun start() {
        val activity = startApp()
        val lat = System.getProperty("lat")
        val lng = System.getProperty("lng")
        val address = System.getProperty("address")
        if (lat != null && lng != null && address != null) activity.beriFix(lat.toDouble(), lng.toDouble(), address)
        val menu = PopupMenu(activity, null).menu
        activity.onCreateOptionsMenu(menu)
        println("Alamat: " + activity.findViewById<TextView>(R.id.tvAlamat).text)
        println(activity.findViewById<TextView>(R.id.tvDPL).text)
        println("Menu: " + (0 until menu.size()).joinToString(", ") { menu.getItem(it).title })
    }
}
