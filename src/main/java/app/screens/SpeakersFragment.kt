/*
 * Shows the conference's speakers as a list, either flat or grouped under coloured category header
 * rows, narrowed by search text and category ids. loadDataFromDb reads the local database on the
 * IO dispatcher and fills speakers. It then returns to the lifecycle scope to give the list to
 * SpeakersAdapter and toggle the empty-state text. Typing in the search box, the fragment becoming
 * visible again and a successful server sync all call loadData again. onViewCreated wires the
 * adapter and pull-to-refresh, then loads stored data before starting a sync, so the list fills
 * without waiting on the network.
 */
package app.screens

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.core.app.ActivityOptionsCompat
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapters.SpeakersAdapter
import app.base.BaseFragment
import app.model.Speaker
import app.model.SpeakerCategory
import app.conference.ApiClient.ApiResponse
import app.network.auth.ResultCallback
import app.network.auth.UserApi
import app.ui.binding.SpeakersFragmentBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.SpeakerActivity

class SpeakersFragment : BaseFragment<SpeakersFragmentBinding>() {
    companion object {
        /**
         * Shared by every instance through the companion; 0 gives the flat list, and any other
         * value gives the list grouped by category.
         */
        public var displayMode: Int = 0
    }

    /**
     * Replaced on each load; it is written on the IO thread and read afterwards in the lifecycle
     * scope.
     */
    private var speakers: ArrayList<Speaker>? = null
    private var filterText: String? = null
    var categoryIds: ArrayList<Int> = arrayListOf()
    /**
     * "==" keeps speakers in categoryIds; any other value excludes them, both in loadSpeakers and
     * in the category query below.
     */
    var categoryCondition: String  = "=="
    private var adapter: SpeakersAdapter? = null

    override fun loadDataFromDb(): Job {
        return lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                var db = MKApp.instance!!.database
                when (displayMode) {
                    0 -> {
                        // speakersOrder is converted with toInt, and 0 is used when no settings or
                        // order exist.
                        speakers = db.loadSpeakers(getUserSettings()?.speakersOrder?.toInt() ?: 0, filterText, categoryIds, categoryCondition)
                    }
                    else -> {
                        var searchCategories: ArrayList<SpeakerCategory> = arrayListOf()
                        val conditions = categoryIds
                        val params = categoryCondition
                        val categoriesCondition: String
                        // Each id adds a clause followed by a separator, " OR  " when including
                        // and " AND " when excluding, so the separators can be cut off later.
                        var condition = StringBuilder()
                        for (i in 0 until conditions.size) {
                            val id = conditions[i]
                            if (TextUtils.equals(params, "==")) {
                                condition.append("id = ")
                                condition.append(id)
                                condition.append(" OR  ")
                            } else {
                                condition.append("id != ")
                                condition.append(id)
                                condition.append(" AND ")
                            }
                        }

                        if (condition.length > 0) {
                            // Removes the last four characters of the final separator, and a
                            // harmless space remains: ids [3, 5] with "==" give "id = 3 OR  id = 5
                            // " and so " WHERE id = 3 OR  id = 5 ". With no ids, every category is
                            // read.
                            val action_condition = condition.substring(0, condition.length - 4)
                            categoriesCondition = StringBuilder(" WHERE ").append(action_condition).toString()
                        } else {
                            categoriesCondition = " "
                        }
                        val query = "SELECT * FROM SpeakerCategory " + categoriesCondition + " ORDER BY position"
                        val cursor = db.readableDatabase.rawQuery(query,null)
                        cursor.moveToFirst()

                        // A category with id 0 and an empty name is placed ahead of the table
                        // rows, so it is the first one queried for speakers.
                        var speakerCategory = SpeakerCategory()
                        speakerCategory.id = 0
                        speakerCategory.name = ""
                        searchCategories.add(speakerCategory)

                        var accentColor: String? = null
                        try {
                            // Masking drops the alpha byte, so an accent of 0xFF2196F3 becomes
                            // "#2196F3". If the config or the formatting fails, the value stays
                            // null and the black fallback below is kept.
                            accentColor = String.format("#%06X", 0xFFFFFF and MKApp.instance!!.appConfig!!.accentColor)

                        } catch (e: Exception) {}

                        while (!cursor.isAfterLast) {
                            speakerCategory = SpeakerCategory()
                            // Reads the columns by position: 0 is the id, 2 the name, 3 the colour
                            // and 4 the text colour.
                            speakerCategory.id = cursor.getInt(0)
                            speakerCategory.name = cursor.getString(2)
                            speakerCategory.color = cursor.getString(3)
                            speakerCategory.textColor = cursor.getString(4)

                            if (TextUtils.isEmpty(speakerCategory.color)) {
                                speakerCategory.color = "#000000"
                                accentColor?.let {
                                    speakerCategory.color = it
                                }
                            }
                            if (TextUtils.isEmpty(speakerCategory.textColor)) {
                                speakerCategory.textColor = "#FFFFFF"
                            }
                            // parseColor needs a leading "#", so one is added when it is missing:
                            // "FF0000" becomes "#FF0000".
                            speakerCategory.backgroundColor = Color.parseColor((if (speakerCategory.color.contains("#")) "" else "#") + speakerCategory.color)
                            speakerCategory.textColorColor = Color.parseColor((if (speakerCategory.textColor.contains("#")) "" else "#") + speakerCategory.textColor)
                            searchCategories.add(speakerCategory)
                            cursor.moveToNext()
                        }

                        cursor.close()

                        // Builds one flat list in which each category that has speakers gets a
                        // header Speaker followed by its speakers. Categories with no matches add
                        // nothing.
                        speakers = ArrayList<Speaker>()
                        for (category in searchCategories) {
                            var categoryIds: ArrayList<Int> = arrayListOf()
                            categoryIds.add(category.id)

                            // Each category is queried alone with "==", whatever categoryCondition
                            // holds, because the condition has already been applied to the
                            // category query.
                            var categorySpeakers = db.loadSpeakers(getUserSettings()?.speakersOrder?.toInt() ?: 0, filterText, categoryIds, "==" )
                            if (categorySpeakers.size > 0) {
                                var categoryHeading = Speaker()
                                categoryHeading.isCategoryHeader = true
                                categoryHeading.categoryName = category.name
                                categoryHeading.backgroundColor = category.backgroundColor
                                categoryHeading.textColor = category.textColorColor
                                speakers?.add(categoryHeading)
                                speakers?.addAll(categorySpeakers)
                            }
                        }
                    }
                }
            }

            // Runs after withContext returns, back on the lifecycle scope's main dispatcher, and
            // is skipped once the fragment has detached. A null list leaves the empty text hidden.
            if (activity != null) {
                if (speakers != null && speakers!!.size == 0) {
                    content?.emptyState?.textView?.visibility = View.VISIBLE
                } else {
                    content?.emptyState?.textView?.visibility = View.GONE
                }
                adapter?.items = speakers
                adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_search, menu)

        val searchItem: MenuItem? = menu.findItem(R.id.nav_search)
        val searchView = searchItem?.actionView as? SearchView
        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(s: String): Boolean {
                // Every keystroke stores the text and reloads. Returning false leaves the
                // SearchView's default handling in place.
                filterText = s
                loadData()
                return false
            }
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }
        })
    }
    override fun onCreateView(inflater: LayoutInflater, containerView: ViewGroup?, savedInstanceState: Bundle?): View? {
        content = SpeakersFragmentBinding.inflate(inflater, containerView, false)
        setHasOptionsMenu(true)
        return content?.root
    }

    /**
     * Fetch latest content from the server and reload the list
     */
    fun fetchSpeakersFromServer() {
        // Posted so the refreshing indicator is set through the view's message queue rather than
        // immediately.
        content?.swipeRefresh?.post(object : Runnable {
            override fun run() {
                content?.swipeRefresh?.isRefreshing = true
            }
        })

        // The sync task is kept in pendingTask and cleared in both callbacks. The list is reloaded
        // only when data came back and the fragment is still attached.
        pendingTask = getAppSettings().syncAgenda(UserApi.getGroupsArray(), object : ResultCallback<JSONObject?> {
            override fun onSuccess(data: JSONObject?) {
                pendingTask = null
                content?.swipeRefresh?.isRefreshing = false

                if (activity != null && data != null) {
                    loadData()
                }
            }
            override fun onError(error: ApiResponse) {
                pendingTask = null
                content?.swipeRefresh?.isRefreshing = false
            }
        })
    }

    /**
     * Reload the list when the fragment is shown again
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            filterText = filterText

            // Reloads when the fragment is shown, so changes made while it was hidden appear.
            loadData()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        content?.emptyState?.textView?.setText(R.string.empty)

        adapter = SpeakersAdapter(requireActivity(), arrayListOf())
        content?.list?.adapter = adapter

        content?.list?.setOnItemClickListener { root, view, position, id ->
            var item = adapter?.run { items!![position] }
            if (item != null && !item.isCategoryHeader) {
                // Records the tap with the speaker's id before the detail screen opens.
                MKApp.instance!!.logManager.addEvent(6, 3, 2, item.id)
                // Pairs the row's speaker image with the "gallery" transition name, giving
                // SpeakerActivity a shared-element animation.
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(requireActivity(), view.findViewById<View>(R.id.imageViewSpeaker), "gallery")
                val bundle = options.toBundle()
                val fragment = this@SpeakersFragment
                if (fragment.activity != null) {
                    val intent = Intent(fragment.activity!!, SpeakerActivity::class.java)
                    intent.putExtra("tag_speaker", item)
                    fragment.startActivity(intent, bundle)
                    fragment.activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
                }
            }
        }

        // The refresh spinner uses the user's accent colour, or black when no settings exist.
        content?.swipeRefresh?.setColorSchemeColors(getUserSettings()?.accentColor ?: Color.BLACK)

        content?.swipeRefresh?.setOnRefreshListener(object: SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                fetchSpeakersFromServer()
            }
        })

        // Stored data is shown first, and the server sync that follows reloads the list when it
        // succeeds.
        loadData()

        fetchSpeakersFromServer()
    }
}
