/*
 * Test helpers: the user's side of the app under Robolectric. startApp grants (or not) the
 * location permission and launches MainActivity; beriFix hands the device a fix and its address.
 */
package com.melnera.dimanaaku

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.support.v4.app.Fragment
import android.view.View
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

const val ALAMAT = "Jl. Merdeka No. 1, Jakarta"

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun locationManager() =
    RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager

fun startApp(granted: Boolean = true): MainActivity {
    if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

/** A second after the last one, as the app asks for one fix a second; waits for its address. */
fun MainActivity.beriFix(lat: Double, lng: Double, alamat: String? = ALAMAT, altitude: Double = 0.0) {
    DeviceGeocoder.alamat = alamat
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    shadowOf(locationManager()).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat
        longitude = lng
        this.altitude = altitude
        accuracy = 5f
        elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    })
    idle()
    pencariAlamat.submit {}.get()
    idle()
}

fun MainActivity.klik(id: Int) = klik(findViewById<View>(id))

fun klik(view: View) {
    view.performClick()
    idle()
}

fun MainActivity.pilihMenu(id: Int) {
    shadowOf(this).clickMenuItem(id)
    idle()
}

fun MainActivity.layar(): Fragment? = supportFragmentManager.findFragmentById(R.id.frameUtama)

/** The intent the user is asked to choose an app for, after checking that a chooser was opened. */
fun MainActivity.pilihan(): Intent {
    val chooser = shadowOf(this).nextStartedActivity
    assertEquals(Intent.ACTION_CHOOSER, chooser.action)
    return chooser.getParcelableExtra(Intent.EXTRA_INTENT)!!
}
