package app.ui.callbacks

import android.content.ContentValues
import app.conference.ConferenceKtManager as SurveyApi
import app.network.auth.UserApi
import app.utils.AppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.SurveyActivity

suspend fun loadSurvey(activity: SurveyActivity) {
    // The survey lookup and the user API are both created on the IO dispatcher.
    val (survey, userApi) = withContext(Dispatchers.IO) {
        Pair(MKApp.instance!!.database.getSurvey(activity.surveyId), UserApi(activity))
    }

    // An unknown survey id closes the screen.
    if (survey == null) {
        activity.finish()
        return
    }

    // Only a logged-in user opening a quiz that is not started yet must first report the start to
    // the server. Every other case shows the survey at once.
    if(!userApi.isLoggedIn() || survey == null || survey.isQuiz != 1 || survey.started != 0) {
        activity.title = survey?.name
        SurveyActivity.showSurvey(activity, survey)
        activity.dismissProgress()
    } else {
        val response = withContext(Dispatchers.IO) {
            val resp = SurveyApi(activity).sendQuizStarted(survey?.id ?: 0)
            // remember locally that the survey has been started
            if(resp.first.code == 200) {
                val values = ContentValues()
                values.put("started", 1)
                // The started flag is stored only after an HTTP 200, and it is keyed by the
                // screen's survey id.
                MKApp.instance!!.database.writableDatabase.update("Survey", values, "id = ?", arrayOf("" + activity.surveyId))
            }
            resp
        }

        if(response.first.code == 200) {
            activity.title = survey?.name
            SurveyActivity.showSurvey(activity, survey)
        } else {
            AppUtils.showToast(activity, activity.getString(R.string.error))
            activity.finish()
        }
        activity.dismissProgress()
    }
}
