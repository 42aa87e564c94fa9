/*
 * Turns the result of an article vote into feedback on NewsDetailActivity. Success shows a voted
 * toast and reloads the article. An error picks an alert message by searching the error body's
 * text for known codes. Both paths dismiss the progress indicator last.
 */
package app.ui.callbacks

import app.conference.ApiClient.ApiResponse
import app.utils.AppUtils
import app.network.auth.ResultCallback
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.activities.NewsDetailActivity

class VoteResultCallback(
    private val activity: NewsDetailActivity
) : ResultCallback<JSONObject> {

    override fun onSuccess(result: JSONObject) {
        val a = activity

        val message = a.getString(R.string.voted)
        AppUtils.showToast(a, message)
        a.reloadArticle()
        a.dismissProgress()
    }

    override fun onError(error: ApiResponse) {
        val a = activity

        val message = buildString {
            val json = error.body
            // Cases are checked in order and the first match wins, so a body containing both 1055
            // and 1056 gets the cant-vote message. A null body gives the connection error, and any
            // unmatched body gives the generic error.
            when {
                json == null ->
                    append(a.getString(R.string.error_connection))

                json.toString().contains("1055") ->
                    append(a.getString(R.string.error_cant_vote))

                json.toString().contains("1058") ->
                    append(a.getString(R.string.error_cant_vote))

                json.toString().contains("1059") ->
                    append(a.getString(R.string.error_cant_vote))

                json.toString().contains("1056") ->
                    append(a.getString(R.string.error_to_many_votes))

                // Only this case also reloads the article, and it does so before the alert is
                // shown.
                json.toString().contains("1057") -> {
                    append(a.getString(R.string.error_already_voted))
                    a.reloadArticle()
                }

                else ->
                    append(a.getString(R.string.error))
            }
        }

        AppUtils.showAlert(a, message)
        a.dismissProgress()
    }
}
