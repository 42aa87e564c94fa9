/*
 * Sends a vote for one article from NewsDetailActivity. It shows a progress indicator and posts a
 * JSON body holding article_id to the article-vote endpoint, built from the configured base URL
 * plus the sync query parameters. The call is enqueued with a VotesCallback that passes the
 * outcome to VoteResultCallback, which later dismisses the progress.
 */
package app.ui.callbacks

import app.conference.ConferenceSync
import app.conference.VotesCallback
import org.json.JSONException
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.NewsDetailActivity

class VoteArticleAction(
    private val activity: NewsDetailActivity,
    private val articleId: Int
) : () -> Unit {

    override fun invoke() {
        val a = activity
        a.showProgressById(R.string.in_progress)

        val sync = ConferenceSync(a)
        val votesCallback = VoteResultCallback(a)
        val serverConfig = MKApp.instance!!.config

        val url = "${serverConfig.baseUrl}/article-vote.json${sync.buildQueryParams()}"

        val jsonObject = JSONObject().apply {
            try { put("article_id", articleId) } catch (e: JSONException) { e.printStackTrace() }
        }
        val call = sync.postJson(url, jsonObject)
        call.enqueue(VotesCallback(sync, votesCallback))
    }
}
