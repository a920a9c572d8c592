/*
 * Shows where the device is: it connects a GoogleApiClient with the location API, asks for fine
 * location permission, and turns each fused location fix into address and coordinate text.
 * onCreate builds the client, adds FragmentUtama and, only when a network is connected, starts the
 * permission check. onStart connects the client, and onConnected starts updates every second once
 * permission is held. Each fix is reverse geocoded in onLocationChanged, written to two TextViews
 * and published through the activity-scoped SharedViewModel. The options menu reruns the check,
 * shares the app or swaps other fragments into frameUtama, while a banner and two interstitial ads
 * are loaded at startup.
 */
package com.melnera.dimanaaku

import android.Manifest
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.provider.Settings
import android.support.multidex.MultiDex
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.melnera.dimanaaku.fragments.DonasiGratis
import com.melnera.dimanaaku.fragments.FragmentUtama
import com.melnera.dimanaaku.fragments.KebijakanPrivasi

import java.io.IOException
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class MainActivity : AppCompatActivity(), GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Built in onCreate before onStart connects it; being lateinit, it must exist before any
     * lifecycle callback touches it.
     */
    private lateinit var apiKlienGugel: GoogleApiClient
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
     * carrying other codes are ignored there.
     */
    private val KODE_REQUEST_ACCESS_FINE_LOCATION = 1
    /**
     * Reassigned on every lokasiAktif call, which is its only reader.
     */
    lateinit var pengaturLokasi : LocationManager
    val TAG = "Pencari Lokasi"
    /**
     * Milliseconds between requested updates, while INTERVAL_TERCEPAT is the fastest rate, one fix
     * per 500 ms, this activity accepts.
     */
    val INTERVAL_UPDATE: Long = 1000
    val INTERVAL_TERCEPAT: Long = 500
    var mPengaturLokasi: LocationManager? = null
    var mintaLokasi: LocationRequest? = null
    lateinit var intersAd: InterstitialAd
    lateinit var intersAd2: InterstitialAd
    /**
     * Passed as FragmentUtama's arguments; nothing in this class puts values into it, so the
     * fragment receives it empty.
     */
    var bundle = Bundle()
    /**
     * Runs the reverse geocoding of each fix, one at a time, off the main thread; shut down in
     * onDestroy.
     */
    val pencariAlamat: ExecutorService = Executors.newSingleThreadExecutor()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        MultiDex.install(this)
        MultiDex.install(this)
        apiKlienGugel = GoogleApiClient.Builder(this)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(LocationServices.API)
            .build()
        mPengaturLokasi = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        supportFragmentManager.beginTransaction().add(R.id.frameUtama, FragmentUtama().apply{
            arguments = bundle
        }).commit()

        val cm: ConnectivityManager =
        baseContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
        // A null activeNetworkInfo, meaning no network, makes this false, so when offline the
        // address view shows a hint and no permission is requested.
        val isConnected: Boolean = activeNetwork?.isConnected == true
        if(isConnected) {
            permisi()} else {
                findViewById<TextView>(R.id.tvAlamat).hint= getString(R.string.ups)
            }

        //Iklan
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID")
        val adRequest = AdRequest.Builder().build()
        val mAdView = findViewById<AdView>(R.id.adView)
        mAdView.loadAd(adRequest)
        //Iklan Interstitial
        intersAd = InterstitialAd(this)
        intersAd.adUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID_1"
        val filterIklan = AdRequest.Builder().build()
        intersAd.loadAd(filterIklan)
        intersAd2 = InterstitialAd(this)
        intersAd2.adUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID_2"
        val filterIklan2 = AdRequest.Builder().build()
        intersAd2.loadAd(filterIklan2)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu, menu)
        return true
    }

    /**
     * The share intent is built on every selection, but only menuShare uses it; item ids not
     * matched below simply fall through to the superclass result.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(
            Intent.EXTRA_TEXT,
            getString(
                R.string.nama_aplikasi) +"\n" +
                    getString(R.string.keterangan_aplikasi) +
                    "\n https://play.google.com/store/apps/details?id=com.melnera.dimanaaku"
        )
        shareIntent.type = "text/plain"
        val isiDonateGratis = DonasiGratis()
        val isiPrivasi = KebijakanPrivasi()
        when(item!!.itemId) {
            R.id.menuRefresh -> permisi()
            // Both fragment swaps use addToBackStack, so Back restores the previous content of
            // frameUtama.
            R.id.menuDonate -> supportFragmentManager.beginTransaction()
                .replace(R.id.frameUtama, isiDonateGratis).addToBackStack(null).commit()
            R.id.menuShare -> startActivity(Intent.createChooser(shareIntent, resources.getText(R.string.send_app_to)))
            R.id.menuKebijakan -> supportFragmentManager.beginTransaction().
            replace(R.id.frameUtama, isiPrivasi).addToBackStack(null).commit()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Shared by startup and the refresh item: with permission already granted it goes straight to
     * cekLokasi, otherwise the answer to the system prompt arrives later in
     * onRequestPermissionsResult.
     */
    fun permisi() {
        when {
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED -> {
                // Asked whether or not it was denied before.
                ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    KODE_REQUEST_ACCESS_FINE_LOCATION)
            } else -> {
                cekLokasi()
            }
        }
    }

    override fun onRequestPermissionsResult
                (requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when(requestCode) {
            KODE_REQUEST_ACCESS_FINE_LOCATION -> {
                // An empty grantResults, which is delivered when the request is interrupted, is
                // treated like a denial.
                if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    cekLokasi()
                    // onConnected skipped the updates while permission was missing.
                    if (apiKlienGugel.isConnected) mulaiUpdateLokasi()
                } else {
                    Toast.makeText(this, "permission denied", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Shows the settings dialog when no provider is on, then checks again; the dialog does not
     * block, so the result stays false unless a provider was switched on in the meantime.
     */
    fun cekLokasi():Boolean {
        if (!lokasiAktif()) {
            tampilkanAlert()
        }
        return lokasiAktif()
    }

    fun lokasiAktif():Boolean {
        pengaturLokasi = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Either GPS or network-based location is enough; with both off the result is false.
        return (pengaturLokasi.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                pengaturLokasi.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
    }

    /**
     * The positive button opens the system location settings screen; Cancel only dismisses the
     * dialog and leaves the providers off.
     */
    fun tampilkanAlert () {
        val pesan = AlertDialog.Builder(this)
        pesan.setTitle(getString(R.string.aktifkan)).setMessage(getString(R.string.pengaturan))
            .setPositiveButton(getString(R.string.atur)) { dialog, which ->
                val pengaturan = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                startActivity(pengaturan)
            }.setNegativeButton("Cancel") {dialog, which ->

            }
        pesan.show()
    }

    override fun onStart() {
        super.onStart()
        // Paired with onStop, so the client is connected only while the activity is started;
        // onConnected follows asynchronously.
        apiKlienGugel.connect()
    }

    override fun onStop() {
        super.onStop()
        // Skips disconnect when the connection never succeeded or has already dropped.
        if (apiKlienGugel.isConnected) {
            apiKlienGugel.disconnect()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        pencariAlamat.shutdown()
    }

    override fun onConnected(p0: Bundle?) {
        // Permission can still be missing here when the client connects before the user answers
        // the prompt; in that case onRequestPermissionsResult requests them once it is granted.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        mulaiUpdateLokasi()
    }

    override fun onConnectionSuspended(i: Int) {
        Log.i(TAG, "Koneksi ditangguhkan")
        // Reconnecting leads back to onConnected, which requests updates again.
        apiKlienGugel.connect()
    }

    override fun onConnectionFailed(result: ConnectionResult) {
        Log.i(TAG, "Koneksi gagal. Error: ${result.errorCode}")
    }

    /**
     * Runs for every fused fix. Example: a fix at -6.2, 106.8 yields lat "-6.2", lng "106.8",
     * updateLatLong "/-6.2,106.8" and an inputLatLong directions link ending in "-6.2,106.8". It
     * also builds a maps query link and an HTML anchor that wraps the address.
     */
    override fun onLocationChanged(lokasi: Location) {
        val geoDecoder = Geocoder(this, Locale.getDefault())
        pencariAlamat.execute {
            try {
                // Asks for at most one address; getFromLocation blocks while the lookup runs, so it
                // runs on pencariAlamat and the results are shown on the main thread.
                val daftarAlamat = geoDecoder.getFromLocation(lokasi.latitude, lokasi.longitude, 1)
                // No address found for this position
                if (daftarAlamat.isNullOrEmpty()) {
                    return@execute
                }
                // Only the first line of the first match is shown and published.
                val alamat = daftarAlamat[0].getAddressLine(0)
                val linkMap = "https://maps.google.com/?q=${lokasi.latitude},${lokasi.longitude}"
                val linkAlamat = "<a href= https://maps.google.com/?q=${lokasi.latitude},${lokasi.longitude} >${alamat}</a>"
                val lat = lokasi.latitude.toString()
                val lng = lokasi.longitude.toString()
                val inputLatLong = "https://www.google.com/maps/dir/${lokasi.latitude},${lokasi.longitude}"
                val updateLatLong = "/${lat},${lng}"
                // Formats to two decimals in the default locale, so 12.346 becomes 12.35, or 12,35
                // where that locale uses a comma separator.
                val altitude = String.format("%.2f", lokasi.altitude)
                val akurasi = "${lokasi.accuracy}"
                runOnUiThread {
                    //SharedViewModel
                    val lihatModel = ViewModelProviders.of(this).get(SharedViewModel::class.java)
                    // Each assignment immediately notifies active observers of that field.
                    lihatModel.updateLatLong.value = updateLatLong
                    lihatModel.inputLatLong.value = inputLatLong
                    lihatModel.vMlat.value = lat
                    lihatModel.vMlong.value = lng
                    lihatModel.vMlinkAlamat.value = linkAlamat
                    lihatModel.vMlinkMap.value = linkMap
                    lihatModel.vMalamat.value = alamat
                    findViewById<TextView>(R.id.tvAlamat).text = alamat
                    findViewById<TextView>(R.id.tvDPL).text= "Garis Lintang = ${lat} \nGaris Bujur = ${lng} \n" +
                            "Tinggi DPL = ${altitude} m \nAkurasi = ${akurasi} m"
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Called from onConnected; the permission check must come before requestLocationUpdates, which
     * throws SecurityException without fine location permission.
     */
    fun mulaiUpdateLokasi() {
        mintaLokasi = LocationRequest().apply{
            interval = INTERVAL_UPDATE
            fastestInterval = INTERVAL_TERCEPAT
            // Asks for high accuracy, favouring precise fixes over battery use.
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }
        if (ActivityCompat.checkSelfPermission(
                this, Manifest.permission.ACCESS_FINE_LOCATION) !=
            PackageManager.PERMISSION_GRANTED) {
            return
        }
        // This activity is the LocationListener, so each fix lands in onLocationChanged.
        LocationServices.FusedLocationApi.requestLocationUpdates(apiKlienGugel, mintaLokasi, this)
    }
}
