/*
 * Finds the surveys of the agenda item shown in the detail activity that are still waiting to be
 * filled, and lists them as tappable rows in the activity's survey section. loadSurvey runs the
 * database query off the main thread. It then rebuilds the container back on the caller's
 * dispatcher. Each row's click listener opens the survey screen for that survey's id.
 */
package app.ui.callbacks

import android.content.Intent
import android.view.View
import android.widget.TextView
import app.model.Survey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.AgendaDetailActivity
import pl.elnobex.mkonferencja.activities.SurveyActivity

public final class AgendaSurveyLoader(val activity: AgendaDetailActivity) {
    
    public suspend fun loadSurvey() {
        // unfilled, published and still open surveys of this agenda item
        val surveys = withContext(Dispatchers.IO) {
            val db = MKApp.instance!!.database
            // With no agenda item, the id falls back to 0 and the query still runs with it.
            val agendaId = activity.agendaItem?.id ?: 0
            // LEFT JOIN keeps surveys that have no SurveyFilled row, and filled IS NULL drops
            // those already filled. endDate is compared with Unix seconds, where 0 means the
            // survey never ends.
            val cursor = db.readableDatabase.rawQuery(
                "SELECT * FROM Survey as s LEFT JOIN SurveyFilled as sf ON s.id = sf.surveyId WHERE filled IS NULL AND agendaItemId = ? AND published = 1 AND (endDate == 0 OR endDate >= ?)",
                arrayOf(agendaId.toString(), (System.currentTimeMillis() / 1000).toString())
            )
            // On an empty result isAfterLast is already true, so the loop is skipped and an empty
            // list is returned.
            cursor.moveToFirst()
            val result = ArrayList<Survey>()
            while (!cursor.isAfterLast) {
                val survey = db.surveyFromCursor(cursor)
                survey.questions = db.loadQuestions(survey.id)
                result.add(survey)
                cursor.moveToNext()
            }
            cursor.close()
            result as List<Survey>
        }
        val binding = activity.binding
        // Old rows are cleared first so that repeated calls do not stack duplicate entries.
        binding.surveyContainer.removeAllViews()
        if (surveys.size > 0) {
            binding.linearSurvey.visibility = View.VISIBLE
            for (s in surveys) {
                val view = View.inflate(activity, R.layout.item_survey, null)
                binding.surveyContainer.addView(view)
                view.findViewById<View>(R.id.lineSurvey).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.textViewSurveyName)?.text = s.name
                view.setOnClickListener(SurveyClickListener(s, this))
            }
        } else {
            binding.linearSurvey.visibility = View.GONE
        }
    }
    
    public class SurveyClickListener(val survey: Survey, val loader: AgendaSurveyLoader) : View.OnClickListener {
        public override fun onClick(view: View?) {
            val a = loader.activity
            val intent = Intent(a, SurveyActivity::class.java)
            intent.putExtra("surveyId", survey.id)
            a.startActivity(intent)
            a.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
        }
    }
}
