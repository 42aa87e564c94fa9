/*
 * Shows participants read from the local database: first the stored ones, then a server sync is
 * started whose result goes to RefreshCallback. The search text, the id list and the filtered flag
 * together choose one of four database queries. The loaded list is kept so that a tap can be
 * resolved by its position.
 */
package app.screens

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityOptionsCompat
import androidx.lifecycle.lifecycleScope
import app.adapters.ParticipantAdapter
import app.base.BaseFragment
import app.model.Participant
import app.ui.binding.SpeakersFragmentBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.ProfileActivity

/**
 * The list of (public) participants, with search. With [ids] it lists only those participants, or
 * with [filtered] everyone but them. A tap goes to [listener] when one is set (picker mode),
 * otherwise it opens the participant's profile.
 */
class ParticipantsFragment : BaseFragment<SpeakersFragmentBinding>() {

    /** JSON array text of participant ids. */
    var ids: String? = null
    var filtered = false
    var listener: ((Int) -> Unit)? = null

    var participants: ArrayList<Participant>? = null
    var adapter: ParticipantAdapter? = null
    private var filterText: String? = null

    /**
     * The search text is read once at the start, so a change during the load applies only to the
     * next load.
     */
    override fun getDataFromDb(): Job = lifecycleScope.launch {
        val search = filterText
        // ids must be JSON array text; org.json throws on anything else.
        val idArray = ids?.let { JSONArray(it) }
        val loaded = withContext(Dispatchers.IO) {
            val db = MKApp.instance.database
            // filtered counts only with an id list. Filtered without ids falls to the second
            // branch with a null array, and a search there passes an empty array instead.
            if (filtered && idArray != null) {
                if (search.isNullOrEmpty()) db.loadParticipantsExcluding(idArray, 0)
                else db.searchParticipantsExcluding(search, idArray, 0)
            } else {
                if (search.isNullOrEmpty()) db.loadParticipantsByIds(idArray, 0)
                else db.searchParticipantsByIds(search, idArray ?: JSONArray(), 0)
            }
        }
        // The fragment may have left its activity while the query ran; then nothing is shown.
        if (activity == null) return@launch
        // Kept so that a tap can look up the participant at the tapped position.
        participants = loaded
        content?.emptyState?.textView?.visibility = if (loaded.isEmpty()) View.VISIBLE else View.GONE
        adapter?.items = loaded
        adapter?.notifyDataSetChanged()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        content = SpeakersFragmentBinding.inflate(inflater, container, false)
        setHasOptionsMenu(true)
        return content?.root
    }

    /**
     * The lambda only stores the text, which getDataFromDb reads on its next run.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) =
        addSearchMenu(menu, inflater) { filterText = it }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        content?.emptyState?.textView?.setText(R.string.empty)

        adapter = ParticipantAdapter(requireActivity(), arrayListOf())
        adapter?.selectable = listener != null
        content?.list?.adapter = adapter
        content?.list?.setOnItemClickListener { _, row, position, _ ->
            val pick = listener
            // In picker mode the listener gets the list position, not a participant id, and no
            // profile opens.
            if (pick != null) {
                pick(position)
                return@setOnItemClickListener
            }
            // getOrNull covers a position past the kept list.
            val participant = participants?.getOrNull(position) ?: return@setOnItemClickListener
            val activity = activity ?: return@setOnItemClickListener
            // The avatar view is the shared element under the name "gallery", which the profile
            // screen has to use as well for the transition to play.
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, row.findViewById(R.id.imageViewSpeaker), "gallery")
            val intent = Intent(activity, ProfileActivity::class.java)
            intent.putExtra("object", participant)
            startActivity(intent, options.toBundle())
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
        }

        content?.swipeRefresh?.setColorSchemeColors(getUserSettings()?.accentColor ?: Color.BLACK)
        content?.swipeRefresh?.setOnRefreshListener { fetchParticipants() }

        // Stored participants first, then the server's list
        loadData()
        fetchParticipants()
    }

    fun fetchParticipants() {
        // Posted to the view's message queue, so the spinner is turned on after the current layout
        // pass.
        content?.swipeRefresh?.post { content?.swipeRefresh?.isRefreshing = true }
        pendingTask = getAppSettings().syncParticipants(RefreshCallback(this))
    }
}
