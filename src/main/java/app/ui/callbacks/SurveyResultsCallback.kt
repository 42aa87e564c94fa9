/*
 * Handles the survey results response. Both outcomes clear the activity's pending request and stop
 * the refresh spinner. Success also parses the JSON with Gson into SurveyResults, stores it and
 * shows its surveys.
 */
package app.ui.callbacks

import app.adapters.SurveyAdapter
import app.conference.ApiClient
import app.model.SurveyResults
import app.network.auth.ResultCallback
import com.google.gson.Gson
import org.json.JSONObject
import pl.elnobex.mkonferencja.activities.SurveyResultsActivity

class SurveyResultsCallback(private val activity: SurveyResultsActivity) : ResultCallback<JSONObject?> {
    override fun onSuccess(response: JSONObject?) {
        val json = response
        activity.request = null
        val results = Gson().fromJson(json.toString(), SurveyResults::class.java)
        activity.surveyResults = results

        val binding = activity.binding
        binding.swipeRefreshLayout.isRefreshing = false

        // The list updates only when surveys is non-null and the adapter is a SurveyAdapter;
        // otherwise the old items stay.
        if (results?.surveys != null) {
            val surveys = activity.binding.recyclerViewSurveys
            (surveys.adapter as? SurveyAdapter)?.apply {
                items = results.surveys
                notifyDataSetChanged()
            }
        }
    }

    override fun onError(error: ApiClient.ApiResponse) {
        activity.request = null
        activity.binding.swipeRefreshLayout.isRefreshing = false
    }
}
