/*
 * Shows the hotels screen. Hotels are read from the app database on a background thread, and the
 * screen then switches between an empty message, a list and, when exactly one hotel exists, an
 * embedded HotelFragment. onCreateView builds the FrameRefreshListBinding held in content, and
 * onViewCreated creates the adapter and wires pull-to-refresh. refreshHotels syncs with the server
 * and reloads local data when the sync succeeds. The hotels field is the shared state:
 * loadDataFromDb fills it and passes it to the adapter after each load.
 */
package app.screens

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapters.HotelAdapter
import app.base.BaseFragment
import app.conference.ApiClient
import app.network.auth.ResultCallback
import app.network.auth.UserApi
import app.model.Hotel
import app.ui.binding.EmptyTextBinding
import app.ui.binding.FrameRefreshListBinding
import app.ui.util.addLinearSpaceDecoration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.HotelDetailsActivity

class HotelsFragment : BaseFragment<FrameRefreshListBinding?>() {

    /**
     * Null until onViewCreated builds it; loadDataFromDb skips the adapter update while it is
     * null.
     */
    var adapter: HotelAdapter? = null
    /**
     * Null until the first database load finishes, so the adapter can be created with null and
     * receive the list later through setHotels.
     */
    var hotels: ArrayList<Hotel>? = null

    override fun loadDataFromDb(): Job {
        // The database read runs on Dispatchers.IO. The view updates after withContext run on the
        // lifecycleScope dispatcher, which is the main thread.
        return lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                hotels = MKApp.instance!!.database.loadHotels()
            }
            val hotelsList = hotels
            // The empty text shows only for a loaded list of size 0; a null list takes the else
            // branch and hides it.
            if (hotelsList != null && hotelsList.size == 0) {
                content?.emptyView?.textView?.visibility = View.VISIBLE
            } else {
                content?.emptyView?.textView?.visibility = View.INVISIBLE
            }
            val hotelList = hotels
            if (hotelList != null) {
                // A single hotel is shown directly: the list is hidden and a HotelFragment is
                // added under the tag HotelFragment1. Any earlier fragment with that tag is
                // removed in the same transaction, so repeated loads do not stack copies.
                if (hotelList.size == 1) {
                    val hotel = hotelList[0]
                    MKApp.instance!!.logManager.addEvent(9, 3, 2, hotel.id)
                    content?.recyclerView?.visibility = View.GONE
                    val hotelFragment = HotelFragment()
                    hotelFragment.hotel = hotel
                    parentFragmentManager.beginTransaction().run {
                        parentFragmentManager.findFragmentByTag("HotelFragment1")?.let { remove(it) }
                        add(R.id.fragment_hotels, hotelFragment, "HotelFragment1")
                        commit()
                    }
                } else {
                    // Zero or several hotels show the list again and drop any single-hotel
                    // fragment left from an earlier load.
                    MKApp.instance!!.logManager.addEvent(9, 3, 1, 0)
                    content?.recyclerView?.visibility = View.VISIBLE
                    parentFragmentManager.findFragmentByTag("HotelFragment1")?.let { fragment ->
                        parentFragmentManager.beginTransaction().run {
                            remove(fragment)
                            commit()
                        }
                    }
                }
            }
            adapter?.let { localAdapter ->
                localAdapter.showGroupName = UserApi.canPush()
                localAdapter.setHotels(hotels)
                localAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Views are bound by hand. Each required view must exist or a NullPointerException names
        // the missing resource, and the layout root must be a FrameLayout for the cast below.
        val view = inflater.inflate(R.layout.fragment_hotels, container, false)
        val emptyView = view.findViewById<TextView?>(R.id.empty)
        if (emptyView != null) {
            val emptyViewBinding = EmptyTextBinding(emptyView, emptyView)
            val rootView = view as FrameLayout
            val recyclerView = view.findViewById<RecyclerView?>(R.id.recyclerViewHotels)
            if (recyclerView != null) {
                val swipeRefreshLayout =
                    view.findViewById<SwipeRefreshLayout?>(R.id.swipeRefreshLayoutHotels)
                if (swipeRefreshLayout != null) {
                    content = FrameRefreshListBinding(
                        rootView,
                        emptyViewBinding,
                        rootView,
                        recyclerView,
                        swipeRefreshLayout
                    )
                    return content!!.rootView
                }
                throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.swipeRefreshLayoutHotels))
            }
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.recyclerViewHotels))
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.empty))
    }

    fun refreshHotels() {
        // Turns the spinner on, starts the sync for the user's groups and keeps the returned task
        // in pendingTask until one of the callbacks clears it.
        content?.refreshLayout?.isRefreshing = true
        pendingTask = appSettings.syncHotels(
            UserApi.getGroupsArray(),
            object : ResultCallback<JSONObject?> {
                override fun onSuccess(response: JSONObject?) {
                    pendingTask = null
                    if (activity != null) {
                        // A null response still stops the spinner but skips the reload; a detached
                        // fragment leaves both untouched.
                        if (response != null) {
                            loadData()
                        }
                        content?.refreshLayout?.isRefreshing = false
                    }
                }

                override fun onError(error: ApiClient.ApiResponse) {
                    pendingTask = null
                    content?.refreshLayout?.isRefreshing = false
                }
            })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        content?.emptyView?.textView?.setText(R.string.empty_hotels)
        val app = MKApp.instance
        val conference = app!!.appConfig
        // The adapter colour is the app config's primary colour, falling back to R.color.primary
        // when no config is set.
        val color = if (conference != null) {
            conference.primaryColor
        } else {
            ContextCompat.getColor(MKApp.instance!!, R.color.primary)
        }
        // Tapping a hotel logs the event. If the fragment is still attached, it opens
        // HotelDetailsActivity with the hotel under the extra key tag_hotel and a slide
        // transition.
        adapter = HotelAdapter(color, hotels) { hotel ->
            MKApp.instance!!.logManager.addEvent(9, 3, 2, hotel.id)
            val activity = this@HotelsFragment.activity
            if (activity != null) {
                val intent = Intent(activity, HotelDetailsActivity::class.java)
                intent.putExtra("tag_hotel", hotel)
                this@HotelsFragment.startActivity(intent, null)
                activity.overridePendingTransition(
                    R.anim.slide_in_right,
                    R.anim.slide_from_center_to_left
                )
            }
        }
        content?.recyclerView?.addLinearSpaceDecoration()
        content?.recyclerView?.adapter = adapter
        if (content?.refreshLayout != null) {
            val settings = userSettings
            content?.refreshLayout?.setColorSchemeColors(
                if (settings != null) settings.accentColor else -16777216
            )
            content?.refreshLayout?.setOnRefreshListener { this@HotelsFragment.refreshHotels() }
        }
        // Local data is loaded first so stored hotels appear at once; the network sync then
        // reloads them when it succeeds.
        loadData()
        refreshHotels()
    }

    companion object {
    }
}
