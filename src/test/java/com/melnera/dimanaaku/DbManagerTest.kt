/*
 * Checks DbManager's insert, query, update and delete calls for places, routes and route segments,
 * with ids starting at 1 in each test. Segments and link updates attach to whichever route is
 * newest at the time of the call.
 */
package com.melnera.dimanaaku

import android.content.ContentValues
import android.database.Cursor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DbManagerTest {
    private val db = DbManager(RuntimeEnvironment.getApplication())

    /**
     * Reads the named columns of each row as strings, from the cursor's current position to its
     * end, then closes the cursor, so each cursor can be read only once.
     */
    private fun Cursor.rows(vararg columns: String): List<List<String?>> {
        val rows = ArrayList<List<String?>>()
        while (moveToNext()) rows.add(columns.map { getString(getColumnIndex(it)) })
        close()
        return rows
    }

    private fun rute(judul: String) = db.insertRute(ContentValues().apply {
        put("Judul", judul); put("Keterangan", "-"); put("LatLong", "L")
    })

    @Test
    fun placesAreInsertedQueriedUpdatedAndDeleted() {
        for (title in listOf("A", "B")) db.insertAlamat(ContentValues().apply { put("Title", title) })
        // Rows come back newest first: B with id 2 before A with id 1.
        assertEquals(listOf(listOf("2", "B"), listOf("1", "A")), db.queryAllAlamat().rows("IdAlamat", "Title"))
        assertEquals(1, db.updateAlamat(ContentValues().apply { put("Title", "C") }, "IdAlamat=?", arrayOf("1")))
        assertEquals(1, db.deleteAlamat("IdAlamat=?", arrayOf("2")))
        assertEquals(listOf(listOf("C")), db.queryAllAlamat().rows("Title"))
    }

    @Test
    fun routesTheirLinksAndSegmentsGoToTheNewestRoute() {
        rute("A")
        db.insertJrute("1", "1", "1", "1")
        db.insertJrute("1", "1", "2", "2")
        rute("B")
        db.insertJrute("5", "5", "5", "5")
        // The text is appended to the newest route's link, so B's L becomes L/9,9 while A keeps L.
        db.updateLatLong("/9,9")
        assertEquals(listOf(listOf("B", "L/9,9"), listOf("A", "L")), db.queryAllRute().rows("Judul", "LatLong"))
        assertEquals(listOf(listOf("5", "5", "5", "5")), db.loadqueryJr(2).rows("LatitudeAwal", "LongitudeAwal", "LatitudeAhir", "LongitudeAhir"))
        // IdJR holds the route's id, so both of A's segments read 1.
        assertEquals(listOf("1", "1"), db.loadqueryJr2().rows("IdJR").flatten())

        assertEquals(1, db.updateRute(ContentValues().apply { put("Judul", "C") }, "IdRute=?", arrayOf("1")))
        assertEquals(1, db.deleteRute("IdRute=?", arrayOf("2")))
        // Deleting route 2 left its segment behind; that segment goes only through deleteJR.
        assertEquals(1, db.deleteJR("IdJR=?", arrayOf("2")))
        assertEquals(listOf(listOf("C")), db.queryAllRute().rows("Judul"))
        assertEquals(2, db.loadqueryJr(1).count + db.loadqueryJr(2).count)
    }

    @Test
    fun updateJRMovesTheNewestSegmentsEndToItsStart() {
        rute("A")
        db.insertJrute("1", "1", "1", "1")
        Thread.sleep(1100) // Tanggal has one-second resolution
        db.insertJrute("2", "2", "3", "3")
        // The newest segment, from 2,2 to 3,3, becomes 3,3 to 4,4: its old end is its new start
        // and the given point its end, while the older segment is untouched.
        db.updateJR("4", "4")
        assertEquals(listOf(listOf("1", "1", "1", "1"), listOf("3", "3", "4", "4")),
            db.loadqueryJr(1).rows("LatitudeAwal", "LongitudeAwal", "LatitudeAhir", "LongitudeAhir"))
    }
}
