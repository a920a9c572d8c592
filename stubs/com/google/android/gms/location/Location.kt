/*
 * Stand-in for Google Play services' fused location provider, which runs inside the Google Play
 * services app. Its fixes are handed on from Android's LocationManager (the GPS provider, at the
 * request's interval) to the listener, until the client disconnects.
 */
package com.google.android.gms.location

import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.GoogleApiClient

interface LocationListener {
    fun onLocationChanged(location: Location)
}

class LocationRequest {
    var interval: Long = 0
    var fastestInterval: Long = 0
    var priority = 0

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100
    }
}

class FusedLocationProviderApi {
    fun requestLocationUpdates(client: GoogleApiClient, request: LocationRequest?, listener: LocationListener) {
        val manager = client.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val onFix = android.location.LocationListener { listener.onLocationChanged(it) }
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request!!.interval, 0f, onFix)
        client.onDisconnect.add { manager.removeUpdates(onFix) }
    }
}

object LocationServices {
    val API = Api()
    val FusedLocationApi = FusedLocationProviderApi()
}
