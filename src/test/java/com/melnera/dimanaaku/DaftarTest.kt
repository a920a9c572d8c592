/*
 * Drives the saved-places and routes screens through MainActivity under Robolectric. Rows are
 * seeded straight through DbManager and read back from each ListView's adapter. Each test fills or
 * builds data, then checks three things: the row texts, the intents sent to the chooser for map
 * and share, and what delete leaves in the list and the database. Making a route needs a fix with
 * an address first, and its marked points must come out as chained segments and one directions
 * link.
 */
package com.melnera.dimanaaku

import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.melnera.dimanaaku.fragments.BuatRute
import com.melnera.dimanaaku.fragments.DaftarAlamat
import com.melnera.dimanaaku.fragments.DaftarRute
import com.melnera.dimanaaku.fragments.FragmentUtama
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceGeocoder::class])
class DaftarTest {
    /**
     * Asks the current screen's list adapter for a new row view with nothing to reuse, so the row
     * shows the adapter's data at call time.
     */
    private fun MainActivity.baris(list: Int, position: Int): View {
        val listView = layar()!!.view!!.findViewById<ListView>(list)
        return listView.adapter.getView(position, null, listView)
    }

    private fun View.teks(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun savedPlacesNewestFirstWithMapShareAndDelete() {
        val activity = startApp()
        val db = DbManager(activity)
        // Kantor goes in before Rumah, so with the newest first Rumah is expected at row 0.
        for ((title, lat) in listOf("Kantor" to "-6.1", "Rumah" to "-6.2")) {
            db.insertAlamat(ContentValues().apply {
                put("Title", title); put("Content", ALAMAT); put("Latitude", lat); put("Longitude", "106.8")
            })
        }
        activity.klik(R.id.btnListSavedLocation)
        assertTrue(activity.layar() is DaftarAlamat)
        val row = activity.baris(R.id.lvLokasi, 0)
        assertEquals(listOf("Rumah", ALAMAT), listOf(row.teks(R.id.tvTitle), row.teks(R.id.tvContent)))
        // The test puts no time, yet the row must show one as yyyy-MM-dd HH:mm:ss.
        assertTrue(row.teks(R.id.tvTime).matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")))

        klik(row.findViewById(R.id.ivMap))
        // The map link keeps a space after the comma while the shared text's link has none; both
        // are asserted exactly as built.
        assertEquals(Uri.parse("https://maps.google.com/?q=-6.2, 106.8"), activity.pilihan().data)
        klik(row.findViewById(R.id.ivShare))
        assertEquals("Rumah\n$ALAMAT\nhttps://maps.google.com/?q=-6.2,106.8", activity.pilihan().getStringExtra(Intent.EXTRA_TEXT))

        klik(row.findViewById(R.id.ivDelete))
        assertEquals(1, activity.findViewById<ListView>(R.id.lvLokasi).adapter.count)
        assertEquals("Kantor", activity.baris(R.id.lvLokasi, 0).teks(R.id.tvTitle))

        activity.klik(R.id.backToMain)
        assertTrue(activity.layar() is FragmentUtama)
    }

    @Test
    fun routesListShowsEachRouteWithViewShareAndDelete() {
        val activity = startApp()
        val db = DbManager(activity)
        // Each segment is inserted right after its route, so it belongs to that route; the routes
        // get ids 1 and 2 in this order.
        for ((judul, lat) in listOf("Ke pasar" to "-6.2", "Ke sekolah" to "-6.3")) {
            db.insertRute(ContentValues().apply {
                put("Judul", judul); put("Keterangan", "Jalan kaki"); put("LatLong", "https://www.google.com/maps/dir/$lat,106.8/$lat,106.801")
            })
            db.insertJrute(lat, "106.8", lat, "106.801")
        }
        activity.klik(R.id.btnRoute)
        val row = activity.baris(R.id.lvRute, 0)
        val link = "https://www.google.com/maps/dir/-6.3,106.8/-6.3,106.801"
        assertEquals("Ke sekolah", row.teks(R.id.tvJudulRute))
        // The expected length is for route 2's single segment, from -6.3,106.8 to -6.3,106.801,
        // followed by text holding that segment's coordinates.
        assertEquals("Panjang rute = 110.66 m, 2, 2,-6.3,106.8,-6.3,106.801", row.teks(R.id.tvPanjangRute))
        assertEquals("Keterangan : \nJalan kaki \n$link", row.teks(R.id.tvKeterangan))

        klik(row.findViewById(R.id.ivMapRute))
        assertEquals(Uri.parse(link), activity.pilihan().data)
        klik(row.findViewById(R.id.ivShareRute))
        assertEquals("Ke sekolah\nKeterangan : \nJalan kaki \n$link\n$link", activity.pilihan().getStringExtra(Intent.EXTRA_TEXT))

        klik(row.findViewById(R.id.ivDeleteRute))
        assertEquals("Ke pasar", activity.baris(R.id.lvRute, 0).teks(R.id.tvJudulRute))
        // Deleting from the screen removes the route row and its segments: one route is left, and
        // route 2 has no segments.
        assertEquals(1, db.queryAllRute().count)
        assertEquals(0, db.loadqueryJr(2).count)

        // A route inserted with no segments shows in the list only once the list is built again,
        // here by visiting the route builder and coming back.
        db.insertRute(ContentValues().apply { put("Judul", "Ke taman"); put("Keterangan", "-"); put("LatLong", "-") })
        activity.klik(R.id.buatRute)
        assertTrue(activity.layar() is BuatRute)
        activity.klik(R.id.backToMain3)
        val taman = activity.baris(R.id.lvRute, 0)
        // With no segments the length is 0.0 m and every coordinate is 0.
        assertEquals("Panjang rute = 0.0 m, 2, 2,0,0,0,0", taman.teks(R.id.tvPanjangRute))
        klik(taman.findViewById(R.id.ivDeleteRute))
        // Deleting route 3 leaves route 1's one segment in place.
        assertEquals(1, db.loadqueryJr(1).count)
        activity.klik(R.id.backToMain1)
        assertTrue(activity.layar() is FragmentUtama)
    }

    @Test
    fun makeRouteStartsMarksAndFinishes() {
        val activity = startApp()
        // Starting a route asks the user to wait until an address is known, so a fix with an
        // address comes first.
        activity.beriFix(-6.2, 106.8)
        activity.klik(R.id.btnRoute)
        activity.klik(R.id.buatRute)
        activity.klik(R.id.btnMulaiRute)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.findViewById<EditText>(R.id.titleRute).text.append("Ke pasar")
        dialog.findViewById<EditText>(R.id.ketRute).text.append("Jalan kaki")
        // Confirming the dialog with a title and a description must start the route and enable
        // marking.
        klik(dialog.getButton(DialogInterface.BUTTON_POSITIVE))
        assertEquals("Ke pasar", activity.findViewById<TextView>(R.id.tvMulaiRute).text.toString())
        assertTrue(activity.findViewById<Button>(R.id.btnTandaiRute).isEnabled)

        Thread.sleep(1100) // Tanggal has one-second resolution; updateJR picks the newest segment
        activity.beriFix(-6.21, 106.8)
        activity.klik(R.id.btnTandaiRute)
        assertTrue(activity.findViewById<TextView>(R.id.tvTandaiRute).text.startsWith("2 titik rute"))
        activity.beriFix(-6.22, 106.8)
        activity.klik(R.id.btnSelesaiRute)
        assertTrue(activity.layar() is DaftarRute)

        val db = DbManager(activity)
        val route = db.queryAllRute().apply { moveToFirst() }
        // All three fixes (start, mark and finish) end up in the newest route's directions link,
        // in order.
        assertEquals("https://www.google.com/maps/dir/-6.2,106.8/-6.21,106.8/-6.22,106.8", route.getString(route.getColumnIndex("LatLong")))
        val segments = db.loadqueryJr(route.getInt(route.getColumnIndex("IdRute")))
        val points = ArrayList<List<String>>()
        while (segments.moveToNext()) points.add((1..4).map { segments.getString(it) })
        // Each segment starts where the previous one ended, so three points give two chained
        // segments.
        assertEquals(listOf(listOf("-6.2", "106.8", "-6.21", "106.8"), listOf("-6.21", "106.8", "-6.22", "106.8")), points)
    }
}
