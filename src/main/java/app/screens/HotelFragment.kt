/*
 * Shows one hotel's details from the fragment_hotel layout. The caller sets hotel, which
 * onViewCreated reads to fill the name, description, special offer and address fields, hiding each
 * view whose text is missing. With no photo, the embedded map loads asynchronously and centres on
 * a marker at the address. Otherwise the map is hidden, the photo is shown, and a floating button
 * hands the coordinates to an external maps app. Contact buttons pass taps to HotelActionListener
 * with codes 0, 1 and 2.
 */
package app.screens

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.RemoteException
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.base.BaseFragment
import app.conference.ImageLoader
import app.model.Hotel
import app.ui.binding.DetailScrollBinding
import app.utils.AppUtils
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.RuntimeRemoteException
import pl.mkonferencja.mowievents.R

class HotelFragment: BaseFragment<DetailScrollBinding>() {

    var mapFragment: SupportMapFragment? = null
    private var googleMap: GoogleMap? = null
    /**
     * Read only in onViewCreated, so it must be assigned before the view is created.
     */
    var hotel: Hotel? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_hotel, container, false).let {
            DetailScrollBinding.bind(it).also {
                // The binding is kept in the base class field so that later callbacks, including
                // the asynchronous map callback, can reach the views.
                binding = it
            }.root
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null hotel only hides the content; the remaining steps still run through null-safe
        // calls and leave their views empty.
        if (hotel == null) binding?.contentLayout?.visibility = View.GONE
        // Null when the layout holds no fragment with the map id, in which case the map steps
        // below do nothing.
        mapFragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?

        binding?.detailView?.text = hotel?.name
        // A null or empty photo selects the map branch; any photo selects the image-and-button
        // branch.
        if (TextUtils.isEmpty(hotel?.photo)) {
            mapFragment?.getMapAsync(object : OnMapReadyCallback {
                override fun onMapReady(googleMap: GoogleMap) {
                    this@HotelFragment.googleMap = googleMap

                    // The map arrives asynchronously, so the fragment may already be detached;
                    // without an activity, nothing is drawn.
                    if (activity != null)
                        this@HotelFragment.googleMap?.let {

                            try {
                                it.setMyLocationEnabled(false)
                            } catch (e: RemoteException) {
                                // Rewrapped as an unchecked exception, since onMapReady cannot
                                // declare a checked one.
                                throw RuntimeRemoteException(e)
                            }
                            // Missing coordinates fall back to 0.0, so the marker lands at
                            // latitude 0, longitude 0.
                            val markerPerth =
                                LatLng(hotel?.address?.latitude?: 0.0, hotel?.address?.longitude?: 0.0)
                            it.addMarker(MarkerOptions().apply {
                                position(markerPerth)
                                icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin))
                                title(hotel?.address?.name)
                            })
                            // Zoom 15 frames a few streets around the marker.
                            it.moveCamera(CameraUpdateFactory.newLatLngZoom(markerPerth, 15f))

                            binding?.avatarView?.setOnTouchListener(ScrollTouchListener(this@HotelFragment))
                        }
                }
            })
        } else {
            mapFragment?.view?.visibility = View.GONE

            binding?.imageView?.visibility = View.VISIBLE
            ImageLoader.loadImageNoFade(binding?.imageView, hotel?.photo,0,false, false)

            // A single state set carries the user's accent colour, or black when no settings
            // exist.
            binding?.fab?.backgroundTintList = ColorStateList(arrayOf(intArrayOf(0)), intArrayOf(userSettings?.accentColor ?: Color.BLACK))
            binding?.fab?.setOnClickListener {
                val i = Intent(Intent.ACTION_VIEW)
                // With coordinates 52.2 and 21.0 and name Hotel, this yields
                // geo:52.2,21.0?q=Hotel.
                val gmmIntentUri = Uri.parse("geo:${hotel?.address?.latitude},${hotel?.address?.longitude}?q=${hotel?.address?.name}")

                i.data = gmmIntentUri
                // When no installed app handles geo URIs the tap does nothing, so startActivity
                // cannot fail for lack of a handler.
                if (i.resolveActivity(requireActivity().packageManager) != null) {
                    startActivity(i)
                }
            }

            // The button appears only if neither coordinate is exactly 0.0; (52.2, 0.0) keeps it
            // hidden.
            if (hotel?.address?.latitude != 0.0 && hotel?.address?.longitude != 0.0)
                binding?.fab?.show()
        }
        binding?.subtitleView?.let {
            if (AppUtils.hasText(hotel?.description))
                it.text = hotel?.description?.let { text -> AppUtils.toSpannable(text) }
            else
                it.visibility = View.GONE
        }
        binding?.footerText?.let {
            if (AppUtils.hasText(hotel?.specialOffer)) {
                it.visibility = View.VISIBLE
                it.text = hotel?.specialOffer
            }
            else
                it.visibility = View.GONE
        }

        hotel?.address?.let { address ->
            binding?.titleView?.text = address.description()
            binding?.footerButton?.text = address.link
            binding?.primaryButton?.text = address.email
            binding?.secondaryButton?.text = address.phone
            if (AppUtils.hasText(address.link))
                // Codes 0, 1 and 2 match the link, email and phone branches in
                // HotelActionListener.
                binding?.footerButton?.setOnClickListener(HotelActionListener(0, address, this))
            else binding?.footerButton?.visibility = View.GONE
            if (AppUtils.hasText(address.email))
                binding?.primaryButton?.setOnClickListener(HotelActionListener(1, address, this))
            else  binding?.primaryButton?.visibility = View.GONE
            if (AppUtils.hasText(address.phone))
                binding?.secondaryButton?.setOnClickListener(HotelActionListener(2, address, this))
            else binding?.secondaryButton?.visibility = View.GONE
        }
    }

    companion object {

    }
}
