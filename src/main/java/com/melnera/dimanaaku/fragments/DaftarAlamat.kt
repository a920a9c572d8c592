/*
 * Lists saved addresses from DbManager.queryAllAlamat in a ListView and reloads the list whenever
 * the view is created or the fragment resumes. AlamatAdapter builds each row from an Alamat and
 * wires three actions: open the coordinates in a maps chooser, share them as text, or delete the
 * row. Deleting calls back into loadQueryAll on the owning fragment, so the list is rebuilt from
 * the database rather than edited in place. The fragment and its adapter share the same listAlamat
 * instance.
 */
package com.melnera.dimanaaku.fragments

import android.content.Context
import android.content.Intent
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

import com.melnera.dimanaaku.Alamat
import com.melnera.dimanaaku.DbManager
import com.melnera.dimanaaku.R

class DaftarAlamat : Fragment() {
    /**
     * Reused across reloads: cleared and refilled by loadQueryAll, then handed to a fresh adapter.
     */
    private var listAlamat = ArrayList<Alamat>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view =  inflater.inflate(R.layout.fragment_daftar_alamat, container, false)
        view?.findViewById<ImageButton>(R.id.backToMain)?.setOnClickListener(
            object : View.OnClickListener{
                override fun onClick(p0: View?) {
                    fragmentManager?.popBackStack()
                }
            }
        )
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadQueryAll()
    }

    override fun onResume() {
        super.onResume()
        loadQueryAll()
    }

    fun loadQueryAll(){
        val dbManager = DbManager(context!!)
        val cursor = dbManager.queryAllAlamat()
        // Clearing first keeps rows from piling up, because loadQueryAll runs both on view
        // creation and on every resume.
        listAlamat.clear()
        // An empty cursor skips the loop, leaving an empty list and an empty ListView.
        if(cursor.moveToFirst()){
            do{
                // Columns are looked up by name on each row. The six values are passed to Alamat
                // in the order id, title, content, latitude, longitude, date.
                val id = cursor.getInt(cursor.getColumnIndex("IdAlamat"))
                val title = cursor.getString(cursor.getColumnIndex("Title"))
                val content = cursor.getString(cursor.getColumnIndex("Content"))
                val latit = cursor.getString(cursor.getColumnIndex("Latitude"))
                val longi = cursor.getString(cursor.getColumnIndex("Longitude"))
                val date = cursor.getString(cursor.getColumnIndex("TimeAndDate"))
                listAlamat.add(Alamat(id, title, content, latit, longi, date))
            }while (cursor.moveToNext())
        }
        cursor.close()
        // A new adapter is attached on each reload, which is how the ListView picks up the
        // refilled list.
        val adapter = AlamatAdapter(this,context!!, listAlamat)
        requireView().findViewById<ListView>(R.id.lvLokasi).adapter = adapter
    }

    /**
     * Holds the owning DaftarAlamat so row clicks can use its getString, startActivity and
     * loadQueryAll.
     */
    class AlamatAdapter:BaseAdapter{
        private val daftarAlamat : DaftarAlamat
        var lokasiList = ArrayList<Alamat>()
        var context : Context? = null
        constructor(daftarAlamat: DaftarAlamat,
                    context: Context,
                    lokasiList:ArrayList<Alamat>):super(){
            this.daftarAlamat = daftarAlamat
            this.lokasiList = lokasiList
            this.context = context
        }
        override fun getCount(): Int {
            return lokasiList.size
        }

        override fun getItem(position: Int): Any {
            return lokasiList[position]
        }

        /**
         * Row ids are just positions, not the database IdAlamat, which the delete handler reads
         * from the Alamat itself.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val lokasi = lokasiList[position]
            val inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as
                    LayoutInflater
            // A fresh row is inflated on every call, ignoring convertView, so listeners always
            // capture this position's Alamat.
            val lokasiView = inflater.inflate(R.layout.tampilan_daftar_alamat, null)
            // The !! makes a row with a null title, content or date throw here instead of showing
            // blank.
            lokasiView.findViewById<TextView>(R.id.tvTitle).text = lokasi.title!!
            lokasiView.findViewById<TextView>(R.id.tvContent).text = lokasi.content!!
            lokasiView.findViewById<TextView>(R.id.tvTime).text = lokasi.date!!

            lokasiView.findViewById<ImageView>(R.id.ivMap).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        val latit = lokasi.latit.toString()
                        val longi = lokasi.longi.toString()

                        val intent = Intent(Intent.ACTION_VIEW)
                        // The query joins latitude and longitude with a comma and a space, while
                        // the share link below uses a bare comma.
                        intent.data = Uri.parse("https://maps.google.com/?q="+latit+", "+longi)
                        val chooserIntent = Intent.createChooser(
                            intent, daftarAlamat.getString(R.string.lihat_peta))
                        daftarAlamat.startActivity(chooserIntent)
                    }
                }
            )

            lokasiView.findViewById<ImageView>(R.id.ivShare).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        val latit = lokasi.latit.toString()
                        val longi = lokasi.longi.toString()
                        // Title and description are read back from the row's TextViews, which hold
                        // the same text set from lokasi above.
                        val ttl = lokasiView.findViewById<TextView>(R.id.tvTitle).text.toString()
                        val ket = lokasiView.findViewById<TextView>(R.id.tvContent).text.toString()
                        val buildUrl = "https://maps.google.com/?q=" +latit+ "," + longi

                        val intent = Intent()
                        intent.type = "text/plain"
                        intent.action = Intent.ACTION_SEND
                        // The shared text is three lines: title, description, then the maps link.
                        intent.putExtra(Intent.EXTRA_TEXT, ttl+"\n"+ket+"\n"+buildUrl)
                        daftarAlamat.startActivity(Intent.createChooser(intent, daftarAlamat.getString(R.string.please_select)))
                    }
                }
            )

            lokasiView.findViewById<ImageView>(R.id.ivDelete).setOnClickListener(
                object :View.OnClickListener{
                    override fun onClick(p0: View?) {
                        var dbmanager = DbManager(context!!)
                        // The id fills the ? placeholder in the selection, so only the row with
                        // this IdAlamat is targeted.
                        val selectionArs = arrayOf(lokasi.id.toString())
                        dbmanager.deleteAlamat("IdAlamat=?", selectionArs)
                        // Reloading from the database refreshes the whole list, removing the
                        // deleted row and renumbering positions.
                        daftarAlamat.loadQueryAll()
                    }

                }
            )
            return lokasiView
        }

    }
}
