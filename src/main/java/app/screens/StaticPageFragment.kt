/*
 * Shows one static page whose JSON is cached in shared preferences kept per conference. If the
 * cached entry holds several pages and none was selected, the fragment is replaced by a
 * StaticPageListFragment. onViewCreated hides the scroll view, wires its click listeners and
 * colors, and launches PageLoadJob. The static showPage method takes the fragment, chooses a page
 * object and renders it either as a photo-only view or as a title, header photo, HTML text and
 * optional video. Taps on the images or the full-screen button go through openGallery, which
 * starts GalleryDetailActivity with extras from IntentExtrasSetter.
 */
package app.screens

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.ColorUtils
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.base.BaseFragment
import app.conference.ImageLoader
import app.ui.binding.ScrollHeaderBinding
import app.utils.AppUtils
import org.json.JSONArray
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.GalleryDetailActivity

class StaticPageFragment: BaseFragment<ScrollHeaderBinding>() {
    /**
     * Id of the cached entry to read; it is also handed to the list fragment as its sectionId.
     */
    var pageId : Int = 0
    /**
     * Set by showPage from the chosen page's "photo" field.
     */
    var photoUrl: String? = null
    var allPages: JSONArray? = null
    /**
     * Filled only when showPage switches to the page list.
     */
    var pages: JSONArray? = null
    /**
     * A value of 1 hides the page title and is passed on to the list as its pageListType.
     */
    var hideTitle = 0
    var title: String? = null
    /**
     * Used as the container view id that the list fragment replaces.
     */
    var sectionId: Int = 0
    /**
     * -1 means no page is chosen, which sends a multi-page entry to the list.
     */
    var selectedPageId: Int = 0
    var isGroup = false

    companion object {
        /**
         * Fields are set right after construction, before the fragment is attached, so
         * onViewCreated and showPage can read them.
         */
        fun create(sectionId: Int, title: String?, pageId: Int, allPages: JSONArray?, hideTitle: Int, selectedPageId: Int, isGroup: Boolean): StaticPageFragment {
            return StaticPageFragment().apply {
                this.title = title
                this.pageId = pageId
                this.allPages = allPages
                this.hideTitle = hideTitle
                this.sectionId = sectionId
                this.selectedPageId = selectedPageId
                this.isGroup = isGroup
            }
        }

        /**
         * Same result as create; both names are kept for callers.
         */
        fun newInstance(sectionId: Int, title: String?, pageId: Int, allPages: JSONArray?, hideTitle: Int, selectedPageId: Int, isGroup: Boolean) =
            create(sectionId, title, pageId, allPages, hideTitle, selectedPageId, isGroup)

        @JvmStatic
        fun showPage(fragment: StaticPageFragment) {
            // Does nothing once the fragment has no activity.
            if (fragment.activity != null) {
                val activity = fragment.requireActivity()
                // The prefs file is per slug. The key joins an optional "group" prefix, the page
                // id and the language with no separator, so group page 7 in English reads
                // "groupstaticpage_7en".
                val prefs = activity.getSharedPreferences("pages_" + MKApp.instance!!.config.conferenceId, Context.MODE_PRIVATE)
                // The whole cached entry is parsed; its "static_pages" array decides which branch
                // follows.
                val json = JSONObject(prefs.getString((if (fragment.isGroup) "group" else "") + "staticpage_" + fragment.pageId.toString() + MKApp.instance!!.config.language, "")!!)
                val pages = json.optJSONArray("static_pages")
                // Example: three cached pages with selectedPageId -1 open the list; with
                // selectedPageId 9 the page with id 9 is shown instead.
                if (pages != null && pages.length() > 1 && fragment.selectedPageId == -1) {
                    fragment.pages = pages
                    var transaction = fragment.activity?.supportFragmentManager?.beginTransaction()
                    transaction?.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right,
                            R.anim.slide_in_left, R.anim.slide_out_left)
                    // The list takes the same container and gets pageId as its sectionId, so it
                    // knows which entry it came from.
                    transaction?.replace(fragment.sectionId, StaticPageListFragment().apply {
                        this.pages = pages
                        this.pageTitle = fragment.title
                        this.pageListType = fragment.hideTitle
                        this.containerId = fragment.sectionId
                        this.sectionId = fragment.pageId
                    })
                    transaction?.commit()
                } else {
                    // Stays the root object when no page in the array has the selected id; for ids
                    // 4 and 9 with selectedPageId 5, the root object is rendered.
                    var page: JSONObject? = json

                    if (pages != null && pages.length() > 1 && fragment.selectedPageId != -1) {
                        for (i in 0 until pages.length()) {
                            val pageJson = pages.getJSONObject(i)
                            if (pageJson.optInt("id") == fragment.selectedPageId) {
                                page = pageJson
                                break
                            }
                        }
                    } else if (pages != null && pages.length() == 1) {
                        // A single entry is used directly; if it is not a JSON object, page
                        // becomes null and the viewType check below fails, so the text layout is
                        // used.
                        page = pages[0] as? JSONObject
                    } else {
                        // Reached only for a missing or empty array, because more than one page
                        // with no selection already went to the list.
                        page = json.optJSONObject("static_page")
                    }

                    // Reverses the zero-length fade-out from onViewCreated, so the content appears
                    // only once it is filled.
                    AppUtils.fadeIn(fragment.content?.scroll, 500)

                    // viewType 1 hides the title, header and text and shows only the large image.
                    if (page?.optInt("viewType") == 1) { // photo
                        fragment.content?.constraint?.visibility = View.GONE
                        fragment.content?.linearLayout?.visibility = View.GONE
                        fragment.content?.text1?.visibility = View.GONE

                        fragment.content?.image1?.visibility = View.VISIBLE
                        fragment.photoUrl = "photo".let { AppUtils.optString(page, it) }

                        fragment.content?.image1?.let { ImageLoader.loadImageNoFade(it, fragment.photoUrl) }
                        // Only this branch sets a listener on the large image.
                        fragment.content?.image1?.setOnClickListener(OpenGalleryListener(fragment))

                    } else {
                        fragment.content?.constraint?.visibility = View.VISIBLE
                        fragment.content?.linearLayout?.visibility = View.VISIBLE
                        fragment.content?.text1?.visibility = View.VISIBLE
                        fragment.content?.image1?.visibility = View.GONE

                        var pageTitle = "title".let { AppUtils.optString(page, it) }
                        // Example: a fragment title "Agenda" and a page title "Agenda" hide the
                        // second title; a different page title shows it unless hideTitle is 1.
                        if (!TextUtils.equals(pageTitle, fragment.title) && fragment.hideTitle != 1) {
                            fragment.content?.text2?.visibility =(View.VISIBLE)
                        } else {
                            fragment.content?.text2?.visibility =(View.GONE)
                        }
                        fragment.content?.text2?.text =(pageTitle)

                        fragment.photoUrl = "photo".let { AppUtils.optString(page, it) }
                        // The header container is shown only when the photo URL is non-empty, but
                        // the image load below still runs either way.
                        if (!AppUtils.isEmpty(fragment.photoUrl)) {
                            fragment.content?.constraint?.visibility =(View.VISIBLE)
                        } else {
                            fragment.content?.constraint?.visibility =(View.GONE)
                        }
                        fragment.content?.image2?.let { ImageLoader.loadImageNoFade(it, fragment.photoUrl) }
                        // The page's "content" field is treated as HTML; links become tappable
                        // through the movement method set in onViewCreated.
                        fragment.content?.text1?.text = (AppUtils.fromHtml("content".let { AppUtils.optString(page, it) }))

                        val videoUrl = "video".let { AppUtils.optString(page, it) }
                        // With a video, the header image's gallery listener from onViewCreated is
                        // replaced by a PlayVideoListener, so the tap plays the video instead.
                        if (!TextUtils.isEmpty(videoUrl)) {
                            fragment.content?.imageButton2?.visibility =(View.VISIBLE)
                            fragment.content?.imageButton2?.setOnClickListener(PlayVideoListener(0, fragment, videoUrl))
                            fragment.content?.image2?.setOnClickListener(PlayVideoListener(1, fragment, videoUrl))
                        }
                    }
                }
            }
        }

        @JvmStatic
        fun openGallery(fragment: StaticPageFragment) {
            // Created before the attached check, so it is built even when nothing is started.
            val extrasSetter = IntentExtrasSetter(fragment)
            if (fragment.activity != null) {
                val intent = Intent(fragment.activity!!, GalleryDetailActivity::class.java)
                extrasSetter.applyTo(intent)

                fragment.startActivity(intent, null)
                // Called after startActivity so the slide-in animation applies to the gallery
                // screen.
                fragment.activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.empty)
            }
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout is inflated without attaching it to the container; the fragment manager adds
        // the returned root.
        val view = inflater.inflate(R.layout.fragment_static_page, container, false)
        // Every view of the layout is required; a missing one fails with its resource name
        fun missingView(id: Int) = NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        val buttonPageImageFull = view.findViewById<ImageButton>(R.id.buttonPageImageFull) ?: throw missingView(R.id.buttonPageImageFull)
        val imageButtonPagePlay = view.findViewById<ImageButton>(R.id.imageButtonPagePlay) ?: throw missingView(R.id.imageButtonPagePlay)
        val imageViewFull = view.findViewById<ImageView>(R.id.imageViewFull) ?: throw missingView(R.id.imageViewFull)
        val imageViewPage = view.findViewById<ImageView>(R.id.imageViewPage) ?: throw missingView(R.id.imageViewPage)
        val linearPageTitle = view.findViewById<LinearLayout>(R.id.linearPageTitle) ?: throw missingView(R.id.linearPageTitle)
        val relativeLayoutPageImage = view.findViewById<ConstraintLayout>(R.id.relativeLayoutPageImage) ?: throw missingView(R.id.relativeLayoutPageImage)
        val scrollViewPage = view.findViewById<ScrollView>(R.id.scrollViewPage) ?: throw missingView(R.id.scrollViewPage)
        val swipeRefreshLayoutPage = view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutPage) ?: throw missingView(R.id.swipeRefreshLayoutPage)
        val textViewPageDetail = view.findViewById<TextView>(R.id.textViewPageDetail) ?: throw missingView(R.id.textViewPageDetail)
        val textViewPageTitle = view.findViewById<TextView>(R.id.textViewPageTitle) ?: throw missingView(R.id.textViewPageTitle)


        // The root view must be a RelativeLayout, or the cast throws; the arguments follow the
        // binding constructor's order.
        content = ScrollHeaderBinding(
            view as RelativeLayout,
            buttonPageImageFull,
            imageButtonPagePlay,
            imageViewFull,
            imageViewPage,
            linearPageTitle,
            relativeLayoutPageImage,
            scrollViewPage,
            swipeRefreshLayoutPage,
            textViewPageDetail,
            textViewPageTitle
        )
        return content?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Hidden at once, with zero duration, until showPage fades it in.
        AppUtils.fadeOut(content?.scroll, 0)
        if (hideTitle == 1) {
            content?.text2?.visibility =View.GONE
        }
        content?.text1?.movementMethod =LinkMovementMethod.getInstance()
        content?.text1?.isClickable = true
        // Pull-to-refresh is turned off; only its color scheme is set below.
        content?.swipeRefresh?.isEnabled = false

        // These listeners are in place before loading, so the gallery can be opened even before
        // showPage runs; showPage may later replace the header image's listener.
        content?.image2?.setOnClickListener(ClickListener(0, this))
        content?.imageButton1?.setOnClickListener(ClickListener(1, this))
        // -0x1 is 0xFFFFFFFF as an ARGB int, which is opaque white.
        content?.imageButton1?.setColorFilter(-0x1)

        // Copies the id before launching, so the job gets the value as it is at launch.
        val loadPageId = pageId

        // lifecycleScope cancels the job when the fragment's lifecycle is destroyed.
        lifecycleScope.launch { PageLoadJob(this@StaticPageFragment, loadPageId).invokeSuspend() }

        val userSettings = getUserSettings()
        if (userSettings != null) {
            content?.swipeRefresh?.setColorSchemeColors(userSettings.accentColor)
            content?.constraint?.setBackgroundColor(userSettings.primaryColor)
            content?.linearLayout?.setBackgroundColor(userSettings.primaryColor)
            // An alpha of 153 out of 255 makes the primary color about 60% opaque behind the
            // button.
            content?.imageButton1?.backgroundTintList = ColorStateList(arrayOf(intArrayOf(0)), intArrayOf(ColorUtils.setAlphaComponent(userSettings.primaryColor, 153)))
        }
    }

    /**
     * Kinds 0 and 1 both open the gallery; any other kind throws when clicked.
     */
    class ClickListener(private val kind: Int, private val fragment: StaticPageFragment): View.OnClickListener {
        override fun onClick(v: View) {
            when (kind) {
                0 -> openGallery(fragment)
                1 -> openGallery(fragment)
                else -> throw NullPointerException()
            }
        }
    }
}
