/*
 * Routes a push notification to a screen, using the extras of the intent that started
 * MainActivity. When the push's slug matches the current conference, the action string picks one
 * openModule(getModule(n)) call. Some actions also start a detail activity with the same slide
 * transition, looking the item up in local storage or, for meetings, through a network fetch. A
 * push for another conference looks that conference up by slug on the IO dispatcher and activates
 * it. It then restarts SplashActivity in a fresh task with the original extras.
 */
package app.ui.callbacks

import android.content.Intent
import android.text.TextUtils
import app.conference.ConferenceRepository
import app.model.Product
import app.conference.ApiClient.ApiResponse
import app.network.auth.ResultCallback
import app.model.Article
import app.model.Meeting
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.AgendaDetailActivity
import pl.elnobex.mkonferencja.activities.AgendaQuestionsActivity
import pl.elnobex.mkonferencja.activities.ChatActivity
import pl.elnobex.mkonferencja.activities.MainActivity
import pl.elnobex.mkonferencja.activities.NewsDetailActivity
import pl.elnobex.mkonferencja.activities.ProductDetailActivity
import pl.elnobex.mkonferencja.activities.SplashActivity
import pl.elnobex.mkonferencja.activities.SurveyActivity
import pl.elnobex.mkonferencja.activities.WallMessageActivity
import pl.elnobex.mkonferencja.meeting.MeetingPreviewActivity

/**
 * Handles the push payload carried in the activity's intent extras: opens the matching module
 * or detail screen, or switches to the conference the push belongs to.
 */
suspend fun MainActivity.handlePush() {
    val bundle = intent.extras
    if (bundle == null) return
    val slug = bundle.getString("slug")
    // TextUtils.equals is null-safe, so a push with no slug counts as the current conference when
    // conferenceId is also null.
    if (TextUtils.equals(MKApp.instance!!.config.conferenceId, slug)) {
        val itemId = bundle.getString("id")
        val action = bundle.getString("action")
        // The item id is parsed once for all branches. A missing id becomes -1, and a non-numeric
        // id makes parseInt throw NumberFormatException before any branch runs.
        val id = Integer.parseInt(itemId ?: "-1")
        when (action) {
            "notification.VIEW" -> {
                // recordEvent receives the raw id string from the bundle, not the parsed int.
                recordEvent(8, bundle.getString("id"))
                openModule(getModule(8))
            }
            "registration.VIEW" -> {
                openModule(getModule(24))
            }
            "auction.CHANGED", "auction.FINISHED" -> {
                openModule(getModule(22))
                // The safe cast yields null when the extra is absent or not a Product; then only
                // the module is opened and no event is logged.
                val product = bundle.getSerializable("product") as? Product
                if (product != null) {
                    MKApp.instance!!.logManager.addEvent(
                        22,
                        3,
                        2,
                        product.id
                    )
                    val detailsIntent = Intent(this, ProductDetailActivity::class.java)
                    detailsIntent.putExtra("product", product)
                    startActivity(detailsIntent)
                    overridePendingTransition(
                        R.anim.slide_in_right,
                        R.anim.slide_from_center_to_left
                    )
                }
            }
            "survey.PUBLISH" -> {
                recordEvent(12, bundle.getString("id"))
                // The survey lookup runs on the IO dispatcher, and the coroutine resumes on the
                // caller's context before any UI call.
                val survey = withContext(Dispatchers.IO) {
                    MKApp.instance!!.database.getSurvey(id)
                }
                if (survey != null) {
                    openModule(getModule(12))
                    Intent(this, SurveyActivity::class.java).apply {
                        putExtra("surveyId", id)
                        startActivity(this)
                    }
                    overridePendingTransition(
                        R.anim.slide_in_right,
                        R.anim.slide_from_center_to_left
                    )
                } else {
                    // survey not stored locally: let the module handle the id
                    openModule(getModule(12), extraId = id)
                }
            }
            "meeting.business_card.VIEW", "meeting.business_card.EDIT_VIEW" -> {
                openModule(getModule(26))
            }
            "meeting.meeting.VIEW" -> {
                openModule(getModule(23))
                val meetingApi = MKApp.instance!!.meetingApi
                // The module is opened before the fetch, so the user sees it even if the callback
                // never opens a meeting.
                meetingApi.fetchIntegratedMeetings(
                    object : ResultCallback<JSONObject> {
                        override fun onSuccess(result: JSONObject) {
                            val helper = meetingApi.database
                            // The meeting is read from the local table after the fetch succeeds,
                            // matched by the parsed id as a string. An id of -1 from a missing
                            // extra finds no row.
                            val cursor = helper.readableDatabase.rawQuery(
                                "SELECT * FROM Meeting WHERE id = ?",
                                arrayOf("" + id)
                            )
                            // On an empty cursor moveToFirst fails and isAfterLast is already
                            // true, so the loop is skipped and meeting stays null. With several
                            // rows, the last one wins.
                            cursor.moveToFirst()
                            var meeting: Meeting? = null
                            while (!cursor.isAfterLast) {
                                meeting = helper.readMeeting(cursor)
                                cursor.moveToNext()
                            }
                            cursor.close()
                            if (meeting != null) {
                                MKApp.instance!!.logManager.addEvent(
                                    23,
                                    3,
                                    2,
                                    meeting.id
                                )
                                // this@handlePush is needed because plain this inside the
                                // anonymous callback is the ResultCallback, not the activity.
                                val meetingIntent = Intent(
                                    this@handlePush,
                                    MeetingPreviewActivity::class.java
                                )
                                meetingIntent.putExtra("meeting", meeting)
                                startActivity(meetingIntent)
                                overridePendingTransition(
                                    R.anim.slide_in_right,
                                    R.anim.slide_from_center_to_left
                                )
                            }
                        }

                        override fun onError(error: ApiResponse) {
                            // On a failed fetch the same module is opened a second time and no
                            // meeting screen is shown.
                            openModule(getModule(23))
                        }
                    })
            }
            "hotelMatch.VIEW" -> {
                openModule(getModule(34))
            }
            "wall.comment.VIEW", "wall.VIEW" -> {
                openModule(getModule(19))
                MKApp.instance!!.logManager.addEvent(
                    19,
                    3,
                    2,
                    id
                )
                Intent(this, WallMessageActivity::class.java).apply {
                    putExtra("wallMessageId", id)
                    startActivity(this)
                }
                overridePendingTransition(
                    R.anim.slide_in_right,
                    R.anim.slide_from_center_to_left
                )
            }
            "agenda.VIEW" -> {
                openModule(getModule(3))
                // The return leaves handlePush itself, so the module is still opened but no detail
                // screen starts for a push without an id.
                if (id == -1) return
                val agendaIntent = Intent(this, AgendaDetailActivity::class.java)
                agendaIntent.putExtra(
                    "tag_agenda_item",
                    MKApp.instance!!.database.getAgendaItem(id)
                )
                startActivity(agendaIntent)
                overridePendingTransition(
                    R.anim.slide_in_right,
                    R.anim.slide_from_center_to_left
                )
            }
            "agendaQuestion.CHANGED" -> {
                openModule(getModule(3))
                // As with agenda.VIEW, a missing id stops after the module is opened.
                if (id == -1) return
                val questionsIntent = Intent(this, AgendaQuestionsActivity::class.java)
                questionsIntent.putExtra("agendaId", id)
                startActivity(questionsIntent)
                overridePendingTransition(
                    R.anim.slide_in_right,
                    R.anim.slide_from_center_to_left
                )
            }
            "article.VIEW" -> {
                recordEvent(2, bundle.getString("id"))
                val newsIntent = Intent(this, NewsDetailActivity::class.java)
                val database = MKApp.instance!!.database.readableDatabase
                val query =
                    "SELECT id, title, short_description, description, category_id, photo, publishedAt, video, videoAlt" +
                            " FROM Article WHERE id = ?"
                // Columns are read below by position, so their order must match this SELECT list.
                // Moving a column in the query shifts every getX index.
                val cursor = database.rawQuery(query, arrayOf(id.toString()))
                cursor.moveToFirst()
                var article: Article? = null
                while (!cursor.isAfterLast) {
                    article = Article()
                    article.id = cursor.getInt(0)
                    article.title = cursor.getString(1)
                    article.shortDescription = cursor.getString(2)
                    article.description = cursor.getString(3)
                    article.categoryId = cursor.getInt(4)
                    article.photo = cursor.getString(5)
                    article.publishedAt = cursor.getInt(6)
                    article.video = cursor.getString(7)
                    article.videoAlt = cursor.getString(8)
                    cursor.moveToNext()
                }
                cursor.close()
                // The news module opens whether or not the article row was found; the detail
                // screen starts only when it was.
                openModule(getModule(2))
                if (article != null) {
                    MKApp.instance!!.logManager.addEvent(
                        2,
                        3,
                        2,
                        article.id
                    )
                    newsIntent.putExtra("tag_article", article)
                    startActivity(newsIntent)
                    overridePendingTransition(
                        R.anim.slide_in_right,
                        R.anim.slide_from_center_to_left
                    )
                }
            }
            "chat.private.VIEW", "chat.general.VIEW" -> {
                openModule(getModule(14))
                // A missing id opens only the chat module, without a room.
                if (id == -1) return
                Intent(this, ChatActivity::class.java).apply {
                    putExtra("roomId", id)
                    startActivity(this)
                }
                overridePendingTransition(
                    R.anim.slide_in_right,
                    R.anim.slide_from_center_to_left
                )
            }
            else -> {
            }
        }
        // This return keeps a push for the current conference from reaching the conference-switch
        // path below.
        return
    }
    // Need to change event
    val conf = withContext(Dispatchers.IO) {
        // The slug may be null here when the current conferenceId was non-null and the push
        // carried no slug.
        MKApp.instance!!.conferenceRepository.getConferenceBySlug(
            slug
        )
    }
    // When no stored conference matches the slug, the push is dropped and nothing is opened.
    if (conf != null) {
        // activateGroup runs on the caller's context before setActiveConference runs on IO. Both
        // finish before the session starts and the splash screen launches.
        ConferenceRepository.activateGroup(applicationContext, conf.slug, conf)
        withContext(Dispatchers.IO) {
            MKApp.instance!!.conferenceRepository.setActiveConference(conf.slug, conf.name)
        }
        // conferenceId is read from config after both switching calls, so the session starts with
        // whatever id they leave there.
        MKApp.instance!!.logManager.startSession(MKApp.instance!!.config.conferenceId)
        Intent(
            applicationContext,
            SplashActivity::class.java
        ).apply {
            // The whole push bundle, slug included, is forwarded so the new task receives the same
            // payload.
            putExtras(bundle)
            // NEW_TASK with CLEAR_TASK removes every activity in the current task, this
            // MainActivity included, and starts SplashActivity as the new root.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(this)
        }
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
    }
}
