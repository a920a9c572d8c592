/*
 * Walks through the donate screen's two ad buttons and the privacy policy screen. Each screen is
 * reached from the options menu and left by its own back button.
 */
package com.melnera.dimanaaku

import android.view.View
import com.melnera.dimanaaku.fragments.FragmentUtama
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DonasiPrivasiTest {
    @Test
    fun eachDonateButtonShowsItsOwnAdThenAsksToWait() {
        val activity = startApp()
        activity.pilihMenu(R.id.menuDonate)
        activity.klik(R.id.btnIklan)
        // The first press shows the first ad, using it up, and leaves the second ad loaded without
        // any toast.
        assertFalse(activity.intersAd.isLoaded)
        assertTrue(activity.intersAd2.isLoaded)
        assertNull(ShadowToast.getLatestToast())

        activity.klik(R.id.btnIklan)
        // A second press finds the first ad unloaded, says to wait, and ends with the ad loaded
        // again.
        assertEquals(activity.getString(R.string.iklan_belum), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.intersAd.isLoaded)

        activity.klik(R.id.btnIklan2)
        assertFalse(activity.intersAd2.isLoaded)
        // Showing the second ad adds no toast beyond the wait message.
        assertEquals(1, ShadowToast.shownToastCount())

        activity.klik(R.id.backToMain2)
        assertTrue(activity.layar() is FragmentUtama)
    }

    @Test
    fun privacyPolicyShowsItsTextAndGoesBack() {
        val activity = startApp()
        activity.pilihMenu(R.id.menuKebijakan)
        val shown = ArrayList<View>()
        activity.layar()!!.view!!.findViewsWithText(shown, activity.getString(R.string.kebijakan_privasi), View.FIND_VIEWS_WITH_TEXT)
        // The policy text must appear in exactly one view of the screen.
        assertEquals(1, shown.size)
        activity.klik(R.id.butonKembali)
        assertTrue(activity.layar() is FragmentUtama)
    }
}
