/*
 * Stores saved places, routes and route segments in a local SQLite database. The constructor opens
 * one writable connection through the inner helper, and every method then uses that shared handle.
 * Route recording works by position rather than by an id passed in: a Rute row must be inserted
 * first, because updateLatLong and insertJrute both target the row with the highest IdRute.
 * updateJR then moves the newest segment forward by one point. The query methods return open
 * cursors that the caller reads and closes.
 */
package com.melnera.dimanaaku

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class DbManager {

    private val dbName = "DimanaAku"
    private val dbVersion = 1
    private val tabelAlamat = "Alamat"
    private val colIdAlamat = "IdAlamat"
    private val colTitle = "Title"
    private val colContent = "Content"
    private val colLatitude = "Latitude"
    private val colLongitude = "Longitude"
    private val colTimeDate = "TimeAndDate"

    private val tabelRute = "Rute"
    private val colIdRute = "IdRute"
    private val colJudul = "Judul"
    private val colKeterangan = "Keterangan"
    private val colLatLong = "LatLong"

    private val tabelJR = "JarakRute"
    private val colIdJR = "IdJR"
    private val colLatAwal = "LatitudeAwal"
    private val colLongAwal = "LongitudeAwal"
    private val colLatAhir = "LatitudeAhir"
    private val colLongAhir = "LongitudeAhir"
    private val colTanggal = "Tanggal"

    /**
     * IdAlamat is an INTEGER PRIMARY KEY, so SQLite assigns it when an insert leaves it out.
     * TimeAndDate is filled with the local time unless a value is given.
     */
    private val CREATE_TABLE_ALAMAT = "CREATE TABLE IF NOT EXISTS "+tabelAlamat+"  " +
            "( "+colIdAlamat+" INTEGER PRIMARY KEY, "+colTitle+" TEXT, "+colContent+" TEXT, "+colLatitude+" TEXT, "+colLongitude+" TEXT,"+colTimeDate+" DATETIME DEFAULT (datetime('now','localtime')))"

    private val CREATE_TABLE_RUTE = "CREATE TABLE IF NOT EXISTS "+tabelRute+"  " +
            "( "+colIdRute+" INTEGER PRIMARY KEY, "+colJudul+" TEXT, "+colKeterangan+" TEXT, "+ colLatLong+" TEXT)"

    /**
     * IdJR is not a key. Many rows can share one value, and that value links each segment to a
     * Rute.IdRute.
     */
    private val CREATE_TABLE_JARAK_RUTE = "CREATE TABLE IF NOT EXISTS "+tabelJR+"(" +
                                  "" + colIdJR +" INTEGER,"+colLatAwal+" TEXT,"+ colLongAwal +" TEXT,"+colLatAhir +" TEXT,"+ colLongAhir+" TEXT," + colTanggal+" DATETIME DEFAULT (datetime('now','localtime')))"
    /**
     * Null until the constructor runs. Every method dereferences it with !!.
     */
    private var db:SQLiteDatabase?=null

    constructor(context:Context){
        var databaseHelper = DatabaseHelper(context)
        // The first open of the file runs onCreate, which builds all three tables.
        db = databaseHelper.writableDatabase
    }
    inner class DatabaseHelper : SQLiteOpenHelper {
        var context:Context?=null
        constructor(context:Context):super(context, dbName,null,dbVersion){
            this.context = context
        }
        /**
         * This runs only when the database file is new. The IF NOT EXISTS clauses keep a repeated
         * CREATE from failing.
         */
        override fun onCreate(db: SQLiteDatabase?) {
            db!!.execSQL(CREATE_TABLE_ALAMAT)
            db.execSQL(CREATE_TABLE_RUTE)
            db.execSQL(CREATE_TABLE_JARAK_RUTE)
        }

        /**
         * This runs when dbVersion is raised above the stored version, and it drops all three
         * tables along with their data.
         */
        override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
            db!!.execSQL("Drop table IF EXISTS " + tabelAlamat)
            db.execSQL("Drop table IF EXISTS " + tabelRute)
            db.execSQL("Drop table IF EXISTS " + tabelJR)
        }

    }
    //insert alamat
    fun insertAlamat(values:ContentValues):Long{
        // Returns the new row id, or -1 if the insert fails.
        return db!!.insert(tabelAlamat,"",values)
    }

    public fun queryAllAlamat():Cursor{
        // Ids grow with each insert, so the newest places come first.
        return db!!.rawQuery("select * from "+tabelAlamat+" order by "+colIdAlamat
                +" desc",null)
    }
    /**
     * Each ? in the selection is bound from selectionArgs in order. The method returns the count
     * of rows deleted.
     */
    public fun deleteAlamat(selection:String, selectionArgs:Array<String>):Int{
        return db!!.delete(tabelAlamat,selection,selectionArgs)
    }
    public fun updateAlamat(values:ContentValues,selection:String,selectionargs:Array<String>):Int{
        return db!!.update(tabelAlamat,values,selection,selectionargs)
    }
    //insert rute
    fun insertRute(values:ContentValues):Long{
        return db!!.insert(tabelRute,"",values)
    }

    public fun queryAllRute():Cursor{
        return db!!.rawQuery("select * from "+tabelRute+" order by "+colIdRute
                +" desc",null)
    }
    public fun deleteRute(selection:String, selectionArgs:Array<String>):Int{
        return db!!.delete(tabelRute,selection,selectionArgs)
    }
    public fun updateRute(values:ContentValues,selection:String,selectionargs:Array<String>):Int{
        return db!!.update(tabelRute,values,selection,selectionargs)
    }

    public fun updateLatLong(updatelatlong:String){
        // Appends the given text to the existing LatLong of the newest route, the one being built;
        // a LatLong that is NULL stays NULL.
        val strSQL = "UPDATE "+tabelRute+" SET "+colLatLong+" = "+colLatLong+" || ? " +
                "WHERE "+colIdRute+" = (SELECT MAX("+colIdRute+") FROM "+tabelRute+")"
        db!!.execSQL(strSQL, arrayOf<Any>(updatelatlong))
    }

    public fun insertJrute(latAwl:String,longAwl:String,latAhr:String,longAhr:String){
        // IdJR is read from MAX(IdRute) at insert time, so an empty Rute table gives NULL. Tanggal
        // defaults to the current local time.
        val strSQL = "INSERT INTO "+ tabelJR+"("+colIdJR+","+colLatAwal +","+ colLongAwal +","+colLatAhir +","+ colLongAhir+") " +
                        "VALUES((SELECT MAX("+colIdRute+")FROM "+tabelRute+"),?,?,?,?)"
        db!!.execSQL(strSQL, arrayOf<Any>(latAwl, longAwl, latAhr, longAhr))
    }

    public fun loadqueryJr(iDrute: Int):Cursor{
        // iDrute is an Int, so only a number is ever spliced into the SQL.
        val strSQL = "select * from "+tabelJR+" where "+ colIdJR +" = "+iDrute
        return db!!.rawQuery(strSQL,null)
    }
    public fun loadqueryJr2():Cursor{
        // This returns only the segments of routes that have at least two rows. For example, route
        // 3 with two rows is returned, while route 4 with one row is not. Rows whose IdJR is NULL
        // never match the IN.
        val strSQL = "select * from "+tabelJR+" where "+ colIdJR +" IN (SELECT "+colIdJR+" " +
                                                               "FROM "+tabelJR+" " +
                                                               "GROUP BY "+colIdJR+" " +
                                                               "HAVING COUNT(*)>1 )"
        return db!!.rawQuery(strSQL,null)
    }

    public fun deleteJR(selection:String, selectionArgs:Array<String>):Int{
        return db!!.delete(tabelJR,selection,selectionArgs)
    }

    public fun updateJR(lat:String,long:String){
        // Right-hand sides read the old values, so the old end becomes the new start. For example,
        // end (1,2) updated with (3,4) gives start (1,2) and end (3,4). Tanggal only resolves to
        // the second, so all rows tied for the latest time are updated.
        val strSQL = "UPDATE "+tabelJR+" SET "+colLatAwal+" = "+colLatAhir+", " +
                                               colLongAwal + " = "+colLongAhir+"," +
                                               colLatAhir + " = ?," +
                                               colLongAhir + " = ? " +
                                               "WHERE "+colTanggal+" = " +
                                               "(SELECT MAX("+colTanggal+")" +
                                               "FROM "+tabelJR+")"
        db!!.execSQL(strSQL, arrayOf<Any>(lat, long))
    }

}
