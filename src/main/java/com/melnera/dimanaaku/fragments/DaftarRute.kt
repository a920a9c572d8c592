/*
 * Lists saved routes from the local database in a ListView, one row per route, with buttons to
 * open the route's location link, share its text and delete it. loadQueryAll reads every route and
 * its journey rows, builds Rute objects into listRute and attaches a new RuteAdapter. It runs when
 * the view is created, again on every resume, and after each delete. RuteAdapter builds each row
 * and calls back into the fragment for distances, for starting intents and for reloading. A back
 * button pops the back stack and another opens BuatRute in the main frame.
 */
package com.melnera.dimanaaku.fragments

import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import com.melnera.dimanaaku.DbManager
import com.melnera.dimanaaku.R
import com.melnera.dimanaaku.Rute

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * The lateinit fields hold the last journey row of the route being read in loadQueryAll and feed
 * its Rute.
 */
class DaftarRute : Fragment() {
    lateinit var idj: String
    lateinit var latAw: String
    lateinit var longAw: String
    lateinit var latAh: String
    lateinit var longAh: String
    lateinit var tanggal: String
    /**
     * Cleared and refilled on each loadQueryAll; the adapter is handed this same list object, not
     * a copy.
     */
    private val listRute = ArrayList<Rute>()

    /**
     * Row factory for the route list; it uses the fragment for its context, calculateDistance,
     * startActivity and reloading after a delete.
     */
    class RuteAdapter(private val daftarRute: DaftarRute, context: Context, ruteList: ArrayList<Rute>) : BaseAdapter() {
        // Replaced by the constructor list in init, so the empty list created here is never used.
        var ruteList:ArrayList<Rute> = ArrayList()
        // Kept from the constructor; getView takes its context from the fragment instead.
        var contextRute:Context? = null
        override fun getCount(): Int {
            return ruteList.size
        }

        override fun getItem(position: Int): Any {
            return ruteList[position]
        }

        // The row position doubles as the id, so ids are not tied to database keys.
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        // A fresh row is inflated on every call and convertView is not reused; the fragment must
        // still be attached, since its context is asserted non-null.
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val rute = ruteList[position]
            val inflator = daftarRute.context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val ruteView = inflator.inflate(R.layout.tampilan_daftar_rute,null)

            // Every Rute field is asserted non-null here, so a route with a missing value throws
            // when its row is drawn.
            val idRute = rute.id!!
            val keterangan = rute.keterangan!!
            val latlong = rute.latlong!!
            val judul = rute.judul!!
            val idJR = rute.idJR!!
            val latAwal = rute.latAwal!!
            val longAwal = rute.longAwal!!
            val latAhir = rute.latAhir!!
            val longAhir = rute.longAhir!!
            // Coordinates are stored as text and must parse as decimals, as "0" does for a route
            // with no journey rows.
            val dlaw = latAwal.toDouble()
            val dloaw = longAwal.toDouble()
            val dlahir = latAhir.toDouble()
            val dloahir = longAhir.toDouble()

            // the straight-line distance is added to the length already shown in the row layout
            val tvPanjang = ruteView.findViewById<TextView>(R.id.tvPanjangRute)
            val panjangText= tvPanjang.text.toString()
            // Every non-digit character is stripped before parsing, so a decimal point is lost
            // too: "12.5 m" becomes 125.0.
            val panjangAwal = Regex("[^0-9]+").replace(panjangText, "").toDouble()
            val pjg = daftarRute.calculateDistance(dlaw,dloaw,dlahir,dloahir)
            val calPanjang = (panjangAwal + pjg.toDouble()).toString()
            // Rounded away from zero to two places, so 1234.561 becomes 1234.57; the Double string
            // then drops trailing zeros, turning 12.50 into 12.5.
            val stPanjang = BigDecimal(calPanjang).setScale(2, RoundingMode.UP).toDouble().toString()
            val tvNama = ruteView.findViewById<TextView>(R.id.tvJudulRute)
            tvNama.text = judul
            val tvPanjang2 = ruteView.findViewById<TextView>(R.id.tvPanjangRute)
            // After the length, the row also shows the route id, the journey id and both
            // coordinate pairs.
            tvPanjang2.text = "Panjang rute = $stPanjang m, $idRute, $idJR,$latAwal,$longAwal,$latAhir,$longAhir"
            val tvKeterangan = ruteView.findViewById<TextView>(R.id.tvKeterangan)
            tvKeterangan.text = "Keterangan : \n$keterangan"+ " \n" +"$latlong"


            // Opens the route's LatLong text as a URI in whichever app the user picks; the URI is
            // parsed only on tap.
            val ivLocation = ruteView.findViewById<ImageView>(R.id.ivMapRute)
            ivLocation.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    val uri = Uri.parse(latlong)
                    intent.data=uri
                    val i2 = Intent.createChooser(intent,"Lihat Rute")
                    daftarRute.startActivity(i2)
                }
            })
            val ivShare = ruteView.findViewById<ImageView>(R.id.ivShareRute)
            // The shared text is read from the row's views at tap time, so it carries the
            // "Keterangan :" prefix and the LatLong line set above, and LatLong is appended once
            // more.
            ivShare.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    val tvKet = ruteView.findViewById<TextView>(R.id.tvKeterangan)
                    val ket = tvKet.text.toString()
                    val tvJudul = ruteView.findViewById<TextView>(R.id.tvJudulRute)
                    val judul = tvJudul.text.toString()
                    val sendIntent = Intent()
                    sendIntent.type = "text/plain"
                    sendIntent.action = Intent.ACTION_SEND
                    sendIntent.putExtra(Intent.EXTRA_TEXT, judul + "\n" + ket + "\n" + latlong )
                    daftarRute.startActivity(Intent.createChooser(sendIntent, daftarRute.getString(R.string.please_select)))
                }
            })
            val ivDelete = ruteView.findViewById<ImageView>(R.id.ivDeleteRute)
            // Deletes the route by IdRute and a journey row by this Rute's idJR, then rebuilds the
            // whole list, which also attaches a new adapter.
            ivDelete.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    val db = DbManager(daftarRute.context!!)
                    val selectionArgsIdRute = arrayOf(rute.id.toString())
                    val selectionArgsIdJR = arrayOf(rute.idJR.toString())
                    db.deleteRute("IdRute=?", selectionArgsIdRute)
                    db.deleteJR("IdJR=?", selectionArgsIdJR)
                    daftarRute.loadQueryAll()
                }
            })

            return ruteView
        }

        init {
            this.ruteList = ruteList
            this.contextRute = context
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            val view = inflater.inflate(R.layout.fragment_daftar_rute, container, false)
            val btnBack = view.findViewById<ImageButton>(R.id.backToMain1) //get the reference of btnBack
            btnBack.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // With no fragment manager the tap is ignored; otherwise it returns to the
                    // previous back-stack entry.
                    if (fragmentManager != null) {
                        fragmentManager!!.popBackStack()
                    }
                }
            })
            val btnBuatRute = view.findViewById<TextView>(R.id.buatRute) //get the reference of btnBuatRute
            btnBuatRute.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Adding to the back stack lets popping it return to this list.
                    val buatRute = BuatRute() //New fragment object
                    fragmentManager!!.beginTransaction() //Start the transaction
                            .replace(R.id.frameUtama, buatRute) //Shows the new route fragment
                            .addToBackStack(null)
                            .commit() //commit transaction
                }
            })

        return view
    }

    /**
     * The first load runs here rather than in onCreateView, because loadQueryAll finds the
     * ListView through view, which is set only after onCreateView returns.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadQueryAll()
    }

    /**
     * Reloads on every resume so changes made while another screen was shown appear; on first
     * display the list is therefore loaded twice.
     */
    override fun onResume() {
        super.onResume()
        loadQueryAll()
    }

    fun loadQueryAll(){
        var dbManager = DbManager(this.context!!)
        val cursor = dbManager.queryAllRute()
        listRute.clear()
        // An empty route table skips the loop and leaves listRute empty, but an empty adapter is
        // still attached.
        if (cursor.moveToFirst()){
            do {
                val id = cursor.getInt(cursor.getColumnIndex("IdRute"))
                val judul = cursor.getString(cursor.getColumnIndex("Judul"))
                val keterangan = cursor.getString(cursor.getColumnIndex("Keterangan"))
                val latlong = cursor.getString(cursor.getColumnIndex("LatLong"))

                // A route with no journey rows keeps these: its own id and a zero length.
                idj = id.toString(); latAw = "0"; longAw = "0"; latAh = "0"; longAh = "0"; tanggal = ""
                val cursorJR = dbManager.loadqueryJr(id)
                // On a fresh cursor moveToNext lands on the first row, as moveToFirst would; each
                // further row overwrites the fields, so the last journey row wins.
                if (cursorJR.moveToNext()){
                    do {
                        idj = cursorJR.getInt(cursorJR.getColumnIndex("IdJR")).toString()
                        latAw = cursorJR.getString(cursorJR.getColumnIndex("LatitudeAwal"))
                        longAw = cursorJR.getString(cursorJR.getColumnIndex("LongitudeAwal"))
                        latAh = cursorJR.getString(cursorJR.getColumnIndex("LatitudeAhir"))
                        longAh = cursorJR.getString(cursorJR.getColumnIndex("LongitudeAhir"))
                        tanggal = cursorJR.getString(cursorJR.getColumnIndex("Tanggal"))
                    }while (cursorJR.moveToNext())
                }
                cursorJR.close()

                // idj is turned back into a number here; when the route has no journey rows it is
                // the route id itself.
                listRute.add(Rute(id, judul, keterangan, latlong, Integer.parseInt(idj), latAw, longAw, latAh, longAh, tanggal))
            }while (cursor.moveToNext())
        }
        cursor.close()
        var myRuteAdp = RuteAdapter(this,this.context!!, listRute)

        //binding lv and set the adapter
        val lvRute = view!!.findViewById<ListView>(R.id.lvRute)
        lvRute.adapter = myRuteAdp
    }
    /**
     * Returns the straight-line distance in metres from Location.distanceBetween, which writes it
     * into the first slot of the array; two (0, 0) points give 0.
     */
    fun calculateDistance(
        fromLatitude: Double,
        fromLongitude: Double,
        toLatitude: Double,
        toLongitude: Double
    ): Float {
        val results = FloatArray(1)
        Location.distanceBetween(
            fromLatitude, fromLongitude, toLatitude, toLongitude, results
        )
        return results[0]
    }

}
