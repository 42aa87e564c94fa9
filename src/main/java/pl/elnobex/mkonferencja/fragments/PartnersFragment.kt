/*
 * Reads partner types from the local database, filtered by ids and text, and builds each type's
 * section of partners off the main thread. It then flattens the sections into one list for a
 * PartnerListAdapter, tagging each partner with its section title. onViewCreated first shows
 * stored data through loadData and then calls fetchPartners, which syncs with the server and loads
 * again on success; swipe-to-refresh runs the same sync. The search menu only stores filterText,
 * which the next load uses. partners is kept as the list the adapter shows, so a click position
 * maps to the right partner.
 */
package pl.elnobex.mkonferencja.fragments

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import app.adapters.PartnerListAdapter
import app.base.BaseFragment
import app.conference.ApiClient.ApiResponse
import app.model.Partner
import app.model.PartnerListItem
import app.network.auth.ResultCallback
import app.ui.binding.SpeakersFragmentBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.PartnerDetailsActivity

/**
 * The partners, grouped by partner type in the types' order, with search. [ids] are partner type
 * ids: with [text] "==" only those types are shown, with any other condition all but them.
 * [number] is the module's display option, passed to the list adapter.
 */
class PartnersFragment : BaseFragment<SpeakersFragmentBinding>() {

    var ids: ArrayList<Int> = ArrayList()
    var text: String? = null
    var number: Int = 0

    private var partners = ArrayList<Partner>()
    private var adapter: PartnerListAdapter? = null
    private var filterText: String? = null

    override fun getDataFromDb(): Job = lifecycleScope.launch {
        // Read once on the main thread, so the background query uses one value even if the search
        // text changes meanwhile.
        val search = filterText
        val loaded = withContext(Dispatchers.IO) { loadPartners(search) }
        // If the fragment was detached while loading, the result is dropped.
        if (activity == null) return@launch
        partners = loaded
        content?.emptyState?.textView?.visibility = if (loaded.isEmpty()) View.VISIBLE else View.GONE
        adapter?.partners = loaded
        adapter?.notifyDataSetChanged()
    }

    private fun loadPartners(search: String?): ArrayList<Partner> {
        val db = MKApp.instance.database
        val database = db.readableDatabase
        var where = ""
        // For example, ids [3, 7] with text "==" give " WHERE id IN (?,?)" and the arguments ["3",
        // "7"]; any other text gives NOT IN. With no ids there is no WHERE and the argument array
        // is empty, so every type is read.
        if (ids.isNotEmpty()) {
            val marks = ids.joinToString(",") { "?" }
            where = if (TextUtils.equals(text, "==")) " WHERE id IN ($marks)" else " WHERE id NOT IN ($marks)"
        }
        val typeCursor = database.rawQuery(
            "SELECT id, name, position, grid, priority FROM PartnerType$where ORDER BY position",
            ids.map { it.toString() }.toTypedArray()
        )
        val sections = ArrayList<PartnerListItem>()
        // On an empty result isAfterLast is already true, so no section is added.
        typeCursor.moveToFirst()
        // addPartnerSection moves the cursor on to the next type itself
        while (!typeCursor.isAfterLast) {
            db.addPartnerSection(typeCursor, sections, database, false, search)
        }
        typeCursor.close()

        val result = ArrayList<Partner>()
        // Sections come in type position order, so partners stay grouped by type in the flat list.
        for (section in sections) {
            for (partner in section.partnerList) {
                partner.partnerTypeName = section.title
                result.add(partner)
            }
        }
        return result
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        content = SpeakersFragmentBinding.inflate(inflater, container, false)
        // Needed for onCreateOptionsMenu to be called, which adds the search item.
        setHasOptionsMenu(true)
        return content?.root
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) =
        addSearchMenu(menu, inflater) { filterText = it }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        content?.emptyState?.textView?.setText(R.string.empty)

        // The adapter starts with the list as it is now; getDataFromDb gives it each new list.
        adapter = PartnerListAdapter(partners, requireActivity(), number)
        content?.list?.adapter = adapter
        content?.list?.setOnItemClickListener { _, _, position, _ ->
            val partner = partners.getOrNull(position) ?: return@setOnItemClickListener
            MKApp.instance.logManager.addEvent(7, 3, 2, partner.id)
            val activity = activity ?: return@setOnItemClickListener
            val intent = Intent(activity, PartnerDetailsActivity::class.java)
            // The partner is passed whole as an extra, so the Partner type has to be Parcelable or
            // Serializable.
            intent.putExtra("partner", partner)
            startActivity(intent)
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
        }

        // Falls back to black when there are no user settings.
        content?.swipeRefresh?.setColorSchemeColors(getUserSettings()?.accentColor ?: Color.BLACK)
        content?.swipeRefresh?.setOnRefreshListener { fetchPartners() }

        // Stored partners first, then the server's list
        loadData()
        fetchPartners()
    }

    fun fetchPartners() {
        // Posted so the indicator is set once the view is laid out.
        content?.swipeRefresh?.post { content?.swipeRefresh?.isRefreshing = true }
        pendingTask = getAppSettings().syncPartners(object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject?) {
                // pendingTask is cleared on both outcomes, once the request is over.
                pendingTask = null
                content?.swipeRefresh?.isRefreshing = false
                // A null result or a detached fragment leaves the shown list as it is.
                if (activity != null && data != null) {
                    loadData()
                }
            }

            override fun onError(error: ApiResponse) {
                pendingTask = null
                // On error the stored list stays and only the indicator stops.
                content?.swipeRefresh?.isRefreshing = false
            }
        })
    }
}
