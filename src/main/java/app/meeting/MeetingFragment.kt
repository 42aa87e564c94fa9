/*
 * Lists one day's meetings in a recycler view. Each resume calls loadData. loadDataFromDb reads
 * the day's meetings on the IO dispatcher, then fills the adapter and toggles an empty-state text.
 * Tapping a row opens MeetingPreviewActivity through a result launcher whose return reloads the
 * list. The view binding is built by hand in onCreateView and cleared on detach, which is why view
 * access goes through null-safe calls.
 */
package app.meeting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFragment
import app.network.auth.UserApi
import app.schedule.ui.MeetingAdapter
import app.model.Meeting
import app.ui.binding.EmptyTextBinding
import app.ui.binding.RecyclerToolbarBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.meeting.MeetingPreviewActivity

class MeetingFragment : BaseFragment<RecyclerToolbarBinding>() {


    /**
     * Holds the same list last given to the adapter, so a clicked position indexes both alike.
     */
    private var meetings: ArrayList<Meeting>? = null
    private var adapter: MeetingAdapter? = null
    /**
     * Start of the shown range. loadDataFromDb reads meetings from dayStart to dayStart + 86399,
     * for example 0 to 86399, which is one day less a second when counted in seconds.
     */
    var dayStart: Int = 0
    private var previewLauncher: ActivityResultLauncher<Intent>? = null


    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
        // Drops the binding so the detached fragment keeps no views, and later content?. calls
        // become no-ops.
        content = null
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {

        super.onResume()
        loadData()
    }

    override fun loadDataFromDb(): Job {

        return lifecycleScope.launch {

            val loaded = withContext(Dispatchers.IO) {
                // Runs the database read off the main thread. The result is assigned and shown
                // after withContext returns, back in lifecycleScope's main-thread context.
                MKApp.instance!!.meetingApi.getMeetingsInRange(dayStart, dayStart + 86399)
            }
            meetings = loaded
            // A null result hides the empty text, because only a size of exactly 0 shows it.
            if (meetings?.size == 0) {
                content?.toolbarInclude?.textView?.visibility = View.VISIBLE
            } else content?.toolbarInclude?.textView?.visibility = View.GONE
            adapter?.setItems(activity, meetings)
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered while the fragment is being created, as result launchers must be. The
        // callback ignores the result, so a cancelled preview also reloads the list.
        previewLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { loadData() }
        content?.toolbarInclude?.textView?.setText(R.string.no_meetings)
        content?.recyclerList?.setHasFixedSize(false)
        content?.recyclerList?.layoutManager = LinearLayoutManager(context)
        // Without user settings no adapter is created, so the list shows nothing and no row can be
        // tapped.
        userSettings?.let { settings ->
            adapter = MeetingAdapter(requireActivity(), UserApi(activity), settings, ArrayList(), object : MeetingAdapter.OnItemClickListener {
                override fun onItemClick(position: Int) {
                    val meeting = meetings?.get(position)
                    // The tap is ignored if the position has no loaded meeting or the fragment has
                    // no activity.
                    if (meeting == null || activity == null) return
                    MKApp.instance!!.logManager.addEvent(23, 3, 2, meeting.id)

                    val intent = Intent(activity, MeetingPreviewActivity::class.java)
                    intent.putExtra("meeting", meeting)
                    previewLauncher?.launch(intent)

                    activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
                }
            })
            content?.recyclerList?.adapter = adapter
        }
    }

    /**
     * Binds views by hand. A missing R.id.empty or R.id.recyclerViewMeeting throws with the
     * resource name, and a root that is not a RelativeLayout fails the cast.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_meeting, container, false)
        val id = root.findViewById<View>(R.id.empty)

        if (id != null) {
            val view = EmptyTextBinding(id as TextView, id)
            val id2 = root.findViewById<View>(R.id.recyclerViewMeeting)

            if (id2 != null) {
                content = RecyclerToolbarBinding(root as RelativeLayout, view, id2 as RecyclerView)
                return content!!.rootLayout
            }

            throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.recyclerViewMeeting))
        } else
            throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.empty))
    }

    /** Reloads this day's meetings from the database. */
    fun refresh() = loadData()

    companion object
}
