/*
 * Covers MainActivity from start-up: the main screen, both ads, the offline hint, the location
 * permission request and its answers, and the prompt to turn GPS on. It also checks the address
 * and coordinates each fix brings, and the options menu's share and screen swaps. Fixes and
 * addresses arrive through beriFix, so the geocoder answers with whatever address it is handed.
 */
package com.melnera.dimanaaku

import android.Manifest
import android.app.Application
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Looper
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.widget.TextView
import com.melnera.dimanaaku.fragments.DonasiGratis
import com.melnera.dimanaaku.fragments.FragmentUtama
import com.melnera.dimanaaku.fragments.KebijakanPrivasi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceGeocoder::class])
class MainActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun startShowsMainScreenAndLoadsAds() {
        val activity = startApp()
        assertTrue(activity.layar() is FragmentUtama)
        assertTrue(activity.intersAd.isLoaded && activity.intersAd2.isLoaded)
    }

    @Test
    fun offlineStartShowsHintAndAsksNothing() {
        // With no active network and no permission granted, the app must show the offline hint and
        // request no permission at all.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        val activity = startApp(granted = false)
        assertEquals(app.getString(R.string.ups), activity.findViewById<TextView>(R.id.tvAlamat).hint)
        assertNull(shadowOf(activity).lastRequestedPermission)
    }

    @Test
    fun permissionIsAskedAndAnswered() {
        val activity = startApp(granted = false)
        val request = shadowOf(activity).lastRequestedPermission
        // Without the permission, start-up asks for fine location only.
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), request.requestedPermissions.toList())

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("permission denied", ShadowToast.getTextOfLatestToast())

        // An answer with no results also shows a toast, the second one.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf())
        assertEquals(2, ShadowToast.shownToastCount())

        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true)
        activity.pilihMenu(R.id.menuRefresh)
        // Refresh asks again with the same request code, but as a new request.
        assertEquals(request.requestCode, shadowOf(activity).lastRequestedPermission.requestCode)
        assertTrue(shadowOf(activity).lastRequestedPermission !== request)

        // With the permission granted but GPS off, the answer must open a dialog asking to turn
        // GPS on, and its positive button opens the location source settings.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.aktifkan), dialog.findViewById<TextView>(android.support.v7.appcompat.R.id.alertTitle)!!.text)
        klik(dialog.getButton(DialogInterface.BUTTON_POSITIVE))
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // Once GPS is on, a fix reaches the screen as its address.
        activity.beriFix(-6.2, 106.8)
        assertEquals(ALAMAT, activity.findViewById<TextView>(R.id.tvAlamat).text.toString())
    }

    @Test
    fun eachFixShowsAddressAndCoordinates() {
        val activity = startApp()
        // The altitude 12.346 is expected as 12.35, with two decimals, and the 5f accuracy that
        // beriFix sets is expected as 5.0.
        activity.beriFix(-6.2, 106.8, altitude = 12.346)
        assertEquals(ALAMAT, activity.findViewById<TextView>(R.id.tvAlamat).text.toString())
        // The address lookup must run off the main thread.
        assertNotEquals(Looper.getMainLooper().thread, DeviceGeocoder.thread)
        assertEquals("Garis Lintang = -6.2 \nGaris Bujur = 106.8 \nTinggi DPL = 12.35 m \nAkurasi = 5.0 m",
            activity.findViewById<TextView>(R.id.tvDPL).text.toString())
        val model = ViewModelProviders.of(activity).get(SharedViewModel::class.java)
        // One fix fills all of these shared values: the point as a path part, the directions link,
        // both coordinates, the address linked in HTML, the map link and the address.
        assertEquals(listOf("/-6.2,106.8", "https://www.google.com/maps/dir/-6.2,106.8", "-6.2", "106.8",
            "<a href= https://maps.google.com/?q=-6.2,106.8 >$ALAMAT</a>", "https://maps.google.com/?q=-6.2,106.8", ALAMAT),
            listOf(model.updateLatLong, model.inputLatLong, model.vMlat, model.vMlong, model.vMlinkAlamat, model.vMlinkMap, model.vMalamat).map { it.value })

        activity.beriFix(-6.3, 106.9, alamat = null)
        // A fix for which no address is found keeps the address shown before.
        assertEquals(ALAMAT, activity.findViewById<TextView>(R.id.tvAlamat).text.toString())
    }

    @Test
    fun optionsMenuSwapsScreensAndSharesTheApp() {
        val activity = startApp()
        activity.pilihMenu(R.id.menuShare)
        val text = activity.pilihan().getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.startsWith(app.getString(R.string.nama_aplikasi) + "\n" + app.getString(R.string.keterangan_aplikasi)))
        // The shared app text starts with the app's name and description and ends with a details
        // link for the app's package.
        assertTrue(text.endsWith("details?id=com.melnera.dimanaaku"))

        activity.pilihMenu(R.id.menuDonate)
        assertTrue(activity.layar() is DonasiGratis)
        // Back from either screen returns to the main one.
        activity.onBackPressed()
        idle()
        assertTrue(activity.layar() is FragmentUtama)

        activity.pilihMenu(R.id.menuKebijakan)
        assertTrue(activity.layar() is KebijakanPrivasi)
        activity.onBackPressed()
        idle()
        assertTrue(activity.layar() is FragmentUtama)
    }
}
