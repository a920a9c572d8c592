/*
 * Shows the privacy policy layout with a back button that returns to the previous screen.
 */
package com.melnera.dimanaaku.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import com.melnera.dimanaaku.R

class KebijakanPrivasi : Fragment() {
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val view = inflater.inflate(R.layout.fragment_kebijakan_privasi, container, false)

		view.findViewById<ImageButton>(R.id.butonKembali).setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View) {
				// Popping the back stack undoes the transaction that added this fragment; with no
				// fragment manager, the click does nothing.
				fragmentManager?.let {
					it.popBackStack()
				}
			}
		})
		return view
	}
}
