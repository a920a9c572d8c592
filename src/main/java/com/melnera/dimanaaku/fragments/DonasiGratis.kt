/*
 * Shows a screen with two buttons, each displaying an interstitial ad owned by the hosting
 * MainActivity, plus a back button that pops the fragment back stack. When a button's ad is not
 * ready, the user sees a toast and a new ad request starts unless one is already in flight, so a
 * later tap can show the ad.
 */
package com.melnera.dimanaaku.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.Toast

import com.google.android.gms.ads.AdRequest
import com.melnera.dimanaaku.MainActivity
import com.melnera.dimanaaku.R

class DonasiGratis : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_donasi_gratis, container, false)

        val btnBack = view.findViewById<ImageButton>(R.id.backToMain2) //get the reference of btnBack
        btnBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Without a fragment manager the tap is ignored.
                if (fragmentManager != null) {
                    fragmentManager!!.popBackStack()
                }
            }
        })

        val btnIklan = view.findViewById<Button>(R.id.btnIklan)
        btnIklan.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The cast requires the fragment to sit in MainActivity, whose intersAd keeps the
                // ad object across taps.
                val mainActivity = activity as MainActivity
                val ad1 = mainActivity.intersAd
                if (ad1.isLoaded) {
                    ad1.show()
                }else{
                    Toast.makeText(context, getString(R.string.iklan_belum), Toast.LENGTH_SHORT).show()
                    // The guard keeps repeated taps from starting another request while one is
                    // loading; isLoaded is already false in this branch.
                    if (!ad1.isLoading && !ad1.isLoaded) {
                        val adRequest = AdRequest.Builder().build()
                        ad1.loadAd(adRequest)
                    }
                }
            }
        })

        val btnIklan2 = view.findViewById<Button>(R.id.btnIklan2)
        btnIklan2.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Same flow as the first button, but for the second ad slot intersAd2, which loads
                // and shows on its own.
                val mainActivity = activity as MainActivity
                val ad2 = mainActivity.intersAd2
                if (ad2.isLoaded) {
                    ad2.show()
                }else{
                    Toast.makeText(context, getString(R.string.iklan_belum), Toast.LENGTH_SHORT).show()
                    if (!ad2.isLoading && !ad2.isLoaded) {
                        val adRequest2 = AdRequest.Builder().build()
                        ad2.loadAd(adRequest2)
                    }
                }
            }
        })
        return view
    }


}
