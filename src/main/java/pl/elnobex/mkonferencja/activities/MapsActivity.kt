/*
 * Builds a map screen from the addresses passed in the intent plus every hotel that has an
 * address, and draws each one as a tinted pin bitmap. onCreate gathers the addresses and prepares
 * two paints. onMapReady draws one marker per address, tags it with its Address and then fits the
 * camera. Tapping a marker fills the card and slides it in, tapping the map slides it away, and
 * tapping the card hands the selected address to an external geo viewer. The shared tintPaint
 * filter is reset for each pin before composeBitmaps reads it.
 */
package pl.elnobex.mkonferencja.activities

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.RemoteException
import android.text.TextUtils

import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.RuntimeRemoteException

import app.base.BaseActivity
import app.conference.ConferenceRepository
import app.model.Address
import app.ui.binding.ToolbarCardBinding
import app.ui.callbacks.MapCardHider

import androidx.core.graphics.drawable.toBitmap
import app.utils.AppUtils.dpToPx
import app.utils.AppUtils.hasText
import app.utils.animateY

import java.util.Objects

import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp

/**
 * Shows the passed addresses together with the hotels as markers on a map.
 */
class MapsActivity : BaseActivity(), OnMapReadyCallback {

    lateinit var binding: ToolbarCardBinding
    /**
     * Holds the intent extra plus the hotel copies; it is complete before getMapAsync is called,
     * so onMapReady sees every entry.
     */
    private var addresses: ArrayList<Address>? = null
    /**
     * Address of the last tapped marker; while it is still null, clicks on the card do nothing.
     */
    private var selectedAddress: Address? = null
    /**
     * Its colour filter is overwritten for each pin in onMapReady and read by composeBitmaps.
     */
    private var tintPaint: Paint? = null
    private var iconPaint: Paint? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ToolbarCardBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Null when the extra is missing or is not an ArrayList; then the hotel copies below are
        // dropped and no markers are drawn.
        addresses = intent.getSerializableExtra("addresses") as? ArrayList<Address>

        // Each hotel's own address is renamed and given the lodging icon before it is cloned, so
        // hotel markers and cards show the hotel name.
        MKApp.instance!!.database.loadHotels().forEach { hotel ->
            hotel.address?.let {
                it.name = hotel.name
                it.icon = "lodging"
                // For this one conference GUID the icon is cleared, so hotel markers get the plain
                // pin without a circle, and the card shows ic_pin.
                if (TextUtils.equals(ConferenceRepository.getCurrentGuid(), "6345")) {
                    hotel.address?.icon = ""
                }
                // Hotel ids are shifted by one million, so hotel 7 gets id 1000007; this is set
                // before cloning, so the copy carries it.
                hotel.address?.id = 1000_000 + hotel.id
                try {
                    (it.clone() as? Address)?.let { copy -> addresses?.add(copy) }
                } catch (e: CloneNotSupportedException) {
                    e.printStackTrace()
                }
            }
        }

        binding.materialToolbar.setBackgroundColor(MKApp.instance!!.appConfig?.primaryColor
                ?: ContextCompat.getColor(MKApp.instance!!, R.color.primary))
        setSupportActionBar(binding.materialToolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close)

        (supportFragmentManager.findFragmentById(R.id.map) as? SupportMapFragment)?.getMapAsync(this)

        binding.mapCardView.setOnClickListener {
            selectedAddress?.let { address ->
                val intent = Intent(Intent.ACTION_VIEW)
                // A latitude of 52.2, a longitude of 21.0 and the name Hotel give
                // geo:52.2,21.0?q=Hotel.
                intent.data = Uri.parse("geo:${address.latitude}"
                        + ",${address.longitude}?q=${address.name}")
                // Nothing starts when no installed app handles the geo URI.
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                }
            }
        }

        tintPaint = Paint()
        // SRC_IN keeps the pin's alpha shape and replaces its colour with the accent colour.
        tintPaint?.colorFilter = PorterDuffColorFilter(MKApp.instance!!.appConfig?.accentColor
                ?: ContextCompat.getColor(MKApp.instance!!, R.color.accent2), PorterDuff.Mode.SRC_IN)
        iconPaint = Paint()
        // Black filter for the icon drawn inside the pin circle.
        iconPaint?.colorFilter = PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN)
    }

    override fun finish() {
        super.finish()
        // Applied after every finish, so the screen always slides out downward.
        overridePendingTransition(R.anim.empty, R.anim.slide_out_bottom)
    }

    /**
     * Adds a marker for every address and moves the camera so that all of them are visible.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        // Returning false below leaves the map's default marker handling in place after the card
        // is filled.
        googleMap.setOnMarkerClickListener(object : GoogleMap.OnMarkerClickListener {
            override fun onMarkerClick(marker: Marker): Boolean {
                val address = marker.tag
                if (address is Address) {
                    selectedAddress = address
                    if (TextUtils.isEmpty(address.icon)) {
                        binding.imageViewMapIcon.setImageResource(R.drawable.ic_pin)
                    } else {
                        // Icon names may contain hyphens but resource names cannot, so local-cafe
                        // is looked up as the drawable local_cafe.
                        binding.imageViewMapIcon.setImageResource(
                                resources.getIdentifier("${address.icon.replace("-", "_")}",
                                        "drawable", packageName))
                    }
                    binding.imageViewMapIcon.background?.colorFilter = PorterDuffColorFilter(MKApp.instance!!.appConfig?.accentColor
                            ?: ContextCompat.getColor(MKApp.instance!!, R.color.accent2), PorterDuff.Mode.SRC_ATOP)
                    if (hasText(address.name)) {
                        // With an empty postal code and city, the text ends in a comma and spaces;
                        // trim leaves a trailing comma that the next step cuts off.
                        var formatted = String.format("<b>%s</b><br/>%s, %s %s", address.name, address.street, address.postalCode, address.city)
                        formatted = formatted.trim()
                        if (formatted.last() == ',') {
                            formatted = formatted.substring(0, formatted.length - 1)
                        }
                        binding.textViewAddress.text = HtmlCompat.fromHtml(formatted, HtmlCompat.FROM_HTML_MODE_LEGACY)
                        // The local number is appended as plain text after the HTML conversion,
                        // following a slash.
                        if (hasText(address.localNumber)) {
                            binding.textViewAddress.append("/" + address.localNumber)
                        }
                    } else {
                        binding.textViewAddress.text = address.description()
                    }
                    // The card is first moved to twice its height above the top, so each tap
                    // replays the slide-in to 64 dp.
                    binding.mapCardView.y = -binding.mapCardView.height * 2f
                    binding.mapCardView.alpha = 1f
                    binding.mapCardView.animateY(dpToPx(64).toFloat(), 500, null, null)
                }
                return false
            }
        })

        googleMap.setOnMapClickListener(object : GoogleMap.OnMapClickListener {
            override fun onMapClick(lng: LatLng) {
                // Slides the card back above the top edge, to the same start position used by the
                // marker tap.
                binding.mapCardView.animateY(-binding.mapCardView.height * 2f, 500, null, MapCardHider(this@MapsActivity))
            }
        })

        var pos: LatLng? = null

        // Latitudes start at the infinities so that the first point sets both; a NaN longitude
        // marks that no point has been included yet.
        var minLat = Double.POSITIVE_INFINITY
        var maxLat = Double.NEGATIVE_INFINITY
        var minLng = Double.NaN
        var maxLng = Double.NaN
        if (!addresses.isNullOrEmpty()) {
            addresses?.forEach { address ->
                if (hasText(address.pinColor)) {
                    // Color.parseColor throws IllegalArgumentException for text it cannot parse.
                    tintPaint?.colorFilter = PorterDuffColorFilter(Color.parseColor(address.pinColor),
                            PorterDuff.Mode.SRC_IN)
                } else {
                    tintPaint?.colorFilter = PorterDuffColorFilter(MKApp.instance!!.appConfig?.accentColor
                            ?: ContextCompat.getColor(MKApp.instance!!, R.color.accent2), PorterDuff.Mode.SRC_IN)
                }
                var drawableId = 0
                if (hasText(address.icon)) {
                    drawableId = resources.getIdentifier(address.icon.replace("-", "_"),
                            "drawable", packageName)
                }
                val base = BitmapFactory.decodeResource(resources, R.drawable.map_pin_base)
                val circle = BitmapFactory.decodeResource(resources, R.drawable.map_pin_circle)
                var finalBitmap: Bitmap? = null
                // getIdentifier gives 0 for an unknown name; only pins whose icon is found get the
                // circle and icon on top of the tinted base.
                if (drawableId > 0) {
                    val bitmap = composeBitmaps(base, circle)
                    val drawable = ContextCompat.getDrawable(this, drawableId)

                    val icon = drawable!!.toBitmap()

                    finalBitmap = Bitmap.createBitmap(bitmap.width, bitmap.height, bitmap.config)
                    val canvas = Canvas(finalBitmap)
                    // The pin art is treated as 108 units wide and the icon fills units 30 to 80
                    // across and 33 to 83 down; a 216 px pin gives dp 2 and a 100 px square at
                    // (60, 66).
                    val dp: Float = bitmap.width / 108.0f
                    canvas.drawBitmap(bitmap, Matrix(), null)
                    val sourceRect = Rect(0, 0, icon.width, icon.height)
                    val destRect = Rect((30 * dp).toInt(), (33 * dp).toInt(), (80 * dp).toInt(), (83 * dp).toInt())
                    canvas.drawBitmap(icon, sourceRect, destRect, iconPaint)
                } else {
                    finalBitmap = composeBitmaps(base, null)
                }
                pos = LatLng(address.latitude, address.longitude)
                minLat = minOf(minLat, pos!!.latitude)
                maxLat = maxOf(maxLat, pos!!.latitude)
                val lng = pos!!.longitude
                // a longitude outside the current span widens it on the nearer side, across ±180° if shorter
                if (minLng.isNaN()) {
                    minLng = lng
                    maxLng = lng
                } else if (!if (minLng <= maxLng) minLng <= lng && lng <= maxLng else minLng <= lng || lng <= maxLng) {
                    // Compares the eastward gap from lng to minLng with the gap from maxLng to
                    // lng; for a span of 170..175 and lng -178 these are 358 and 7, so maxLng
                    // becomes -178.
                    if ((minLng - lng + 360.0) % 360.0 < (lng - maxLng + 360.0) % 360.0) {
                        minLng = lng
                    } else {
                        maxLng = lng
                    }
                }
                val markerOptions = MarkerOptions()
                markerOptions.position(pos!!)
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(finalBitmap))
                val marker = googleMap.addMarker(markerOptions)
                // The tag lets the click listener recover the Address.
                marker?.tag = address
            }

            // A single address is centred at zoom 15, since the bounds of one point have no
            // extent.
            if (addresses?.size == 1) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pos!!, 15f))
            } else {
                // Holds whenever the list was non-empty, because the first address sets minLng.
                Preconditions.checkState(!minLng.isNaN(), "no included points")
                val bounds = LatLngBounds(LatLng(minLat, minLng), LatLng(maxLat, maxLng))
                try {
                    // Passing the screen size lets newLatLngBounds work before the map view has
                    // been laid out.
                    val width = resources.displayMetrics.widthPixels
                    val height = resources.displayMetrics.heightPixels
                    val padding = dpToPx(80) // offset from edges of the map in pixels
                    val cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding)
                    Objects.requireNonNull(cameraUpdate, "null reference")
                    googleMap.animateCamera(cameraUpdate)
                } catch (e: RemoteException) {
                    // Rethrown unchecked as the Maps library's RuntimeRemoteException.
                    throw RuntimeRemoteException(e)
                }
            }
        }
    }

    /**
     * Returns a new bitmap with base's size and config: base drawn through the current tintPaint
     * filter, then circle drawn untinted at the origin when it is given.
     */
    private fun composeBitmaps(base: Bitmap, circle: Bitmap?): Bitmap {
        val bmOverlay = Bitmap.createBitmap(base.width, base.height, base.config)
        val canvas2 = Canvas(bmOverlay)
        canvas2.drawBitmap(base, Matrix(), tintPaint)
        circle?.let { canvas2.drawBitmap(circle, 0f, 0f, null) }
        return bmOverlay
    }

}
