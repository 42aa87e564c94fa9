/*
 * Shows the streams stored in the local Stream table in a pull-to-refresh RecyclerView, and opens
 * a tapped stream in a way chosen by its type. refreshStreams asks getAppSettings().syncStreams
 * for the user's groups' streams. On a successful, non-null response it calls loadData, and
 * getDataFromDb reads the table on the IO dispatcher and diffs the rows into the adapter on the
 * main thread. onCreateView builds the binding by hand. onViewCreated then creates the adapter and
 * attaches it before the first loadData. A sync runs on every resume and on every swipe.
 */
package app.screens

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapters.StreamListAdapter
import app.base.BaseFragment
import app.base.BaseActivity as ChatHost
import app.conference.ApiClient.ApiResponse
import app.conference.DateFormats.dateTimeFormat
import app.conference.DateFormats.formatTimestampWithZone
import app.model.Stream
import app.network.auth.ResultCallback
import app.network.auth.UserApi
import app.ui.binding.EmptyTextBinding
import app.ui.binding.SwipeListBinding
import app.ui.util.addLinearSpaceDecoration
import app.utils.AppUtils.showMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.VideoActivity
import pl.elnobex.mkonferencja.activities.VideoWebActivity

class StreamsFragment : BaseFragment<SwipeListBinding>() {

    /**
     * Stays null until onViewCreated, and while it is null getDataFromDb still updates the empty
     * view but leaves the list unchanged.
     */
    private var adapter: StreamListAdapter? = null

    override fun getDataFromDb(): Job {
        return this@StreamsFragment.lifecycleScope.launch {
            // Reads every row, with the earliest streamStart first, which sets the order of the
            // list.
            val streams = withContext(Dispatchers.IO) {
                val cursor = MKApp.instance!!.database.readableDatabase.rawQuery(
                    "SELECT * FROM Stream ORDER BY streamStart ASC",
                    null
                )
                cursor.moveToFirst()
                val result: ArrayList<Stream> = arrayListOf()
                while (!cursor.isAfterLast) {
                    // Arguments are positional against SELECT *, so they depend on the table's
                    // column order: column 12 is passed tenth, followed by a fixed "", then
                    // columns 9 and 10, a null and column 11.
                    val stream = Stream(
                        cursor.getInt(0),
                        cursor.getInt(1),
                        cursor.getInt(2),
                        cursor.getInt(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(6),
                        cursor.getString(7),
                        cursor.getString(8),
                        cursor.getInt(12),
                        "",
                        cursor.getInt(9),
                        cursor.getString(10),
                        null,
                        cursor.getInt(11)
                    )
                    result.add(stream)
                    cursor.moveToNext()
                }
                cursor.close()
                result
            }
            adapter?.let { adapter ->
                val diffResult =
                    DiffUtil.calculateDiff(StreamListAdapter.StreamDiffCallback(adapter.streams, streams))
                adapter.streams.clear()
                adapter.streams.addAll(streams)
                diffResult.dispatchUpdatesTo(adapter)
            }
            // The empty text is shown only when the table has no rows, for example 0 rows gives
            // VISIBLE and 3 rows gives GONE.
            binding?.empty?.root?.visibility = if (streams.size > 0) View.GONE else View.VISIBLE


        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Each required view is looked up and a NullPointerException naming its resource is thrown
        // if the layout lacks it.
        val view = inflater.inflate(R.layout.fragment_streams, container, false);
        val emptyView = view.findViewById<TextView>(R.id.empty) ?: throw NullPointerException(
            "Missing required view with ID: "
                    + view.resources.getResourceName(R.id.empty)
        )
        val listView = view.findViewById<RecyclerView>(R.id.listView) ?: throw NullPointerException(
            "Missing required view with ID: "
                    + view.resources.getResourceName(R.id.listView)
        )
        val swipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            ?: throw NullPointerException(
                "Missing required view with ID: "
                        + view.resources.getResourceName(R.id.swipeRefreshLayout)
            )
        // The inflated root is cast to ConstraintLayout, so a different root type in
        // fragment_streams fails here with a ClassCastException. emptyView fills both fields of
        // EmptyTextBinding.
        binding = SwipeListBinding(
            view as ConstraintLayout,
            EmptyTextBinding(emptyView, emptyView),
            listView,
            swipeRefreshLayout
        )
        return binding?.root
    }


    private fun refreshStreams() {
        // The spinner is turned on here, and both callbacks turn it off and set pendingTask back
        // to null.
        binding?.swipeRefreshLayout?.setRefreshing(true)
        pendingTask = getAppSettings().syncStreams(UserApi.getGroupsArray(), object : ResultCallback<JSONObject> {
            override fun onSuccess(obj: JSONObject?) {
                pendingTask = null
                binding?.swipeRefreshLayout?.setRefreshing(false)
                // Data is reloaded only if the fragment is still attached and the response is
                // non-null. onError keeps the current list.
                if (activity != null) {
                    if (obj != null) {
                        loadData()
                    }
                }
            }

            override fun onError(error: ApiResponse) {
                pendingTask = null
                binding?.swipeRefreshLayout?.setRefreshing(false)
            }
        })
    }

    /**
     * Every resume starts a network sync, and the list is reloaded only if that sync succeeds.
     */
    override fun onResume() {
        super.onResume()
        refreshStreams()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.empty?.root?.setText(R.string.empty)
        // Times are compared in seconds. With now = 1000 and streamStart = 1500 a start-time
        // message is shown and nothing opens, while with streamStart = 500 the stream opens. When
        // streamStart is 0, streamEnd takes its place in the same check and the same message. When
        // both are 0, or the item is null, the stream opens at once.
        adapter = StreamListAdapter {
            val now = System.currentTimeMillis() / 1000
            val streamStart = it?.streamStart ?: 0
            val streamEnd = it?.streamEnd ?: 0
            if (streamStart > 0) {
                if (streamStart > now) {
                    showMessage(
                        this@StreamsFragment,
                        getString(
                            R.string.live_stream_start_at,
                            formatTimestampWithZone(
                                null,
                                streamStart,
                                dateTimeFormat,
                                false
                            )
                        )
                    )
                    return@StreamListAdapter
                }
            } else if (streamEnd > 0) {
                if (streamEnd > now) {
                    showMessage(
                        this@StreamsFragment,
                        getString(
                            R.string.live_stream_start_at,
                            formatTimestampWithZone(
                                null,
                                streamEnd,
                                dateTimeFormat,
                                false
                            )
                        )
                    )
                    return@StreamListAdapter
                }
            }
            val activity = this@StreamsFragment.activity
            // Type 0 opens VideoWebActivity with streamCode under "data", type 1 opens a meeting
            // through the host activity, and type 2 opens VideoActivity with streamCode under
            // "url". A null item or any other type does nothing.
            when (it?.streamType) {
                0 -> {
                    if (activity == null) return@StreamListAdapter
                    val videoIntent = Intent(activity, VideoWebActivity::class.java)
                    videoIntent.putExtra("data", it!!.streamCode)
                    videoIntent.putExtra("roomId", it.chatRoomId)
                    startActivity(videoIntent)
                    activity.overridePendingTransition(
                        R.anim.slide_in_right,
                        R.anim.slide_from_center_to_left
                    )
                }

                1 -> {
                    val userManager = UserApi(requireContext())
                    var displayName: String? = null
                    // displayName stays null for a user who is not logged in, and null code or
                    // password values are passed as "".
                    if (userManager.isLoggedIn) {
                        val user = userManager.user
                        displayName = user.fullName
                    }
                    val baseActivity = activity
                    // The meeting opens only when the host activity is a ChatHost. Otherwise the
                    // tap has no effect.
                    if (baseActivity is ChatHost) {
                        baseActivity.openZoomMeeting(
                            it!!.streamCode ?: "", it.streamPassword ?: "", displayName
                        )
                    }
                }

                2 -> {
                    if (activity == null) return@StreamListAdapter
                    val videoIntent = Intent(
                        activity,
                        VideoActivity::class.java
                    )
                    videoIntent.putExtra("url", it!!.streamCode)
                    videoIntent.putExtra("roomId", it.chatRoomId)
                    startActivity(videoIntent)
                    activity.overridePendingTransition(
                        R.anim.slide_in_right,
                        R.anim.slide_from_center_to_left
                    )
                }
            }
        }

        binding?.listView?.setHasFixedSize(false)
        binding?.listView?.addLinearSpaceDecoration()
        binding?.listView?.adapter = adapter
        // Called only after the adapter is attached, so the first read fills the list instead of
        // updating the empty view alone.
        loadData()
        // A swipe runs the same sync as onResume.
        binding?.swipeRefreshLayout?.setOnRefreshListener { refreshStreams() }
    }

    companion object
}
