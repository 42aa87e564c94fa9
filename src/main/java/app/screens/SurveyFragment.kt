/*
 * Lists open surveys from the local database and keeps the list current by syncing with the
 * server. getDataFromDb queries surveys that are unfilled, published, listed and not yet ended,
 * then fills the adapter. refreshSurveys runs a SurveySync fetch and, on success, reloads local
 * data through loadData. A refresh is triggered by a swipe, a local survey.PUBLISH broadcast, view
 * creation, or SurveyActivity returning RESULT_OK. A value held in pendingSurveyPosition is looked
 * up and opened after the next successful fetch.
 */
package app.screens

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.SurveyActivity
import pl.elnobex.mkonferencja.activities.SurveyResultsActivity
import app.adapters.SurveyListAdapter as SurveyAdapter
import app.base.BaseFragment
import app.conference.ApiClient.ApiResponse
import app.conference.SurveySync
import app.model.Survey
import app.network.auth.ResultCallback
import app.network.auth.UserApi
import app.ui.binding.EmptyTextBinding
import app.ui.binding.RefreshListBinding
import app.ui.decoration.SpaceItemDecoration as SpacingItemDecoration
import app.utils.AppUtils

class SurveyFragment : BaseFragment<RefreshListBinding>() {
    private var adapter: SurveyAdapter? = null
    /**
     * Lets only one fetch run at a time; it is cleared in both callbacks.
     */
    private var loading = false
    /**
     * -1 means nothing is waiting. Any other value is passed to getSurvey after the next
     * successful fetch and then reset.
     */
    var pendingSurveyPosition = -1
    /**
     * Set in onViewCreated; before that, the safe call makes openSurvey's launch do nothing.
     */
    private var surveyLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * Registered for survey.PUBLISH in onViewCreated and unregistered in onDetach.
     */
    private val publishReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            refreshSurveys()
        }
    }

    /**
     * A null survey is ignored. The result comes back to the launcher registered in onViewCreated.
     */
    fun openSurvey(survey: Survey?) {
        if (survey != null) {
            val i = Intent(activity, SurveyActivity::class.java)
            i.putExtra("surveyId", survey.id)
            surveyLauncher?.launch(i)
            activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
        }
    }

    /**
     * The query runs on IO, and the views are updated back on the lifecycle scope's main
     * dispatcher.
     */
    override fun getDataFromDb(): Job = lifecycleScope.launch {
        val surveys = withContext(Dispatchers.IO) {
            val db = MKApp.instance!!.database
            val db2 = MKApp.instance!!.database
            // Times are in seconds. endDate 0 means the survey has no end, and endDate 100 keeps a
            // survey only while time is 100 or less.
            val time = System.currentTimeMillis() / 1000
            // The LEFT JOIN leaves filled NULL when a survey has no SurveyFilled row, so only
            // surveys not yet filled pass.
            val cursor = db.readableDatabase.rawQuery(
                "SELECT * FROM Survey as s LEFT JOIN SurveyFilled as sf ON s.id = sf.surveyId " +
                        "WHERE filled IS NULL AND published = 1 AND inList = 1 AND (endDate == 0 OR endDate >= ?) " +
                        "ORDER BY startDate", arrayOf(time.toString())
            )
            val list = ArrayList<Survey>(cursor.count)
            // On an empty cursor isAfterLast is already true, so the loop never runs and an empty
            // list is returned.
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val survey = db.surveyFromCursor(cursor)
                list.add(survey)
                survey.questions = db.loadQuestions(survey.id)
                // agendaItemId 0 means no linked agenda item, so no title is looked up.
                if (survey.agendaItemId != 0) {
                    survey.agendaItemTitle = db2.getAgendaItem(survey.agendaItemId).title
                }
                cursor.moveToNext()
            }
            cursor.close()
            list
        }
        // The empty text is visible only when the query returned no rows.
        content?.emptyView?.textView?.visibility = if (surveys.isEmpty()) View.VISIBLE else View.GONE
        adapter?.apply {
            this.surveys = surveys
            notifyDataSetChanged()
        }
    }

    /**
     * Each required view is looked up in turn, and missingId tracks the one being checked so the
     * exception names the first view that is absent.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_survey, container, false)
        var missingId = R.id.buttonResults
        val resultsButton: MaterialButton? = v.findViewById(R.id.buttonResults)
        if (resultsButton != null) {
            missingId = R.id.empty
            val empty: TextView? = v.findViewById(R.id.empty)
            if (empty != null) {
                val emptyView = EmptyTextBinding(empty, empty)
                missingId = R.id.recyclerViewSurveys
                val rv: RecyclerView? = v.findViewById(R.id.recyclerViewSurveys)
                if (rv != null) {
                    missingId = R.id.swipeRefreshLayout
                    val refreshLayout: SwipeRefreshLayout? = v.findViewById(R.id.swipeRefreshLayout)
                    if (refreshLayout != null) {
                        content = RefreshListBinding(v as RelativeLayout, resultsButton, emptyView, rv, refreshLayout)
                        return content?.rootView
                    }
                }
            }
        }
        // the layout is missing one of the required views
        throw NullPointerException("Missing required view with ID: " + v.resources.getResourceName(missingId))
    }

    fun refreshSurveys() {
        // A second call while a fetch is in flight returns at once.
        if (loading) return
        loading = true
        content?.refreshLayout?.post { content?.refreshLayout?.isRefreshing = true }
        // pendingTask holds the running fetch and is set to null in both callbacks.
        pendingTask = SurveySync(activity)
            .fetchSurveys(object : ResultCallback<JSONObject?> {
                override fun onSuccess(t: JSONObject?) {
                    loading = false
                    pendingTask = null
                    if (pendingSurveyPosition != -1) {
                        val survey = MKApp.instance!!.database.getSurvey(pendingSurveyPosition)
                        openSurvey(survey)

                        // Reset after one attempt so the stored survey is opened only once.
                        pendingSurveyPosition = -1
                    }
                    // Once the fragment is detached, the reload and the spinner reset are skipped.
                    if (activity == null) return

                    // A null response skips the reload but still stops the spinner.
                    if (null != t) {
                        loadData()
                    }

                    content?.refreshLayout?.isRefreshing = false
                }

                override fun onError(err: ApiResponse) {
                    loading = false
                    pendingTask = null
                    content?.refreshLayout?.isRefreshing = false
                }
            })
    }

    override fun onDetach() {
        super.onDetach()
        // With content gone, later callbacks reach no views through their safe calls.
        this.content = null
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(publishReceiver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        content?.emptyView?.textView?.setText(R.string.empty_survey)
        content?.recyclerView?.setHasFixedSize(true)

        content?.recyclerView?.addItemDecoration(SpacingItemDecoration(requireContext()))

        val linearLayoutManager = LinearLayoutManager(context)
        content?.recyclerView?.layoutManager = linearLayoutManager

        adapter = SurveyAdapter(ArrayList(), object : SurveyAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                val survey = adapter?.surveys?.get(position)
                if (survey != null) {
                    openSurvey(survey)
                }
            }
        })

        content?.recyclerView?.adapter = adapter
        content?.refreshLayout?.setOnRefreshListener { refreshSurveys() }

        loadData()
        refreshSurveys()
        // Unregistering first keeps a re-created view from registering the same receiver twice.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(publishReceiver)
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
            publishReceiver, IntentFilter("survey.PUBLISH")
        )

        // Only users whose role field equals ROLE_SPEAKER see the results button.
        if (TextUtils.equals(UserApi.getUserField("role"), "ROLE_SPEAKER")) {
            content?.button?.visibility = View.VISIBLE
            content?.button?.setOnClickListener {
                val activity = activity ?: return@setOnClickListener

                val i = Intent(activity, SurveyResultsActivity::class.java)
                startActivity(i, null)
                this.activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
            }
        }

        val userSettings = getUserSettings()
        if (null != userSettings) {
            content?.refreshLayout?.setColorSchemeColors(userSettings.accentColor)
            content?.button?.let { AppUtils.tintButton(it, userSettings.accentColor) }
        }

        // A RESULT_OK from the survey screen reloads local data and starts a new fetch.
        surveyLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                loadData()
                refreshSurveys()
            }
        }
    }

    companion object
}
