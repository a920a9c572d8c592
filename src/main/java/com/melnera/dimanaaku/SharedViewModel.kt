/*
 * Holds the latest location fix as LiveData strings; MainActivity sets all seven on each geocoded
 * fix, and observers of this activity-scoped instance receive every update.
 */
package com.melnera.dimanaaku

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

class SharedViewModel : ViewModel() {
    val inputLatLong = MutableLiveData<String>()
    val updateLatLong = MutableLiveData<String>()
    val vMlat = MutableLiveData<String>()
    val vMlong = MutableLiveData<String>()
    val vMlinkAlamat = MutableLiveData<String>()
    val vMlinkMap = MutableLiveData<String>()
    val vMalamat = MutableLiveData<String>()
}
