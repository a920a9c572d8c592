/*
 * Holds one saved place as mutable, nullable fields copied from non-null constructor arguments,
 * with coordinates and date kept as text.
 */
package com.melnera.dimanaaku

class Alamat(id:Int,title:String,content:String,latit:String,longi:String,date:String) {
    var id:Int?
    var title:String?
    var content:String?
    var latit:String?
    var longi:String?
    var date:String?
    init {
        this.id = id
        this.title = title
        this.content = content
        this.latit = latit
        this.longi = longi
        this.date = date
    }
}
