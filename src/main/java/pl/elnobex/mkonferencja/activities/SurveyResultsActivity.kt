/*
 * Keeps one RecyclerView and swaps its adapter for each level, recording the chosen survey and
 * question in two private fields that onBackPressed reads to step back up. Fetching goes through
 * refresh, which runs on creation and on pull to refresh. The pending Call is kept in request,
 * which blocks a second fetch while it is set and is cancelled in onDestroy.
 */
package pl.elnobex.mkonferencja.activities

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapters.SurveyAdapter
import app.adapters.SurveyChartAdapter
import app.adapters.SurveyResultAdapter
import app.base.BaseActivity
import app.conference.SurveySync
import app.model.SurveyQuestion
import app.model.SurveyResult
import app.model.SurveyResults
import app.ui.binding.SurveyResultsBinding
import app.ui.callbacks.SurveyRefreshRunnable
import app.ui.callbacks.SurveyResultsCallback
import okhttp3.Call
import pl.mkonferencja.mowievents.R

/**
 * The results of the surveys, fetched from the server: the list of surveys, then the questions of
 * the chosen survey, then the answer bars of the chosen question. Back goes up one level.
 */
class SurveyResultsActivity : BaseActivity() {
    lateinit var binding: SurveyResultsBinding
    var request: Call? = null
    var surveyResults: SurveyResults? = null
    private var survey: SurveyQuestion? = null
    private var question: SurveyResult? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SurveyResultsBinding.inflate(layoutInflater)
        setContentView(binding.rootLayout)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.recyclerViewSurveys.layoutManager = LinearLayoutManager(this)
        binding.swipeRefreshLayout.setOnRefreshListener { refresh() }
        showSurveys()
        refresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        request?.cancel()
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_from_left_to_center, R.anim.slide_from_center_to_right)
    }

    /**
     * Back leaves one level at a time. From a question's bars it goes to that survey's questions,
     * since showQuestions clears question. From the questions it goes to the survey list, since
     * showSurveys clears both. Only at the survey list does the screen close.
     */
    override fun onBackPressed() {
        when {
            question != null -> survey?.let { showQuestions(it) }
            survey != null -> showSurveys()
            else -> super.onBackPressed()
        }
    }

    private fun refresh() {
        // A non-null request means a fetch is still held, so a second pull or call starts no new
        // one.
        if (request != null) return
        binding.swipeRefreshLayout.post(SurveyRefreshRunnable(this))
        request = SurveySync(this).fetchSurveyResults(SurveyResultsCallback(this))
    }

    private fun showSurveys() {
        survey = null
        question = null
        setTitle(R.string.drawer_surveys)
        binding.swipeRefreshLayout.isEnabled = true
        // surveyResults may still be null before the first fetch answers. The click handler reads
        // surveyResults again at click time, and getOrNull skips a position that has no survey.
        binding.recyclerViewSurveys.adapter = SurveyAdapter(surveyResults?.surveys, object : SurveyAdapter.SurveyClickListener {
            override fun onItemClick(pos: Int) {
                surveyResults?.surveys?.getOrNull(pos)?.let { showQuestions(it) }
            }
        })
    }

    private fun showQuestions(chosen: SurveyQuestion) {
        survey = chosen
        question = null
        title = chosen.name
        // Pull to refresh works only on the survey list; showSurveys turns it back on.
        binding.swipeRefreshLayout.isEnabled = false
        binding.recyclerViewSurveys.adapter = SurveyResultAdapter(chosen.questions, object : SurveyResultAdapter.OnSurveyClickListener {
            override fun onItemClick(position: Int) {
                chosen.questions?.getOrNull(position)?.let { showChart(it) }
            }
        })
    }

    private fun showChart(chosen: SurveyResult) {
        question = chosen
        title = chosen.question
        binding.recyclerViewSurveys.adapter = SurveyChartAdapter(chosen.items)
    }
}
