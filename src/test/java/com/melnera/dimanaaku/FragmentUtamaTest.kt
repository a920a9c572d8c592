/*
 * Exercises the main screen's place buttons: map, pin and share need an address from a fix, and
 * without one each only shows the wait message. With a fix, map opens a geo link, pin saves the
 * place after a name dialog, and share sends the address with its map link.
 */
package com.melnera.dimanaaku

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.text.Spanned
import android.text.style.URLSpan
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceGeocoder::class])
class FragmentUtamaTest {
    /**
     * The same resource text that each place button toasts while no address is known.
     */
    private val waitUntil = RuntimeEnvironment.getApplication().getString(R.string.wait_until)

    @Test
    fun beforeAnyAddressEachPlaceButtonAsksToWait() {
        val activity = startApp()
        for (id in listOf(R.id.btnMap, R.id.tandaiLokasi, R.id.shareLokasi)) {
            activity.klik(id)
            assertEquals(waitUntil, ShadowToast.getTextOfLatestToast())
        }
        activity.klik(R.id.btnRoute)
        activity.klik(R.id.buatRute)
        // Clears the toasts from the loop above, so the next check sees only a toast shown by the
        // route start.
        ShadowToast.reset()
        activity.klik(R.id.btnMulaiRute)
        assertEquals(waitUntil, ShadowToast.getTextOfLatestToast())
        // The wait message must be all that happens: no activity is started and no title dialog is
        // opened.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun mapOpensTheCurrentFix() {
        val activity = startApp()
        activity.beriFix(-6.2, 106.8)
        activity.klik(R.id.btnMap)
        val intent = activity.pilihan()
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("geo:-6.2,106.8"), intent.data)
    }

    @Test
    fun pinSavesTheCurrentPlaceUnderItsName() {
        val activity = startApp()
        activity.beriFix(-6.2, 106.8)
        activity.klik(R.id.tandaiLokasi)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.findViewById<EditText>(R.id.titleText).text.append("Rumah")
        klik(dialog.getButton(DialogInterface.BUTTON_POSITIVE))
        assertEquals(activity.getString(R.string.pin_loc), ShadowToast.getTextOfLatestToast())
        val cursor = DbManager(activity).queryAllAlamat()
        cursor.moveToFirst()
        // The name comes from the dialog, the address from the geocoder and the coordinates from
        // the fix.
        assertEquals(listOf("Rumah", ALAMAT, "-6.2", "106.8"),
            listOf("Title", "Content", "Latitude", "Longitude").map { cursor.getString(cursor.getColumnIndex(it)) })
        assertEquals(1, cursor.count)
    }

    @Test
    fun shareSendsTheAddressAndItsMapLink() {
        val activity = startApp()
        activity.beriFix(-6.2, 106.8)
        activity.klik(R.id.shareLokasi)
        val intent = activity.pilihan()
        assertEquals("text/plain", intent.type)
        // The shared text is styled, not plain: it reads as the address, and a single link span
        // carries the map link.
        val text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT) as Spanned
        assertEquals(ALAMAT, text.toString())
        assertEquals("https://maps.google.com/?q=-6.2,106.8", text.getSpans(0, text.length, URLSpan::class.java).single().url)
    }
}
