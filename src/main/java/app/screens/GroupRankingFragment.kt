/*
 * Shows a ranking list of groups with pull-to-refresh. loadGroupRanking runs when the view is
 * first created and again on each swipe. It turns the spinner on, requests the ranking JSON and
 * records the call as pendingTask. Its callback clears pendingTask, sorts the returned groups and
 * hands them to the adapter. The adapter starts with an empty array, so the list is usable before
 * the first response arrives.
 */
package app.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapters.RankingAdapter
import app.base.BaseFragment
import app.conference.ApiClient.ApiResponse
import app.network.auth.JsonCallback
import app.network.auth.ResultCallback
import app.network.auth.UserApi
import app.ui.binding.FrameListBinding
import app.utils.AppUtils
import org.json.JSONArray
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp

class GroupRankingFragment : BaseFragment<FrameListBinding>() {
    var adapter: RankingAdapter? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_group_ranking, container, false)
        val binding = FrameListBinding.bind(view)
        content = binding
        return binding.rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter = RankingAdapter(JSONArray(), activity)
        content?.listView?.adapter = adapter
        content?.emptyView?.textView?.setText(R.string.empty)

        content?.refreshLayout?.let {
            it.setColorSchemeColors(
                MKApp.instance.appConfig?.accentColor
                    ?: ContextCompat.getColor(MKApp.instance, R.color.accent2)
            )
        }
        content?.refreshLayout?.setOnRefreshListener { this.loadGroupRanking() }

        loadGroupRanking()
    }

    fun loadGroupRanking() {
        // Posted rather than set directly, so the spinner is switched on after the layout is
        // ready; both callbacks switch it off directly.
        content?.refreshLayout?.post {
            content?.refreshLayout?.isRefreshing = true
        }

        val api = UserApi(activity)
        val callback: ResultCallback<JSONObject> = object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject?) {
                pendingTask = null

                // Once the fragment is detached, nothing else is touched; pendingTask has already
                // been cleared.
                if (activity == null) {
                    return
                }

                var items: JSONArray? = data?.optJSONArray("groups")
                // Only a non-empty array is sorted: its entries are copied into a list, sorted
                // with GamificationPointsComparator and written into a new JSONArray. An entry
                // that is not an object becomes null and reaches the comparator as null.
                if (items != null && items.length() > 0) {
                    val sortedItems = JSONArray()
                    val itemsList = ArrayList<JSONObject?>()
                    for (index in 0..<items.length()) {
                        val item = items.optJSONObject(index)
                        itemsList.add(item)
                    }

                    itemsList.sortWith(GamificationPointsComparator)

                    for (item in itemsList) {
                        sortedItems.put(item)
                    }
                    items = sortedItems
                }

                // A response without a groups array shows an empty list rather than keeping the
                // old rows.
                if (items == null) {
                    items = JSONArray()
                }
                adapter?.groups = items
                adapter?.notifyDataSetChanged()

                content?.refreshLayout?.isRefreshing = false
            }

            override fun onError(error: ApiResponse) {
                pendingTask = null

                content?.refreshLayout?.isRefreshing = false
            }
        }

        val url = (MKApp.instance.config.baseUrl
                + "/user-groups-ranking.json" + api.buildQueryParams())
        val call = api.get(url)
        call.enqueue(JsonCallback(api, callback))
        // Each call replaces pendingTask, so a refresh during a running request keeps only the
        // newest call.
        pendingTask = call
    }

    companion object
}
