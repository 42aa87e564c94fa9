/*
 * Shows a conference's activities either as a list of categories or as the activities of one
 * category, reading both from the local database and refreshing them from the network.
 * onViewCreated sets up the list, adapter, optional description header and click handling, then
 * starts a load. onResume starts a network fetch, and a successful fetch starts another load.
 * loadDataFromDb queries on the IO dispatcher, then on the main thread puts the fragment's lists
 * into the adapter together. selectedCategoryId is shared by loading, the header decision and
 * clicks, and decides which list a tapped row indexes.
 */
package app.screens

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.adapters.ActivitiesAdapter
import app.base.BaseFragment
import app.conference.ActivityApi
import app.conference.ApiClient
import app.conference.ConferenceDatabase
import app.model.Activity as Activity2
import app.model.ActivityCategory
import app.network.auth.ResultCallback
import app.ui.binding.ActivitiesFragmentBinding
import app.utils.AppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.ActivitiesActivity
import pl.elnobex.mkonferencja.activities.ActivityDetailActivity

class ActivitiesFragment : BaseFragment<ActivitiesFragmentBinding>() {

    /**
     * Set in onViewCreated from the app instance; until then every query through it yields null.
     */
    private var dataSource: ActivityApi? = null

    private var activityCategories: ArrayList<ActivityCategory>? = null
    private var activities: ArrayList<Activity2>? = null
    private var adapter: ActivitiesAdapter? = null
    /**
     * -1 means no category is chosen, so categories are listed; any other value limits activities
     * to that category. Other code may set it before the view is created, and loadDataFromDb sets
     * it when exactly one category exists.
     */
    var selectedCategoryId = -1

    override fun loadDataFromDb(): Job = lifecycleScope.launch {
        val loaded = withContext(Dispatchers.IO) {
            // Locals, so the lists the click handler indexes change only together with the adapter.
            var activityCategories = this@ActivitiesFragment.activityCategories
            var activities = this@ActivitiesFragment.activities
            // check if one category
            activityCategories = dataSource?.conferenceDatabase?.activityCategoryDao()?.activityCategories
            // An empty category list means activities are shown flat; a null list matches neither
            // this test nor the next one.
            if (activityCategories?.size == 0) {
                activities = dataSource?.conferenceDatabase?.activityDao()?.activities
            }
            // With a single category the category level is skipped: its id becomes the selection,
            // so the next test loads that category's activities, and the id stays selected for
            // later loads and clicks.
            if (activityCategories?.size == 1) {
                selectedCategoryId = activityCategories?.firstOrNull()?.id ?: -1
            }
            if (selectedCategoryId != -1) {
                activities =
                    dataSource?.conferenceDatabase?.activityDao()?.getAllWithCategoryId(selectedCategoryId)
            }
            Pair(activityCategories, activities)
        }
        // Assigned on the main thread after the IO block returns, so the adapter and the click
        // handler get the new lists at the same time.
        activityCategories = loaded.first
        activities = loaded.second
        activity?.let {
            // The empty text appears only when there are no categories and no activities; a null
            // category list keeps it hidden.
            content?.emptyState?.textView?.visibility = if (activityCategories?.size == 0 && activities.isNullOrEmpty()) {
                View.VISIBLE
            } else View.GONE

            adapter?.apply {
                // The adapter shows categories only while no category is selected and categories
                // exist, so clicks below must use the same test to pick which list to index.
                showCategories = selectedCategoryId == -1 && activityCategories?.size != 0
                this.activities = this@ActivitiesFragment.activities
                this.categories = this@ActivitiesFragment.activityCategories
            }
            adapter?.notifyDataSetChanged()
            // Stops the spinner that refreshData starts; after a successful fetch it is switched
            // off here rather than in the callback.
            content?.swipeRefresh?.isRefreshing = false
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        content = ActivitiesFragmentBinding.inflate(inflater, container, false)
        return requireNotNull(content?.root)
    }

    private fun refreshData() {
        // Posted to the view's message queue, so the spinner is switched on after pending layout
        // work.
        content?.swipeRefresh?.post {
            content?.swipeRefresh?.isRefreshing = true
        }
        // The returned task is kept in pendingTask, and either callback clears it. A successful
        // response with data only reloads from the database; nothing is parsed here.
        pendingTask = dataSource?.fetchIntegrated(object : ResultCallback<JSONObject?> {
            override fun onSuccess(data: JSONObject?) {
                pendingTask = null
                if (activity != null && data != null) {
                    loadData()

                }
            }

            override fun onError(error: ApiClient.ApiResponse) {
                pendingTask = null
                content?.swipeRefresh?.isRefreshing = false
            }

        })
    }

    override fun onResume() {
        super.onResume()
        // Each resume fetches again, so coming back to this screen refreshes the list.
        refreshData()
    }

    @SuppressLint("InflateParams")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dataSource = MKApp.instance.activityApi
        content?.emptyState?.textView?.setText(R.string.empty)
        // The configured accent colour is used when present; the bundled colour is used only when
        // the config or its colour is null.
        content?.swipeRefresh?.setColorSchemeColors(
            MKApp.instance.appConfig?.accentColor ?: ContextCompat.getColor(MKApp.instance, R.color.accent2)
        )
        content?.swipeRefresh?.setOnRefreshListener {
            refreshData()
        }

        // Starts with empty lists; loadDataFromDb fills them once the database query finishes.
        adapter = ActivitiesAdapter(true, ArrayList(), ArrayList(), activity)
        content?.list?.adapter = adapter

        var hasHeader = false
        val conference = ConferenceDatabase.getConference()
        // The description header is shown only on the category-level screen, and only when the
        // conference has a non-empty description.
        if (selectedCategoryId == -1 && conference != null) {
            if (conference.activitiesDescription.isNotEmpty()) {
                (View.inflate(activity, R.layout.item_category_header, null) as TextView).apply {
                    text = AppUtils.fromHtml(conference.activitiesDescription)
                }.also {
                    content?.list?.addHeaderView(it)
                    hasHeader = true
                }
            }
        }

        // Positions count the header, so with a header row i=3 maps to list index 2, and tapping
        // i=0 does nothing.
        content?.list?.onItemClickListener = AdapterView.OnItemClickListener { _, _, i, _ ->
            if (hasHeader && i == 0) {
                return@OnItemClickListener
            }
            // Mirrors the adapter's showCategories test, so the tapped position indexes the list
            // that is actually displayed.
            if (selectedCategoryId < 0 && activityCategories?.size != 0) {
                val category = activityCategories!![i - (if (hasHeader) 1 else 0)]
                activity?.apply {
                    val intent = Intent(this, ActivitiesActivity::class.java)
                    intent.putExtra("title", category.name)
                    intent.putExtra("categoryId", category.id)
                    this@ActivitiesFragment.startActivity(intent)
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
                }

            } else {
                val activity = activities!![i - (if (hasHeader) 1 else 0)]
                // Logs the tap with the activity's id before opening its detail screen; the
                // activity object itself is passed as an intent extra.
                MKApp.instance.logManager.addEvent(21, 3, 2, activity.id)
                this.activity?.apply {
                    val intent = Intent(this, ActivityDetailActivity::class.java)
                    intent.putExtra("activity", activity)
                    this@ActivitiesFragment.startActivity(intent)
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
                }
            }

        }
        // Runs after dataSource and adapter are assigned; loadDataFromDb reads both through safe
        // calls and would otherwise query nothing and update no adapter.
        loadData()
    }

    companion object {

    }

}
