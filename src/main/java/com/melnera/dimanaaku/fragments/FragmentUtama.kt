/*
 * Runs the main screen: four image buttons act on the address shown in the activity's tvAlamat
 * view, and two buttons open the saved-address and route lists. The map, save and share actions
 * show a centred toast while that view is empty. Otherwise they first copy the address,
 * coordinates or links from the activity-scoped SharedViewModel into lateinit variables by
 * observing its LiveData. The map action sends a geo: intent, the save action asks for a title and
 * inserts a row through DbManager, and the share action sends text through a chooser.
 */
package com.melnera.dimanaaku.fragments

import android.app.AlertDialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.Html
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

class FragmentUtama : Fragment() {
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.fragment_utama, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		// tvAlamat is looked up in the host activity, not this fragment's layout; empty text means
		// no address is available yet, and the map, save and share buttons check it.
		val al = activity!!.findViewById<TextView>(R.id.tvAlamat)

		view.findViewById<ImageButton>(R.id.btnMap).setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View) {
				if (al.text.toString() != "") {
					// Observing the shared view model copies its address, latitude and longitude
					// into the fields below; LiveData hands its current value to an observer added
					// while the fragment is active, and the geo URI reads those fields.
					activity?.let { observeInput(ViewModelProviders.of(it).get(SharedViewModel::class.java)) }
					val intent = Intent(Intent.ACTION_VIEW)
					// For example, latitude "-6.2" and longitude "106.8" give "geo:-6.2,106.8".
					intent.data = Uri.parse("geo:$latitude,$longitude")
					val intentSave = Intent.createChooser(intent, getString(R.string.lihat_peta))
					startActivity(intentSave)
				}
				else {
					Toast.makeText(context, getString(R.string.wait_until), Toast.LENGTH_SHORT)
						.also { it.setGravity(Gravity.CENTER, 0, 0) }
						.show()
				}
			}
		})

		view.findViewById<ImageButton>(R.id.tandaiLokasi).setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View) {
				if (al.text.toString() != "") {
					dialogTitle()
				}
				else {
					Toast.makeText(context, getString(R.string.wait_until), Toast.LENGTH_SHORT)
						.also { it.setGravity(Gravity.CENTER, 0, 0) }
						.show()
				}
			}
		})

		//share location
		lateinit var alamat: String
		lateinit var link: String
		lateinit var linkAlamat: String

		// Fills the local alamat, link and linkAlamat declared just above, which shadow the alamat
		// field. removeObservers(this) drops every observer this fragment holds on that LiveData,
		// so repeated clicks do not stack callbacks; it also removes the vMalamat observer set by
		// observeInput, and vice versa.
		val dataShared: (SharedViewModel) -> Unit = {
			it.vMalamat.removeObservers(this)
			it.vMlinkMap.removeObservers(this)
			it.vMlinkAlamat.removeObservers(this)
			it.vMalamat.observe(this, object: Observer<String> {
				override fun onChanged(element: String?) {
					element?.let { alamat = element }
				}
			})

			it.vMlinkMap.observe(this, object: Observer<String> {
				override fun onChanged(element: String?) {
					element?.let { link = element }
				}
			})

			it.vMlinkAlamat.observe(this, object: Observer<String> {
				override fun onChanged(element: String?) {
					element?.let { linkAlamat = element }
				}
			})
		}
		view.findViewById<ImageButton>(R.id.shareLokasi).setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View) {
				if (al.text.toString() != "") {
					activity?.let {
						ViewModelProviders.of(it).get(SharedViewModel::class.java)
							.also { dataShared(it) }
					}

					val shareIntent = Intent()
					shareIntent.apply {
						type = "text/plain"
						action = Intent.ACTION_SEND
						// From Android N the shared text is linkAlamat parsed as HTML; older
						// releases send the plain address and map link on two lines.
						val dataShare = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							Html.fromHtml(linkAlamat, 0)
						}
						else {
							"$alamat\n$link"
						}

						putExtra(Intent.EXTRA_TEXT, dataShare)
					}
					startActivity(Intent.createChooser(shareIntent, getString(R.string.please_select)))
				}
				else {
					Toast.makeText(context, getString(R.string.wait_until), Toast.LENGTH_SHORT)
						.also { it.setGravity(Gravity.CENTER, 0, 0) }
						.show()
				}
			}
		})

		view.findViewById<Button>(R.id.btnListSavedLocation).setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View) {
				// Both list buttons put a new fragment into frameUtama and add the swap to the
				// back stack, so Back returns here.
				DaftarAlamat().also { daftarAlamat ->
					fragmentManager!!.beginTransaction().replace(R.id.frameUtama, daftarAlamat).addToBackStack(null).commit()
				}
			}
		})

		view.findViewById<Button>(R.id.btnRoute).setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View) {
				DaftarRute().also { rute ->
					fragmentManager!!.beginTransaction().replace(R.id.frameUtama, rute).addToBackStack(null).commit()
				}
			}
		})
	}

	lateinit var alamat: String
	lateinit var latitude: String
	lateinit var longitude: String

	/**
	 * Copies only non-null values into the lateinit fields; a null emission keeps the previous
	 * value.
	 */
	private fun observeInput(sharedViewModel: SharedViewModel) {
		sharedViewModel.vMalamat.removeObservers(this)
		sharedViewModel.vMlat.removeObservers(this)
		sharedViewModel.vMlong.removeObservers(this)
		sharedViewModel.vMalamat.observe(this, object : Observer<String> {
			override fun onChanged(s: String?) {
				if (s != null) {
					alamat = s
				}
			}
		})

		sharedViewModel.vMlat.observe(this, object : Observer<String> {
			override fun onChanged(s: String?) {
				if (s != null) {
					latitude = s
				}
			}
		})

		sharedViewModel.vMlong.observe(this, object : Observer<String> {
			override fun onChanged(s: String?) {
				if (s != null) {
					longitude = s
				}
			}
		})
	}

	fun dialogTitle() {
		activity?.let {
			ViewModelProviders.of(it).get(SharedViewModel::class.java)
				.also { observeInput(it) }
		}

		val dialog = AlertDialog.Builder(context)
		val inflater = layoutInflater
		dialog.setTitle(getString(R.string.location_name))
		val dialogLayout = inflater.inflate(R.layout.alert_dialog_title, null)
		val editText = dialogLayout.findViewById<EditText>(R.id.titleText)
		// teksJudul is the live Editable, so reading it in the Ok handler picks up what was typed
		// by then.
		val teksJudul = editText.text
		dialog.setView(dialogLayout)
		dialog.setPositiveButton("Ok", object: DialogInterface.OnClickListener {
			override fun onClick(di: DialogInterface?, p1: Int) {
				val judul = teksJudul.toString()
				val db = DbManager(context!!)
				val values = ContentValues()
				values.put("Title", judul)
				values.put("Content", alamat)
				values.put("Latitude", latitude)
				values.put("Longitude", longitude)

				// An id above zero counts as a successful insert; any other value shows the
				// failure toast.
				val id = db.insertAlamat(values)
				if (id > 0) {
					Toast.makeText(context, getString(R.string.pin_loc), Toast.LENGTH_SHORT).show()
				}
				else {
					Toast.makeText(context, getString(R.string.fail_to), Toast.LENGTH_SHORT).show()
				}
			}
		}).setNegativeButton("Cancel", null)
		dialog.show()
	}
}
