/*
 * Shows a gallery screen: a list of albums followed by photos, read from the local database and
 * refreshed from the server. onViewCreated builds the two adapters, joins them in a ConcatAdapter
 * and wires up pull-to-refresh, the menu toggle and the upload button. onResume then runs loadData
 * and refreshData, unless photos were passed in. loadDataFromDb fills the shared albums and photos
 * fields on the IO dispatcher, then gives them to the adapters on the main thread. The stored
 * "galleryListType" flag, flipped from the menu, chooses between a two-column grid and a
 * single-column list.
 */
package app.screens

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapters.GalleryAdapter
import app.adapters.PhotoAdapter
import app.base.BaseFragment
import app.model.GalleryItem
import app.model.GalleryPhoto
import app.conference.ApiClient.ApiResponse
import app.network.auth.ResultCallback
import app.network.auth.UserApi
import app.ui.binding.GalleryBinding2
import app.ui.decoration.SpaceItemDecoration as SpacingItemDecoration
import app.utils.AppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.GalleryAlbumActivity
import pl.elnobex.mkonferencja.activities.GalleryDetailActivity
import pl.elnobex.mkonferencja.activities.VideoActivity
import pl.elnobex.mkonferencja.activities.VideoWebActivity
import pl.elnobex.mkonferencja.admin.AdminGalleryActivity

class GalleryFragment2 : BaseFragment<GalleryBinding2>() {
    companion object {
        /**
         * albumId -2 selects the default view, which also loads albums and reads photos stored
         * with photoAlbum 0. Passing photos marks the fragment as preloaded, so it skips the
         * database read and the sync.
         */
        fun newInstance(albumId: Int = -2, photos: ArrayList<GalleryItem>? = null): GalleryFragment2 {
            val fragment = GalleryFragment2()
            // Kept in the arguments, so that a fragment recreated by the system shows them again.
            fragment.arguments = Bundle().apply { putInt("albumId", albumId); putSerializable("photos", photos) }
            return fragment
        }
    }

    private var galleryMenuItem: MenuItem? = null
    private var albumAdapter: PhotoAdapter? = null
    private var photoAdapter: GalleryAdapter? = null
    private var transitionOptions: ActivityOptionsCompat? = null
    private var albums: ArrayList<GalleryItem>? = null
    private var photos: ArrayList<GalleryItem>? = null
    private var photosPreloaded = false
    private var adminGalleryLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * -2 means the default view; any other value is used directly as the photoAlbum in the query.
     */
    private var albumId = -2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to -2 when the fragment has no arguments.
        albumId = arguments?.getInt("albumId", -2) ?: -2
        @Suppress("UNCHECKED_CAST")
        photos = arguments?.getSerializable("photos") as ArrayList<GalleryItem>?
    }

    /**
     * The coroutine runs on lifecycleScope, so it is cancelled together with the fragment. Reading
     * happens on Dispatchers.IO, and the view and adapter updates after withContext run back on
     * the main thread.
     */
    override fun loadDataFromDb(): Job? {
        return lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                val db = MKApp.instance!!.database
                if (albumId == -2) {
                    albums = db.loadDefaultAlbumPhotos()
                }
                // For example, albumId -2 queries photoAlbum 0, and albumId 15 queries photoAlbum
                // 15.
                val test = if (albumId == -2) 0 else albumId

                val cursor = db.readableDatabase.rawQuery("SELECT id, title, photo, video, photoOriginal FROM Photo WHERE photoAlbum = ? ORDER BY id DESC",
                        arrayOf(test.toString()))
                val items = ArrayList<GalleryItem>()
                // On an empty result the cursor is already after the last row, so the loop runs
                // zero times and photos becomes an empty list.
                cursor.moveToFirst()

                while (!cursor.isAfterLast) {
                    val photo = GalleryPhoto()
                    photo.id = cursor.getInt(0)
                    // HTML is stripped from titles before they are shown.
                    photo.title = AppUtils.stripHtml(cursor.getString(1))
                    photo.photo = cursor.getString(2)
                    photo.video = cursor.getString(3)
                    photo.photoOriginal = cursor.getString(4)
                    photo.viewType = 0
                    items.add(photo)
                    cursor.moveToNext()
                }
                cursor.close()
                // This replaces the list reference instead of changing the old list, so the
                // adapters must be given the new list below.
                photos = items
            }
            val emptyTextView = content?.emptyView?.textView
            // A null list does not count as empty here, so the empty text shows only when both
            // lists exist and are empty.
            if (photos?.isEmpty() == true && albums?.isEmpty() == true) {
                emptyTextView?.visibility = View.VISIBLE
            } else {
                emptyTextView?.visibility = View.INVISIBLE
            }
            // albums is replaced only in the default view; otherwise it is still the list created
            // in onViewCreated.
            albumAdapter?.items = albums
            albumAdapter?.notifyDataSetChanged()
            photoAdapter?.items = photos
            photoAdapter?.notifyDataSetChanged()
            // Also notifies the ConcatAdapter that joins both lists.
            content?.recyclerView?.adapter?.notifyDataSetChanged()
            // Applies the layout again from the stored flag once the new data is in place.
            setListLayout(userSettings?.configStore?.getBoolean("galleryListType", false) ?: false)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_gallery, menu)
        // The icon follows the stored flag: the list icon when it is true, the grid icon when it
        // is false.
        galleryMenuItem = menu.findItem(R.id.nav_gallery)
        if (userSettings?.configStore?.getBoolean("galleryListType", false) ?: false) {
            galleryMenuItem?.setIcon(R.drawable.ic_gallery_list)
        } else {
            galleryMenuItem?.setIcon(R.drawable.ic_gallery_grid)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        content = GalleryBinding2.inflate(inflater, container, false)
        // Without this call, onCreateOptionsMenu would not be invoked for this fragment.
        setHasOptionsMenu(true)
        return content?.root
    }

    /**
     * Shows the spinner and starts a photo sync, keeping the task in pendingTask until it
     * finishes. A non-null response reloads the lists from the database; a null response or an
     * error only stops the spinner.
     */
    private fun refreshData() {
        // Posted to the view's message queue instead of being set at once.
        content?.refreshLayout?.post { content?.refreshLayout?.isRefreshing = true }
        pendingTask = appSettings.syncPhotos(object : ResultCallback<JSONObject?> {
            override fun onSuccess(response: JSONObject?) {
                pendingTask = null
                if (response != null) {
                    loadData()
                }
                content?.refreshLayout?.isRefreshing = false
            }

            override fun onError(error: ApiResponse) {
                pendingTask = null
                content?.refreshLayout?.isRefreshing = false
            }
        })
    }

    /**
     * true sets a two-column GridLayoutManager, and false a single-column LinearLayoutManager.
     */
    private fun setListLayout(listLayoutType: Boolean) {
        if (listLayoutType) {
            val layoutManager: GridLayoutManager = GridLayoutManager(context, 2)
            // Album rows take the full width, photos share a row two by two
            layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // Albums come first in the ConcatAdapter. For example, with 3 albums,
                    // positions 0 to 2 span both columns and positions from 3 on take one column
                    // each.
                    return if (position < (albums?.size ?: 0)) 2 else 1
                }
            })
            content?.recyclerView?.layoutManager = layoutManager
        } else {
            content?.recyclerView?.layoutManager = LinearLayoutManager(context)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so no views are kept after they are destroyed; later callbacks go
        // through content?. and do nothing while it is null.
        content = null
    }

    /**
     * Flips the photo adapter's isShowRatio, stores it as galleryListType, and applies the
     * matching layout and icon. If photoAdapter is null, false is stored. Returning false leaves
     * the item open to other handlers.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.nav_gallery) {
            val adapter = photoAdapter
            if (adapter != null) {
                adapter.setShowRatio(!adapter.isShowRatio)
            }
            val listLayoutType = photoAdapter?.isShowRatio ?: false
            userSettings?.configStore?.putBoolean("galleryListType", listLayoutType)
            setListLayout(listLayoutType)
            if (listLayoutType) {
                galleryMenuItem?.setIcon(R.drawable.ic_gallery_list)
            } else {
                galleryMenuItem?.setIcon(R.drawable.ic_gallery_grid)
            }
        }
        return false
    }

    /**
     * Preloaded photos are shown as passed in. In every other case, each resume reloads from the
     * database and syncs again.
     */
    override fun onResume() {
        super.onResume()
        if (!photosPreloaded) {
            loadData()
            refreshData()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When the upload screen returns, the photos are synced again, whatever the result.
        adminGalleryLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            refreshData()
        }
        content?.recyclerView?.setHasFixedSize(true)
        // 8 dp of spacing on all four sides of each item.
        content?.recyclerView?.addItemDecoration(SpacingItemDecoration(AppUtils.dpToPx(8), AppUtils.dpToPx(8), AppUtils.dpToPx(8), AppUtils.dpToPx(8)))
        val textView = content?.emptyView?.textView
        textView?.setText(R.string.empty_gallery)
        // Only photos passed in count as preloaded, not the ones loaded before the view was
        // recreated.
        if (arguments?.getSerializable("photos") != null) {
            photosPreloaded = true
        } else {
            photos = ArrayList()
        }
        albums = ArrayList()
        // Tapping an album opens GalleryAlbumActivity with that album's id and title.
        albumAdapter = PhotoAdapter(albums!!) { model ->
            if (activity == null) {
                return@PhotoAdapter
            }
            val intent = Intent(activity!!, GalleryAlbumActivity::class.java)
            intent.putExtra("albumId", model.id)
            intent.putExtra("title", model.title)
            startActivity(intent, null)
            activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
        }
        val listLayoutType = userSettings?.configStore?.getBoolean("galleryListType", false) ?: false
        photoAdapter = GalleryAdapter(photos, object : GalleryAdapter.GalleryClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // Ignores a position past the end of the current list, for example a tap that
                // arrives after the list was replaced by a shorter one.
                if ((photos?.size ?: 0) <= position) {
                    return
                }
                val model = photos!![position]
                // Items with a video open a player chosen by the URL; items without one open the
                // detail screen.
                if (!AppUtils.isEmpty(model.video)) {
                    val video = model.video
                    if (video.contains("vimeo")) {
                        if (activity == null) return
                        val intent = Intent(activity!!, VideoWebActivity::class.java)
                        video.replace("https://vimeo.com/", "https://player.vimeo.com/video/").also { v ->
                            intent.putExtra("data", "<iframe src=\"$v\" width=\"100%\" height=\"100%\" frameborder=\"0\" allow=\"autoplay; fullscreen\" allowfullscreen></iframe>")
                        }
                        startActivity(intent, null)
                        activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
                    } else if (video.contains("youtu")) {
                        // Any URL containing "youtu", such as youtube.com or youtu.be, opens in
                        // the browser.
                        AppUtils.openBrowser(this@GalleryFragment2, video)
                    } else {
                        if (activity == null) return
                        val intent = Intent(activity!!, VideoActivity::class.java)
                        intent.putExtra("url", model.video)
                        startActivity(intent, null)
                        activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
                    }
                    return
                }

                // Passes the whole list and the tapped position. The tapped item's
                // imageViewGallery is the shared element named "gallery", and the !! throws if the
                // clicked view has no such child.
                val intent = Intent(activity, GalleryDetailActivity::class.java)
                intent.putExtra("position", position)
                intent.putExtra("items", photos)
                transitionOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(requireActivity(), view?.findViewById<View>(R.id.imageViewGallery)!!, "gallery")
                startActivity(intent, transitionOptions?.toBundle())
            }
        }, { view ->
            val context = context
            val url = view.tag as? String
            val download = view.getTag(1234512345) as? String == "save"
            shareImage(context, url ?: "", download)
        }, listLayoutType)
        // Albums come before photos in this order, and the span lookup in setListLayout depends on
        // it.
        content?.recyclerView?.adapter = ConcatAdapter(albumAdapter, photoAdapter)
        content?.fab?.let {
            // Uses the accent color from the app config, or accent2 when the config has none.
            AppUtils.tintButton(it, MKApp.instance!!.appConfig?.accentColor
                    ?: ContextCompat.getColor(MKApp.instance!!, R.color.accent2))
        }
        content?.refreshLayout?.setColorSchemeColors(MKApp.instance!!.appConfig?.accentColor
                ?: ContextCompat.getColor(MKApp.instance!!, R.color.accent2))
        setListLayout(listLayoutType)
        content?.refreshLayout?.setOnRefreshListener { refreshData() }
        // The upload button is shown to admins and to users who are allowed to upload photos.
        if (UserApi.isAdmin() || userSettings?.userCanUploadPhoto ?: false) {
            content?.fab?.show()
            content?.fab?.setOnClickListener {
                val api = UserApi(context)
                if (!api.isLoggedIn()) {
                    val msg = getString(R.string.alert_chat_must_be_login)
                    AppUtils.showAlert(this, msg)
                } else {
                    val launcher = adminGalleryLauncher
                    if (launcher != null) {
                        val intent = Intent(requireContext(), AdminGalleryActivity::class.java)
                        // Admins open the upload screen with type 0 and other users with type 1;
                        // both pass the current albumId.
                        if (UserApi.isAdmin()) {
                            intent.putExtra("type", 0)
                            intent.putExtra("albumId", albumId)
                        } else {
                            intent.putExtra("albumId", albumId)
                            intent.putExtra("type", 1)
                        }
                        launcher.launch(intent, null)
                    }
                    activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
                }
            }
        } else {
            content?.fab?.hide()
        }
        // A preloaded gallery is read-only: the upload button and pull-to-refresh are turned off,
        // overriding the setup above.
        if (photosPreloaded) {
            content?.fab?.hide()
            content?.refreshLayout?.isEnabled = false
        }
    }
}
