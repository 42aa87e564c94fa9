/*
 * Lists the questions for one agenda item in a swipe-to-refresh RecyclerView, and lets users vote
 * for them or, as moderator, toggle a question's state. loadQuestions is the only fetch path: it
 * runs on create, on pull-to-refresh and on each local "agendaQuestion.CHANGED" broadcast, and
 * keeps at most one request in flight in request. Votes and state changes go through
 * ConferenceSync behind a progress dialog. A state change patches the clicked Question in place
 * and redraws the list. The static isActive flag follows onResume and onPause, so other code can
 * tell whether the screen is in front.
 */
package pl.elnobex.mkonferencja.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseActivity
import app.conference.ApiClient.ApiResponse
import app.conference.ConferenceSync
import app.model.Question
import app.network.auth.ResultCallback
import app.network.auth.UserApi
import app.ui.binding.AgendaQuestionsBinding
import app.ui.callbacks.AgendaVoteCallback
import app.utils.AppUtils
import com.google.android.material.button.MaterialButton
import okhttp3.Call
import org.json.JSONObject
import pl.mkonferencja.mowievents.R

/**
 * The questions asked to one agenda item (extra "agendaId"), most voted first. Each question can be
 * voted for; a moderator can also publish or hide it. The list reloads on an
 * "agendaQuestion.CHANGED" push.
 */
class AgendaQuestionsActivity : BaseActivity() {
    /**
     * Assigned in onCreate before the first load; loadQuestions, its callbacks and getBinding read
     * it, so they must not run before onCreate.
     */
    lateinit var binding: AgendaQuestionsBinding
    var adapter: QuestionsAdapter? = null
    /**
     * Stays 0 when the starting intent has no "agendaId", and is then sent to the server as is.
     */
    private var agendaId = 0
    /**
     * The pending load, kept so a new load or onDestroy can cancel it; it is set back to null once
     * a result arrives.
     */
    private var request: Call? = null

    /**
     * Registered in onCreate and unregistered in onDestroy, so broadcasts reload the list for the
     * whole life of the activity, also while it is paused.
     */
    private val changedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            loadQuestions()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AgendaQuestionsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        agendaId = intent.getIntExtra("agendaId", 0)

        adapter = QuestionsAdapter()
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
        binding.refreshLayout.setOnRefreshListener { loadQuestions() }
        LocalBroadcastManager.getInstance(this).registerReceiver(changedReceiver, IntentFilter("agendaQuestion.CHANGED"))
        loadQuestions()
    }

    override fun onResume() {
        super.onResume()
        isActive = true
    }

    override fun onPause() {
        super.onPause()
        isActive = false
    }

    override fun onDestroy() {
        super.onDestroy()
        request?.cancel()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(changedReceiver)
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_from_left_to_center, R.anim.slide_from_center_to_right)
    }

    fun loadQuestions() {
        binding.refreshLayout.isRefreshing = true
        // The previous call is cancelled first, so a burst of broadcasts or refreshes puts only
        // the last request's result on screen.
        request?.cancel()
        request = ConferenceSync(this).loadQuestions(agendaId, object : ResultCallback<ArrayList<Question>> {
            override fun onSuccess(questions: ArrayList<Question>?) {
                request = null
                binding.refreshLayout.isRefreshing = false
                // A null list from the server is shown as an empty one, so items is never null.
                adapter?.items = questions ?: ArrayList()
                adapter?.notifyDataSetChanged()
                // The empty view shows both for a null result and for an empty list.
                binding.emptyView.visibility = if (questions.isNullOrEmpty()) View.VISIBLE else View.GONE
            }

            override fun onError(error: ApiResponse) {
                request = null
                binding.refreshLayout.isRefreshing = false
                // On failure the old items stay on screen; only the spinner stops and a message
                // appears.
                AppUtils.showMessage(this@AgendaQuestionsActivity, getString(R.string.error_connection), binding.contentLayout)
            }
        })
    }

    private fun vote(question: Question) {
        showProgressById(R.string.sending)
        // The progress shown here is not dismissed in this method; AgendaVoteCallback receives the
        // activity and the question to handle the result.
        ConferenceSync(this).voteForQuestion(question.id, AgendaVoteCallback(this, question))
    }

    /** Publishes a waiting question (status 1) or hides a published one (status 0). */
    private fun changeStatus(question: Question) {
        // State 1 becomes 0, and any other value, not only 0, becomes 1.
        val status = if (question.state == 1) 0 else 1
        showProgressById(R.string.sending)
        ConferenceSync(this).setQuestionStatus(question.id, status, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject?) {
                dismissProgress()
                // The local Question changes only after the server accepted the new state, so the
                // button label set in onBindViewHolder follows the server.
                question.state = status
                adapter?.notifyDataSetChanged()
            }

            override fun onError(error: ApiResponse) {
                dismissProgress()
                AppUtils.showMessage(this@AgendaQuestionsActivity, getString(R.string.error), binding.contentLayout)
            }
        })
    }

    inner class QuestionsAdapter : RecyclerView.Adapter<QuestionsAdapter.QuestionViewHolder>() {
        var items = ArrayList<Question>()
        /**
         * Read once, when the adapter is built in onCreate; a login change while the screen is
         * open is not seen until the activity is created again.
         */
        private val moderator = UserApi.isAdmin()

        inner class QuestionViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            val question: TextView = v.findViewById(R.id.textViewQuestion)
            val info: TextView = v.findViewById(R.id.textViewQuestionInfo)
            val status: MaterialButton = v.findViewById(R.id.buttonQuestionStatus)
            val voteButton: MaterialButton = v.findViewById(R.id.buttonQuestionVote)

            init {
                // bindingAdapterPosition is -1 while an item is being removed or is not yet bound;
                // getOrNull then gives null and the click is dropped instead of throwing.
                voteButton.setOnClickListener { items.getOrNull(bindingAdapterPosition)?.let { vote(it) } }
                status.setOnClickListener { items.getOrNull(bindingAdapterPosition)?.let { changeStatus(it) } }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuestionViewHolder =
            QuestionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_agenda_question, parent, false))

        override fun onBindViewHolder(holder: QuestionViewHolder, position: Int) {
            val q = items[position]
            holder.question.text = q.question
            holder.info.text = getString(R.string.agenda_question_info, q.date, q.votes)
            holder.status.visibility = if (moderator) View.VISIBLE else View.GONE
            // The label names the action a tap will take: a question in state 1 offers hide, and
            // any other state offers publish.
            holder.status.setText(if (q.state == 1) R.string.agenda_question_hide else R.string.agenda_question_publish)
        }

        override fun getItemCount(): Int = items.size
    }

    companion object {
        /** True while the screen is in front, so a question push needs no notification. */
        @JvmStatic
        var isActive = false

        @JvmStatic
        fun getBinding(activity: AgendaQuestionsActivity): AgendaQuestionsBinding = activity.binding
    }
}
