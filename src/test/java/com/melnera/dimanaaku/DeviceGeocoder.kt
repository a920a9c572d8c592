/*
 * The device's geocoder for runs and tests: Robolectric's own ShadowGeocoder answers only on the
 * instance it was set on, and the app makes a new Geocoder for each fix. Every Geocoder answers
 * here with the address line set in `alamat`, none while it is null, and notes its thread.
 */
package com.melnera.dimanaaku

import android.location.Address
import android.location.Geocoder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter
import java.util.Locale

@Implements(Geocoder::class)
class DeviceGeocoder {
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> {
        thread = Thread.currentThread()
        return listOfNotNull(alamat).map { Address(Locale.getDefault()).apply { setAddressLine(0, it) } }
    }

    companion object {
        @JvmStatic var alamat: String? = null
        @JvmStatic var thread: Thread? = null

        @Resetter @JvmStatic fun reset() {
            alamat = null
            thread = null
        }
    }
}
