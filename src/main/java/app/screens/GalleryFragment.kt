/*
 * Shows floor plans as a gallery list, filled from the local MapPlan table and refreshed from the
 * server. onViewCreated builds the adapter and first shows stored rows, then starts a sync. A
 * successful sync reloads from the database. loadDataFromDb reads on the IO dispatcher, stores the
 * result in plans, then updates the view on the main scope. The click handler reads the same plans
 * list to start the detail screen.
 */
package app.screens

import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityOptionsCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapters.GalleryAdapter
import app.base.BaseFragment
import app.conference.ConferenceSync
import app.conference.ApiClient.ApiResponse
import app.model.GalleryItem
import app.model.MapPlan
import app.network.auth.ResultCallback
import app.ui.decoration.SpaceItemDecoration as SpacingItemDecoration
import app.ui.binding.GalleryBinding2
import app.utils.AppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.GalleryDetailActivity

class GalleryFragment : BaseFragment<GalleryBinding2>() {
    var galleryAdapter: GalleryAdapter? = null
    var transitionOptions: ActivityOptionsCompat? = null
    /**
     * The click handler and the detail Intent read this list. Until the first load finishes it is
     * null.
     */
    var plans: ArrayList<GalleryItem>? = null

    override fun loadDataFromDb(): Job {
        return lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                val db: SQLiteDatabase = MKApp.instance!!.database.readableDatabase
                val c: Cursor = db.rawQuery("SELECT id, title, photo FROM MapPlan ORDER BY position", null)
                // On an empty table, isAfterLast is already true after moveToFirst. The loop is
                // skipped and plans becomes an empty list, not null.
                c.moveToFirst()
                val list = ArrayList<GalleryItem>()
                while (!c.isAfterLast) {
                    val item = MapPlan()
                    item.id = c.getInt(0)
                    item.title = AppUtils.stripHtml(c.getString(1))
                    item.photo = c.getString(2)
                    // Each row is marked as type 1 before it goes into the shared GalleryItem
                    // list.
                    item.type = 1
                    list.add(item)
                    c.moveToNext()
                }
                c.close()
                plans = list
            }
            // An empty list shows the empty view. A null list, meaning nothing has loaded yet, or
            // a non-empty one hides it. INVISIBLE keeps its layout space.
            if (plans != null && plans!!.size == 0) content?.emptyView?.root?.visibility = View.VISIBLE else content?.emptyView?.root?.visibility = View.INVISIBLE
            // The adapter is given the new list and fully redrawn. There is no per-item diff.
            galleryAdapter?.items = plans
            galleryAdapter?.notifyDataSetChanged()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = GalleryBinding2.inflate(inflater, container, false)
        content = binding
        return binding.root
    }

    fun refreshItems() {
        content?.refreshLayout?.isRefreshing = true
        // pendingTask holds the running sync and is cleared in both callbacks. The spinner is
        // turned on here and off in both callbacks.
        pendingTask = ConferenceSync(activity).syncFloorPlans(object : ResultCallback<JSONObject?> {
            override fun onSuccess(result: JSONObject?) {
                pendingTask = null
                content?.refreshLayout?.isRefreshing = false
                // A reload happens only while the fragment is attached and the server returned a
                // body. An error only stops the spinner.
                if (activity != null && result != null) loadData()
            }

            override fun onError(error: ApiResponse) {
                pendingTask = null
                content?.refreshLayout?.isRefreshing = false
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding after the view is gone makes the content?. calls in late sync
        // callbacks do nothing.
        content = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        content?.recyclerView?.setHasFixedSize(true)
        content?.recyclerView?.layoutManager = LinearLayoutManager(context)
        content?.recyclerView?.addItemDecoration(SpacingItemDecoration(AppUtils.dpToPx(8)))
        content?.emptyView?.root?.setText(R.string.empty)
        galleryAdapter = GalleryAdapter(plans, object : GalleryAdapter.GalleryClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // A tap on a position the current list does not hold, for example after a reload
                // shrank it, is ignored.
                val size = if ((plans == null)) 0 else plans!!.size
                if (size <= position) return
                val intent = Intent(activity, GalleryDetailActivity::class.java)
                intent.putExtra("position", position)
                // The whole list goes to the detail screen with the tapped index, so it can page
                // through every plan.
                intent.putExtra("items", plans)
                transitionOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        requireActivity(), view?.findViewById<View>(R.id.imageViewGallery)!!, "gallery")
                startActivity(intent, transitionOptions?.toBundle())
            }
        }, View.OnClickListener { v ->
            // the second tag tells whether the image is saved instead of shared
            shareImage(context, v.tag as? String ?: "",
                    v.getTag(1234512345) as? String == "save")
        }, false)
        content?.recyclerView?.adapter = galleryAdapter
        // Without user settings the refresh spinner falls back to black.
        content?.refreshLayout?.setColorSchemeColors(*intArrayOf(getUserSettings()?.accentColor ?: Color.BLACK))
        content?.refreshLayout?.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener { refreshItems() })
        // Stored plans appear at once. The sync that follows calls loadData again only when it
        // succeeds.
        loadData()
        refreshItems()
    }

    companion object {
    }
}
