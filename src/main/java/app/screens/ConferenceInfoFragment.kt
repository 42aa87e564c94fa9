/*
 * Shows one conference's details on a scrolling screen: title, date range, main address,
 * description, social buttons, website button, logo and a map with one coloured pin per address.
 * onCreateView builds the binding by hand, and onViewCreated wires the touch, map and refresh
 * handlers. It then binds the locally stored conference and starts a refresh. A refresh runs two
 * syncs in a row through fetchInfoCallback and requestConferenceInfo, and the second hands its
 * result to MarkersCallback. updateMap needs both the conference field and the GoogleMap delivered
 * by getMapAsync, and it does nothing until both are set. The tint paint, overlay paint and
 * markers list are shared state between the fragment and updateMap.
 */
package app.screens

import android.annotation.SuppressLint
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
import android.os.Bundle
import android.os.RemoteException
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.core.widget.NestedScrollView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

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
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Objects

import org.json.JSONObject

import app.base.BaseFragment
import app.conference.ApiClient
import app.conference.ConferenceDatabase
import app.conference.ConferenceSync
import app.conference.ImageLoader
import app.conference.ImageLoader.loadImageNoFade
import app.model.Address
import app.model.ConferenceInfo
import app.network.auth.ResultCallback
import app.network.auth.UserApi
import app.ui.binding.ScrollFormBinding2
import app.utils.AppUtils
import app.utils.tintButton
import app.utils.fromHtml
import app.utils.hasText
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.MapsActivity

/**
 * Holds the map fragment, the conference being shown, the paints used to draw pins and the markers
 * currently on the map; binding is the ScrollFormBinding2 built in onCreateView.
 */
class ConferenceInfoFragment : BaseFragment<ScrollFormBinding2>() {
    /**
     * Looked up from the child fragment manager in onViewCreated. bindConference only toggles its
     * view's visibility, so it stays null-safe if the layout has no map fragment.
     */
    private var mapFragment : SupportMapFragment? = null
    /**
     * Set in onViewCreated from ConferenceDatabase. The map button reads its addresses, and
     * updateMap reads it to place pins; while it is null, updateMap returns without drawing.
     */
    var conference: ConferenceInfo? = null
    /**
     * Paint with an SRC_IN colour filter, so every opaque pixel of the pin base is drawn in one
     * colour. updateMap swaps its filter per address before overlayBitmaps uses it, so it only
     * holds the colour of the most recent address.
     */
    private var tintPaint : Paint?= null
    /**
     * Paint with a black SRC_IN filter that turns a pin's icon into a solid black shape when it is
     * drawn onto the pin.
     */
    private var overlayPaint : Paint?= null
    /**
     * Stays null until onMapReady runs. Until then updateMap returns early and no pins are drawn.
     */
    private var googleMap : GoogleMap? = null
    /**
     * Markers added by updateMap. Each call removes the listed markers from the map before adding
     * new ones.
     */
    val markers : ArrayList<Marker> = ArrayList()

    /**
     * Inflates the layout and creates the binding; the result of binding!! is returned, so binding
     * is set by the time onViewCreated runs.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_conference_info, container, false)

        // Each required view is looked up by ID. A missing one throws at once, and the message
        // names the resource, instead of failing later on a null view.
        val buttonConfLink = v.findViewById<MaterialButton>(R.id.buttonConfLink)
            ?: throw NullPointerException("Missing required view with ID: " + v.resources.getResourceName(R.id.buttonConfLink))
        val buttonConfMap = v.findViewById<FloatingActionButton>(R.id.buttonConfMap)
            ?: throw NullPointerException("Missing required view with ID: " + v.resources.getResourceName(R.id.buttonConfMap))
        val imageButtonMainEmail = v.findViewById<AppCompatImageButton>(R.id.imageButtonMainEmail)
            ?: throw NullPointerException("Missing required view with ID: " + v.resources.getResourceName(R.id.imageButtonMainEmail))
        val imageButtonMainFacebook = v.findViewById<AppCompatImageButton>(R.id.imageButtonMainFacebook)
            ?: throw NullPointerException("Missing required view with ID: " + v.resources.getResourceName(R.id.imageButtonMainFacebook))
        val imageButtonMainInstagram = v.findViewById<AppCompatImageButton>(R.id.imageButtonMainInstagram)
            ?: throw NullPointerException("Missing required view with ID: " + v.resources.getResourceName(R.id.imageButtonMainInstagram))
        val imageButtonMainLinkedIn = v.findViewById<AppCompatImageButton>(R.id.imageButtonMainLinkedIn)
            ?: throw NullPointerException("Missing required view with ID: " + v.resources.getResourceName(R.id.imageButtonMainLinkedIn))
        val imageButtonMainTwitter = v.findViewById<AppCompatImageButton>(R.id.imageButtonMainTwitter)
            ?: throw NullPointerException("Missing required view with ID: " + v.resources.getResourceName(R.id.imageButtonMainTwitter))
        val imageButtonMainYoutube = v.findViewById<AppCompatImageButton>(R.id.imageButtonMainYoutube)
            ?: throw NullPointerException("Missing required view with ID: " + v.resources.getResourceName(R.id.imageButtonMainYoutube))
        val imageViewConfLogo = v.findViewById<ImageView>(R.id.imageViewConfLogo)
            ?: throw NullPointerException("Missing required view with ID: " + v.resources.getResourceName(R.id.imageViewConfLogo))
        val linearSocial = v.findViewById<LinearLayout>(R.id.linearSocial)
            ?: throw NullPointerException("Missing required view with ID: " + v.resources.getResourceName(R.id.linearSocial))
        val scrollView = v.findViewById<NestedScrollView>(R.id.scrollView)
            ?: throw NullPointerException("Missing required view with ID: " + v.resources.getResourceName(R.id.scrollView))
        val secondPlaceLinear = v.findViewById<LinearLayout>(R.id.secondPlaceLinear)
            ?: throw NullPointerException("Missing required view with ID: " + v.resources.getResourceName(R.id.secondPlaceLinear))
        val swipeRefreshLayoutInfo = v.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutInfo)
            ?: throw NullPointerException("Missing required view with ID: " + v.resources.getResourceName(R.id.swipeRefreshLayoutInfo))
        val textViewConfAddress = v.findViewById<TextView>(R.id.textViewConfAddress)
            ?: throw NullPointerException("Missing required view with ID: " + v.resources.getResourceName(R.id.textViewConfAddress))
        val textViewConfAddress2 = v.findViewById<TextView>(R.id.textViewConfAddress2)
            ?: throw NullPointerException("Missing required view with ID: " + v.resources.getResourceName(R.id.textViewConfAddress2))
        val textViewConfAddressSecond = v.findViewById<TextView>(R.id.textViewConfAddressSecond)
            ?: throw NullPointerException("Missing required view with ID: " + v.resources.getResourceName(R.id.textViewConfAddressSecond))
        val textViewConfDate = v.findViewById<TextView>(R.id.textViewConfDate)
            ?: throw NullPointerException("Missing required view with ID: " + v.resources.getResourceName(R.id.textViewConfDate))
        val textViewConfDateSecond = v.findViewById<TextView>(R.id.textViewConfDateSecond)
            ?: throw NullPointerException("Missing required view with ID: " + v.resources.getResourceName(R.id.textViewConfDateSecond))
        val textViewConfText = v.findViewById<TextView>(R.id.textViewConfText)
            ?: throw NullPointerException("Missing required view with ID: " + v.resources.getResourceName(R.id.textViewConfText))
        val textViewConfTitle = v.findViewById<TextView>(R.id.textViewConfTitle)
            ?: throw NullPointerException("Missing required view with ID: " + v.resources.getResourceName(R.id.textViewConfTitle))
        val transparentImage = v.findViewById<ImageView>(R.id.transparentImage)
            ?: throw NullPointerException("Missing required view with ID: " + v.resources.getResourceName(R.id.transparentImage))
        // The constructor arguments are positional, so their order must match ScrollFormBinding2's
        // parameters. The root cast fails if the layout's top element is not a FrameLayout.
        binding = ScrollFormBinding2(
            v as FrameLayout,
            buttonConfLink,
            buttonConfMap,
            imageButtonMainEmail,
            imageButtonMainFacebook,
            imageButtonMainInstagram,
            imageButtonMainLinkedIn,
            imageButtonMainTwitter,
            imageButtonMainYoutube,
            imageViewConfLogo,
            linearSocial,
            scrollView,
            secondPlaceLinear,
            swipeRefreshLayoutInfo,
            textViewConfAddress,
            textViewConfAddress2,
            textViewConfAddressSecond,
            textViewConfDate,
            textViewConfDateSecond,
            textViewConfText,
            textViewConfTitle,
            transparentImage
        )
        // Returns the root passed to the binding, the same view that was inflated above.
        return binding!!.root
    }

    /**
     * Fills every widget from one ConferenceInfo. It sets visibility explicitly both ways, so
     * calling it again with new data resets what an earlier call hid or showed.
     */
    @SuppressLint("DefaultLocale")
    fun bindConference(c:ConferenceInfo?) {
        // A detached fragment is skipped, because the address step and the link step below need a
        // host activity context.
        if (activity == null) {
            return
        }
        // A null conference hides the whole fragment view instead of showing empty fields; a later
        // non-null call makes it visible again.
        if (c == null) {
            this.view?.let {v->
                v.visibility = View.GONE
            }
            return
        }
        this.view?.let { v->
            v.visibility = View.VISIBLE
        }
        // Input dates are parsed as year-month-day strings. A parse failure leaves the formatted
        // end date empty and only prints the stack trace.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        var conferenceDate = ""
        try {
            conferenceDate = SimpleDateFormat("dd MMMM yyyy", Locale.getDefault()).format(
                simpleDateFormat.parse(c.endDate ?: "")!!)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        binding?.let { b ->
            b.textViewConfTitle?.let {
                // Trims any leading or trailing character whose code is at most a space, so
                // control characters go as well as blanks.
                it.text = c.name.trim { ch -> ch <= ' ' }
            }
        }

        // Three cases decide the date line. When the start and end differ, substring(5, 7)
        // compares the month digits of the year-month-day strings. Different months show the start
        // as day and month name, then the full end date. The same month shows only the start's day
        // digits before the full end date. Equal dates or a missing end show just the end date.
        if (c.startDate != c.endDate && !c.endDate.isNullOrEmpty()) {
            if(c.startDate.substring(5, 7) != c.endDate.substring(5, 7)) {
                var dateTo = ""
                try {
                    // dateTo holds the start date formatted without a year, since the year shows
                    // once, at the end.
                    dateTo = SimpleDateFormat("dd MMMM", Locale.getDefault()).format(
                        simpleDateFormat.parse(c.startDate)!!)
                } catch (e: ParseException) {
                    e.printStackTrace()
                }

                binding?.let { b ->
                    b.textViewConfDate?.let {
                        it.text = String.format("%s - %s", dateTo, conferenceDate)
                    }
                }
            } else {
                binding?.let { b ->
                    b.textViewConfDate?.let {
                        // substring(8, 10) takes the two day digits of the start date; a start
                        // string shorter than ten characters throws here.
                        it.text = String.format("%s - %s", c.startDate.substring(8, 10), conferenceDate)
                    }
                }
            }
        } else {
            binding?.let { b ->
                b.textViewConfDate?.let {
                    it.text = conferenceDate
                }
            }
        }

        // With at least one address, the map, its touch overlay, the map button and the address
        // text are shown; with none, all of them are hidden.
        if (c.addresses.size > 0) {
            mapFragment?.let {f->
                f.view?.visibility = View.VISIBLE
            }
            binding?.let { b ->
                b.transparentImage?.visibility = View.VISIBLE
                b.buttonConfMap?.visibility = View.VISIBLE
                b.textViewConfAddress?.visibility = View.VISIBLE
            }

            // the main address, or the only one
            for (i in 0 until c.addresses.size) {
                // The first address marked main wins. A lone address is used even when it is not
                // marked main. With several addresses and none marked main, the address text is
                // left as it was.
                if (c.addresses[i].isMain == 1 || c.addresses.size == 1) {
                    val selectedAddress : Address = c.addresses[i]
                    if (!selectedAddress.name.isNullOrEmpty()) {
                        binding?.let { b ->
                            b.textViewConfAddress?.text = selectedAddress.name
                        }
                    }
                    // The one-line address is preferred. Otherwise the address's description is
                    // shown, and the second line is made visible only if that description has
                    // text.
                    if (!selectedAddress.oneLineAddress.isNullOrEmpty()) {
                        binding?.let { b ->
                            b.textViewConfAddress2?.text = selectedAddress.oneLineAddress
                        }
                        binding?.let { b ->
                            b.textViewConfAddress2?.visibility = View.VISIBLE
                        }
                    } else {
                        binding?.let { b ->
                            b.textViewConfAddress2?.text = selectedAddress.description()
                        }
                        if (selectedAddress.description().hasText()) {
                            binding?.let { b ->
                                b.textViewConfAddress2?.visibility = View.VISIBLE
                            }
                        }
                    }
                    break
                }
            }
        } else {
            mapFragment?.let {f->
                f.view?.visibility = View.GONE
            }
            binding?.let { b ->
                b.transparentImage?.visibility = View.GONE
            }
            binding?.let { b ->
                b.buttonConfMap?.visibility = View.GONE
            }
            binding?.let { b ->
                b.textViewConfAddress?.visibility = View.GONE
            }
            binding?.let { b ->
                b.textViewConfAddress2?.visibility = View.GONE
            }
        }

        // The HTML description is applied after a 100 ms delay. The lambda reads binding again
        // when it runs, so a binding cleared in the meantime is skipped.
        binding?.let { b ->
            b.textViewConfText?.let {
                it.postDelayed({
                    binding?.let { b ->
                        b.textViewConfText?.let { tv->
                            tv.text = c.descriptionText.fromHtml()
                        }
                    }
                }, 100)
            }
        }

        binding?.let { b ->
            b.textViewConfText?.movementMethod = LinkMovementMethod.getInstance()
        }

        binding?.let { b ->
            b.textViewConfText?.isClickable = true
        }

        // All six social buttons and their row are first made visible, then each empty or null
        // link hides its button and adds one to countHidden.
        var countHidden = 0
        binding?.let { b ->
            b.imageButtonMainFacebook?.visibility = View.VISIBLE
            b.imageButtonMainTwitter?.visibility = View.VISIBLE
            b.imageButtonMainEmail?.visibility = View.VISIBLE
            b.imageButtonMainLinkedIn?.visibility = View.VISIBLE
            b.imageButtonMainInstagram?.visibility = View.VISIBLE
            b.imageButtonMainYoutube?.visibility = View.VISIBLE
            b.linearSocial?.visibility = View.VISIBLE
        }
        if (c.socialFacebook.isNullOrEmpty()) {
            countHidden++
            binding?.let { b ->
                b.imageButtonMainFacebook?.visibility = View.GONE
            }
        }
        if (c.socialTwitter.isNullOrEmpty()) {
            countHidden++
            binding?.let { b ->
                b.imageButtonMainTwitter?.visibility = View.GONE
            }
        }
        if (c.socialEmail.isNullOrEmpty()) {
            countHidden++
            binding?.let { b ->
                b.imageButtonMainEmail?.visibility = View.GONE
            }
        }
        if (c.socialLinkedIn.isNullOrEmpty()) {
            countHidden++
            binding?.let { b ->
                b.imageButtonMainLinkedIn?.visibility = View.GONE
            }
        }
        if (c.socialInstagram.isNullOrEmpty()) {
            countHidden++
            binding?.let { b ->
                b.imageButtonMainInstagram?.visibility = View.GONE
            }
        }
        if (c.socialYouTube.isNullOrEmpty()) {
            countHidden++
            binding?.let { b ->
                b.imageButtonMainYoutube?.visibility = View.GONE
            }
        }
        // Only when all six links are missing is the whole social row hidden, so no empty row
        // takes space.
        if (countHidden == 6) {
            binding?.let { b ->
                b.linearSocial?.visibility = View.GONE
            }
        }
        // The first argument picks the network for ActionClickListener: Facebook 0, Twitter 1,
        // LinkedIn 2, Instagram 3, YouTube 4. Email uses its own listener, with no index and no
        // conference.
        binding?.let { b ->
            b.imageButtonMainFacebook?.setOnClickListener(ActionClickListener(0, this, c))
        }
        binding?.let { b ->
            b.imageButtonMainTwitter?.setOnClickListener(ActionClickListener(1, this, c))
        }
        binding?.let { b ->
            b.imageButtonMainEmail?.setOnClickListener(ContactEmailClickListener(this))
        }
        binding?.let { b ->
            b.imageButtonMainLinkedIn?.setOnClickListener(ActionClickListener(2, this, c))
        }
        binding?.let { b ->
            b.imageButtonMainInstagram?.setOnClickListener(ActionClickListener(3, this, c))
        }
        binding?.let { b ->
            b.imageButtonMainYoutube?.setOnClickListener(ActionClickListener(4, this, c))
        }

        // The website button shows only the host part of the link and hides itself when the
        // conference has no link.
        if (!c.link.isNullOrEmpty()) {
            // Strips the https or http prefix; a link written with any other scheme keeps it in
            // the label.
            var displayLink = c.link.replace("https://", "").replace("http://", "")
            val index = displayLink.indexOf("/")
            displayLink = displayLink.substring(0, if (index > 0) index else displayLink.length)

            binding?.let { b ->
                b.buttonConfLink?.text = displayLink
            }

            binding?.let {b ->
                b.buttonConfLink?.setOnClickListener(ColorClickListener(this, c))
            }
            binding?.let {b ->
                b.buttonConfLink?.visibility = View.VISIBLE
            }
        } else {
            binding?.let {b ->
                b.buttonConfLink?.visibility = View.GONE
            }
        }

        // A logo photo hides the map fragment's view even when addresses were shown above. This
        // step runs after the address step, so the photo wins.
        if (!c.photo.isNullOrEmpty()) {
            mapFragment?.let {f->
                f.view?.visibility = View.GONE
            }
            binding?.let { b ->
                b.imageViewConfLogo?.let {
                    it.visibility = View.VISIBLE
                    with(ImageLoader) {
                        it.loadImageNoFade(c.photo)
                    }
                }
            }
        } else {
            binding?.let { b ->
                b.imageViewConfLogo?.visibility = View.GONE
            }
        }
    }

    /**
     * Returns a new bitmap with the same size and config as bitmap. The base is drawn through
     * tintPaint, so it takes the current tint colour. The overlay is then drawn at the top-left
     * corner without a paint, so it keeps its own colours. A null overlay gives just the tinted
     * base.
     */
    fun overlayBitmaps(bitmap: Bitmap, overlay: Bitmap?) : Bitmap {
        val bmOverlay = Bitmap.createBitmap(bitmap.width, bitmap.height, bitmap.config)

        val canvas = Canvas(bmOverlay)
        // An identity Matrix draws the base at its own size and position; if tintPaint is still
        // null, the base is drawn untinted.
        canvas.drawBitmap(bitmap, Matrix(), tintPaint)
        overlay?.let { v->
            canvas.drawBitmap(v, 0f, 0f, null)
        }

        return bmOverlay
    }

    /**
     * Chains the two syncs: whether the hotel sync succeeds or fails, the conference sync runs
     * next, unless the fragment has detached meanwhile.
     */
    private var fetchInfoCallback : ResultCallback<JSONObject> = object : ResultCallback<JSONObject> {

        // The response is not read; it only clears pendingTask and triggers the next request.
        override fun onSuccess(response: JSONObject?) {
            pendingTask = null
            if (activity != null) {
                requestConferenceInfo()
            }
        }

        // An error does not stop the refresh. It clears pendingTask and still goes on to the
        // conference sync.
        override fun onError(error: ApiClient.ApiResponse) {
            pendingTask = null
            if (activity != null) {
                requestConferenceInfo()
            }
        }
    }

    /**
     * Called on start and on pull-to-refresh. It shows the refresh spinner and starts the hotel
     * sync for the user's groups. The result comes back through fetchInfoCallback, which then
     * calls requestConferenceInfo.
     */
    fun refreshInfo() {
        if (activity == null) {
            return
        }
        binding?.let { b ->
            b.refreshLayout?.let {
                it.isRefreshing = true
            }
        }
        // Keeps the returned task in pendingTask, which the callback clears when it is done.
        pendingTask = ConferenceSync(activity).syncHotels(UserApi.getGroupsArray(), fetchInfoCallback)
    }

    /**
     * Starts the conference sync, stores it in pendingRequest and passes this fragment to
     * MarkersCallback. Skipped when detached.
     */
    private fun requestConferenceInfo() {
        if (activity != null) {
            pendingRequest = ConferenceSync(activity).syncConference(MarkersCallback(this))
        }
    }

    companion object {
        /**
         * Rebuilds every pin from the conference's addresses and moves the camera. It is static
         * and takes the fragment, so callbacks that hold the fragment can call it. It needs both
         * conference and googleMap to be set.
         */
        fun updateMap(v:ConferenceInfoFragment) {
            val c = v.conference
            val googleMap = v.googleMap
            if (c == null || googleMap == null)
                return

            // Removes the previous call's markers from the map before new ones are added.
            for (i in 0 until v.markers.size) {
                v.markers[i].remove()
            }

            // A null address list counts as zero, which skips all pin and camera work.
            val addressCnt = c.addresses?.size ?: 0

            if(addressCnt > 0) {
                // Latitude starts at plus and minus infinity so the first point sets both edges.
                // Longitude starts as NaN to mark that nothing has been included yet.
                var minLat: Double = Double.POSITIVE_INFINITY
                var minLng: Double = Double.NaN
                var maxLat: Double = Double.NEGATIVE_INFINITY
                var maxLng: Double = Double.NaN


                val addressCount = c.addresses?.size ?: 0
                for (i in 0 until addressCount) {
                    val address = c.addresses!![i]
                    if (!address.pinColor.isNullOrEmpty()) {
                        v.tintPaint?.colorFilter = PorterDuffColorFilter(Color.parseColor(address.pinColor), PorterDuff.Mode.SRC_IN)
                    } else {
                        // An address without a colour gets the accent set in onViewCreated.
                        v.tintPaint?.colorFilter = PorterDuffColorFilter(MKApp.instance!!.appConfig?.accentColor
                            ?: ContextCompat.getColor(MKApp.instance!!, R.color.accent2), PorterDuff.Mode.SRC_IN)
                    }

                    // Address icons are looked up as drawable resources by name, with hyphens
                    // replaced by underscores. An unknown name returns 0, which gives a plain pin.
                    var resId = 0
                    if (!address.icon.isNullOrEmpty()) {
                        resId = v.resources.getIdentifier(address.icon.replace("-", "_"), "drawable", v.activity?.packageName)
                    }

                    // Both pin bitmaps are decoded again for every address.
                    val mapPinBase = BitmapFactory.decodeResource(v.resources, R.drawable.map_pin_base)
                    val mapPinCircle = BitmapFactory.decodeResource(v.resources, R.drawable.map_pin_circle)

                    // With an icon, the tinted base plus the untinted circle form the pin, and the
                    // icon is drawn on top in black. Without one, the pin is just the tinted base
                    // with no circle.
                    val bitmap : Bitmap = if (resId > 0) {
                        val rugbyOverlay = v.overlayBitmaps(mapPinBase, mapPinCircle)
                        val bmOverlay = ContextCompat.getDrawable(v.requireContext(), resId)!!.toBitmap()
                        // The icon box is set in a 108-unit layout of the pin's width. For a
                        // 216-pixel-wide pin, scope is 2 and the icon fills the square from (60,
                        // 66) to (160, 166).
                        val scope = rugbyOverlay.width / 108f

                        val markerBitmap = Bitmap.createBitmap(rugbyOverlay.width, rugbyOverlay.height, rugbyOverlay.config)
                        val canvas = Canvas(markerBitmap)
                        canvas.drawBitmap(rugbyOverlay, Matrix(), null)
                        // The whole icon is scaled into the 50-by-50-unit target square, whatever
                        // its own size.
                        canvas.drawBitmap(
                            bmOverlay,
                            Rect(0, 0, bmOverlay.width, bmOverlay.height),
                            Rect((30 * scope).toInt(), (33 * scope).toInt(), (80 * scope).toInt(), (83 * scope).toInt()),
                            v.overlayPaint
                        )
                        markerBitmap
                    } else {
                        val rugbyOverlay = v.overlayBitmaps(mapPinBase, null)
                        rugbyOverlay
                    }

                    val latLng = LatLng(address.latitude, address.longitude)

                    // Latitude needs no wrap-around handling, so a plain min and max are kept.
                    minLat = minOf(minLat, latLng.latitude)
                    maxLat = maxOf(maxLat, latLng.latitude)

                    val lng = latLng.longitude

                    // widen the longitude range towards the nearer side, wrapping around 180°
                    if (minLng.isNaN()) {
                        minLng = lng
                        maxLng = lng
                    } else if (!(if (minLng <= maxLng) minLng <= lng && lng <= maxLng else minLng <= lng || lng <= maxLng)) {
                        // Extends whichever edge needs the shorter move eastward or westward. For
                        // example, with the range 170 to 175 and a point at -178, the west gap is
                        // 348 and the east gap is 7, so maxLng becomes -178 and the range crosses
                        // 180°.
                        if ((minLng - lng + 360.0) % 360.0 < (lng - maxLng + 360.0) % 360.0) {
                            minLng = lng
                        } else {
                            maxLng = lng
                        }
                    }
                    // If adding the custom bitmap marker throws, the same marker is added with the
                    // bundled ic_pin image. Either way, the address is stored as the marker's tag.
                    try {

                        val marker = googleMap?.addMarker(
                            MarkerOptions().apply {
                                position(latLng)
                                icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                                title(address.name)
                            }
                        )
                        marker?.setTag(address)
                        v.markers.add(marker!!)
                    } catch (e: Exception) {
                        val marker = googleMap?.addMarker(
                            MarkerOptions().apply {
                                position(latLng)
                                icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin))
                                title(address.name)
                            }
                        )
                        marker?.setTag(address)
                        v.markers.add(marker!!)
                    }
                    // The camera step runs inside the loop for every address, so the last address
                    // processed sets the final view. A main or lone address zooms to level 15 on
                    // its own point; any other address fits the bounds gathered so far.
                    if(address.isMain == 1 || c.addresses?.size == 1) {
                        googleMap?.let { map ->
                            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f))
                        }

                    } else {
                        try {
                            // After the first address, minLng is never NaN again. If it were, this
                            // throws and the camera falls back to a zoom on the point.
                            Preconditions.checkState(!minLng.isNaN(), "no included points")

                            // The southwest and northeast corners come from the running range. A
                            // minLng greater than maxLng yields bounds that cross 180°.
                            val bounds = LatLngBounds(LatLng(minLat, minLng), LatLng(maxLat, maxLng))

                            // The padding is 80 dp, converted to pixels before it is passed to the
                            // camera update.
                            var padding = 80
                            padding = AppUtils.dpToPx(padding)

                            // Any exception while building or animating the bounds update,
                            // including a map that has not been laid out yet, is caught below and
                            // replaced by a zoom on the current point.
                            val b = try {
                                CameraUpdateFactory.newLatLngBounds(bounds, padding)
                            } catch (e: RemoteException) {
                                throw RuntimeRemoteException(e)
                            }
                            Objects.requireNonNull(b, "null reference")
                            googleMap?.let { map ->
                                try {
                                    map.animateCamera(b)
                                } catch (e: RemoteException) {
                                    throw RuntimeRemoteException(e)
                                }
                            }
                        } catch (e: Exception) {
                            googleMap?.let { map ->
                                map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f))
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Wires the map overlay, the map callback and the buttons, creates the pin paints, binds the
     * stored conference, and finally starts a refresh.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Returns null if the layout has no map fragment, and then the map callback below is never
        // set.
        mapFragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?
        binding?.let { b ->
            b.transparentImage?.setOnTouchListener(object : View.OnTouchListener {
                // The transparent image lies over the map. While a finger is down or moving, the
                // scroll view is told not to intercept, so drags move the map instead of the page.
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    when (event.action) {
                        // Returning false for down and move leaves these events unconsumed by the
                        // overlay.
                        MotionEvent.ACTION_DOWN -> {
                            binding?.let { b ->
                                b.scrollView?.requestDisallowInterceptTouchEvent(true)
                            }
                            return false
                        }
                        MotionEvent.ACTION_MOVE -> {
                            binding?.let { b ->
                                b.scrollView?.requestDisallowInterceptTouchEvent(true)
                            }
                            return false
                        }
                        // On release, the scroll view may intercept again, and the event is
                        // consumed; any other action is consumed without changing interception.
                        MotionEvent.ACTION_UP -> {
                            binding?.let { b ->
                                b.scrollView?.requestDisallowInterceptTouchEvent(false)
                            }
                            return true
                        }
                        else -> {
                            return true
                        }
                    }
                }
            })
        }
        // The map arrives through this callback. Until then googleMap stays null, and updateMap
        // called from elsewhere does nothing.
        this.mapFragment?.getMapAsync(object : OnMapReadyCallback {

            override fun onMapReady(googleMap: GoogleMap) {
                // Stored on the fragment so later updateMap calls, such as those after a sync, can
                // redraw the pins.
                this@ConferenceInfoFragment.googleMap = googleMap

                try{
                    // Turns off the my-location layer. Any RemoteException is rethrown as the maps
                    // library's unchecked RuntimeRemoteException.
                    googleMap.setMyLocationEnabled(false)
                } catch (e: RemoteException) {
                    throw RuntimeRemoteException(e)
                }
                updateMap(this@ConferenceInfoFragment)
            }
        })

        // Shows the map button and tints it with the configured accent colour, or with accent2
        // when the config gives none.
        binding?.let {
            b -> b.buttonConfMap?.show()
        }
        binding?.let {
            b ->  b.buttonConfMap?.tintButton(MKApp.instance!!.appConfig?.accentColor
        ?: ContextCompat.getColor(MKApp.instance!!, R.color.accent2))
        }
        // Opens the map screen with the conference's addresses as the extra named addresses; no
        // extra is added while conference is null. The new screen slides up from the bottom.
        binding?.let {
            b ->  b.buttonConfMap?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (activity != null) {
                        // Checked against null just above. The code rereads activity after the
                        // check.
                        val intent = Intent(activity!!, MapsActivity::class.java)
                        conference?.let {
                            intent.putExtra("addresses", it.addresses)
                        }
                        startActivity(intent, null)
                        activity?.overridePendingTransition(R.anim.slide_in_bottom, R.anim.empty)
                    }
                }
            })
        }
        // Pins without their own colour fall back to this accent filter, and updateMap replaces
        // the filter per address.
        tintPaint = Paint()
        tintPaint?.colorFilter = PorterDuffColorFilter(MKApp.instance!!.appConfig?.accentColor
            ?: ContextCompat.getColor(MKApp.instance!!, R.color.accent2), PorterDuff.Mode.SRC_IN)
        // A black SRC_IN filter turns every opaque pixel of a drawn icon black.
        overlayPaint = Paint()
        overlayPaint?.colorFilter = PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN)
        // Shows whatever conference is stored locally before the network refresh below finishes.
        conference = ConferenceDatabase.getConference()
        bindConference(conference)
        binding?.let {
            // A pull-to-refresh runs the same two-step sync as the start of the screen.
            b -> b.refreshLayout?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    refreshInfo()
                }
            })
        }

        // Always syncs once when the view is created, so the stored data shown above is followed
        // by fresh data.
        refreshInfo()
    }
}
