/*
 * Holds one route record: two integer ids, a title, a description, a combined coordinate string,
 * start and end latitude and longitude as text, and a date string.
 */
package com.melnera.dimanaaku

class Rute(id: Int, judul: String, keterangan: String, latlong: String, idJR: Int,
           latAwal: String, longAwal: String, latAhir: String, longAhir: String,
           tgl: String) {
    var id : Int? = null
    var judul: String? = null
    var keterangan: String? = null
    var latlong: String? = null
    var idJR: Int? = null
    var latAwal: String? = null
    var longAwal: String? = null
    var latAhir: String? = null
    var longAhir: String? = null
    var tgl: String? = null

    /**
     * Copies every constructor argument into its nullable property, so all are non-null after
     * construction, though callers may later set them to null.
     */
    init {
        this.id = id
        this.judul = judul
        this.keterangan = keterangan
        this.latlong = latlong
        this.idJR = idJR
        this.latAwal = latAwal
        this.longAwal = longAwal
        this.latAhir = latAhir
        this.longAhir = longAhir
        this.tgl = tgl
    }
}
