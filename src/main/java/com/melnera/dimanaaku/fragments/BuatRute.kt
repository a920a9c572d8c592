/*
 * Runs a route-recording screen. The start button opens a dialog only once the host's address
 * TextView shows text, and Ok saves a title, description and position through DbManager, then
 * turns on the mark and finish buttons. Each click re-subscribes to four SharedViewModel LiveData
 * whose observers copy the latest strings into the lateinit fields. Those fields are then passed
 * to DbManager. The fields are filled only by these observers, so every database call depends on
 * observeInput having run first.
 */
package com.melnera.dimanaaku.fragments

import android.app.AlertDialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.ContentValues
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import com.melnera.dimanaaku.DbManager
import com.melnera.dimanaaku.R
import com.melnera.dimanaaku.SharedViewModel

class BuatRute : Fragment() {
    /**
     * Written only by the observers in observeInput; read when dialogRute's Ok button builds the
     * route row.
     */
    lateinit var latlong : String
    /**
     * Set from SharedViewModel.updateLatLong and passed to DbManager.updateLatLong on mark and
     * finish.
     */
    lateinit var updateLatlong : String
    lateinit var lat : String
    lateinit var long : String
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_buat_rute, container, false)
        // The back arrow pops this fragment off the back stack, returning to whatever screen was
        // shown before.
        view?.findViewById<ImageButton>(R.id.backToMain3)?.setOnClickListener(
            object : View.OnClickListener{
                override fun onClick(p0: View?) {
                    fragmentManager?.popBackStack()
                }
            }
        )
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The address TextView belongs to the host activity, so this only works while hosted by an
        // activity whose layout contains tvAlamat.
        val alm = activity!!.findViewById<TextView>(R.id.tvAlamat)

        requireView().findViewById<Button>(R.id.btnMulaiRute).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    var textAlm = alm.text.toString()
                    // An empty address means no location has been resolved yet, so the user gets a
                    // centred toast instead of the dialog.
                    if (textAlm != ""){
                        dialogRute()
                    }else{
                        val toast = Toast.makeText(
                            context, getString(R.string.wait_until), Toast.LENGTH_SHORT
                        )
                        toast.setGravity(Gravity.CENTER, 0, 0)
                        toast.show()
                    }
                }
            }
        )

        requireView().findViewById<Button>(R.id.btnTandaiRute).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // The counter is kept only in this label's text, so the current count is
                    // recovered by parsing it back out.
                    var jr = requireView().findViewById<TextView>(R.id.tvTandaiRute).text.toString()
                    // Stripping every non-digit leaves the number of the label. For example,
                    // dialogRute's "1 titik awal rute…" gives "1", so this click yields 2 and the
                    // label then reads "2 titik rute telah ditandai".
                    var jumRute = jr.replace("[^0-9]+".toRegex(),"").toInt()+1
                    requireView().findViewById<TextView>(R.id.tvTandaiRute).text =
                        "$jumRute titik rute telah ditandai"

                    val activity =  activity
                    if (activity != null) {
                        // observeInput replaces the observers of the previous click.
                        val sharedViewModel = ViewModelProviders.of(activity).get(SharedViewModel::class.java)
                        observeInput(sharedViewModel)
                    }
                    // The DbManager calls below use lat, long and updateLatlong as the observers
                    // last set them, and run in this order on every mark.
                    val dbManager = DbManager(context!!)
                    dbManager.updateJR(lat,long)
                    dbManager.updateLatLong(updateLatlong)
                    dbManager.insertJrute(lat, long, lat, long)

                }
            }
        )

        // Finishing refreshes the fields and sends them to updateJR and updateLatLong, as marking
        // does, but inserts no new point before leaving the screen.
        requireView().findViewById<Button>(R.id.btnSelesaiRute).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    val activity =  activity
                    if (activity != null) {
                        val sharedViewModel = ViewModelProviders.of(activity).get(SharedViewModel::class.java)
                        observeInput(sharedViewModel)
                    }
                    val dbManager = DbManager(context!!)
                    dbManager.updateJR(lat,long)
                    dbManager.updateLatLong(updateLatlong)
                    fragmentManager?.popBackStack()
                }
            }
        )

    }
    /**
     * LiveData hands its current value to a new observer once this fragment is active, so
     * re-subscribing right before use refreshes the fields. A null emission is ignored and keeps
     * the previous value.
     */
    private fun observeInput(sharedViewModel: SharedViewModel) {
        sharedViewModel.inputLatLong.removeObservers(this)
        sharedViewModel.updateLatLong.removeObservers(this)
        sharedViewModel.vMlat.removeObservers(this)
        sharedViewModel.vMlong.removeObservers(this)
        sharedViewModel.inputLatLong.observe(this, object : Observer<String> {
            override fun onChanged(t: String?) {
                if (t != null) {
                    latlong = t
                }
            }
        })
        sharedViewModel.updateLatLong.observe(this, object : Observer<String> {
            override fun onChanged(t: String?) {
                if (t != null) {
                    updateLatlong = t
                }
            }
        })
        sharedViewModel.vMlat.observe(this, object : Observer<String> {
            override fun onChanged(t: String?) {
                if (t != null) {
                    lat = t
                }
            }
        })
        sharedViewModel.vMlong.observe(this, object : Observer<String> {
            override fun onChanged(t: String?) {
                if (t != null) {
                    long = t
                }
            }
        })
    }

    /**
     * Subscribes first so latlong, lat and long hold current values by the time Ok reads them.
     */
    fun dialogRute(){
        val activity =  activity
        if (activity != null) {
            val sharedViewModel = ViewModelProviders.of(activity).get(SharedViewModel::class.java)
            observeInput(sharedViewModel)
        }
        val mbuilder = AlertDialog.Builder(context)
        val inflater = layoutInflater
        mbuilder.setTitle("Buat Rute")
        val dialogLayout = inflater.inflate(R.layout.alert_dialog_rute, null)
        // These keep the Editable objects rather than strings, so Ok reads whatever the user typed
        // before pressing it.
        val teksJudul = dialogLayout.findViewById<EditText>(R.id.titleRute).text
        val teksKeterangan = dialogLayout.findViewById<EditText>(R.id.ketRute).text
        mbuilder.setView(dialogLayout)
        mbuilder.setPositiveButton("Ok",object :DialogInterface.OnClickListener{
            override fun onClick(dialog: DialogInterface?, which: Int) {
                val judul = teksJudul.toString()
                val keterangan = teksKeterangan.toString()
                var dbManager = DbManager(context!!)
                var values = ContentValues()
                values.put("Judul", judul)
                values.put("Keterangan",keterangan)
                // The keys Judul, Keterangan and LatLong are the column names given to insertRute.
                values.put("LatLong",latlong)

                val isAdded = dbManager.insertRute(values)
                // insertRute's result above zero is treated as success. A failure only shows a
                // toast, and the steps below still run.
                if(isAdded > 0){
                    Toast.makeText(
                        context, "berhasil membuat titik awal rute", Toast.LENGTH_SHORT
                    ).show()
                }else{
                    Toast.makeText(context, "gagal membuat titik awal rute", Toast.LENGTH_SHORT).show()
                }
                dbManager.insertJrute(lat, long, lat, long)
                requireView().findViewById<TextView>(R.id.tvMulaiRute).text = judul
                // Resets the counter text to one point, which the mark button's digit parsing then
                // increments.
                requireView().findViewById<TextView>(R.id.tvTandaiRute).text =
                    "1 titik awal rute telah ditentukan.\nTambahkan titik rute selanjutnya seperti" +
                            " tikungan, pertigaan, perempatan, dll dengan klik tombol tandai"
                // From here a route is in progress: marking and finishing are possible, and a
                // second start is blocked.
                requireView().findViewById<Button>(R.id.btnTandaiRute).isEnabled = true
                requireView().findViewById<Button>(R.id.btnSelesaiRute).isEnabled = true
                requireView().findViewById<Button>(R.id.btnMulaiRute).isEnabled = false
            }
        })
            .setNegativeButton("Cancel",null)
        mbuilder.show()
    }
}
