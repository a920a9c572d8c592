/* Stand-in for Google Play services' ConnectionResult: the error code of a failed connection. */
package com.google.android.gms.common

class ConnectionResult(val errorCode: Int)
