/*
 * Stand-in for Google Play services' GoogleApiClient, whose real connection runs through the
 * Google Play services app that no host here has. connect() reports onConnected to its callbacks
 * at once; disconnect() ends what was started on the connection (the location updates).
 */
package com.google.android.gms.common.api

import android.content.Context
import android.os.Bundle
import com.google.android.gms.common.ConnectionResult

class Api

class GoogleApiClient private constructor(
    internal val context: Context,
    private val connectionCallbacks: List<ConnectionCallbacks>
) {
    internal val onDisconnect = ArrayList<() -> Unit>()
    var isConnected = false
        private set

    fun connect() {
        isConnected = true
        connectionCallbacks.forEach { it.onConnected(null) }
    }

    fun disconnect() {
        isConnected = false
        onDisconnect.forEach { it() }
        onDisconnect.clear()
    }

    interface ConnectionCallbacks {
        fun onConnected(p0: Bundle?)
        fun onConnectionSuspended(i: Int)
    }

    interface OnConnectionFailedListener {
        fun onConnectionFailed(result: ConnectionResult)
    }

    class Builder(private val context: Context) {
        private val connectionCallbacks = ArrayList<ConnectionCallbacks>()

        fun addConnectionCallbacks(callbacks: ConnectionCallbacks) = apply { connectionCallbacks.add(callbacks) }
        fun addOnConnectionFailedListener(listener: OnConnectionFailedListener) = this
        fun addApi(api: Api) = this
        fun build() = GoogleApiClient(context, connectionCallbacks)
    }
}
