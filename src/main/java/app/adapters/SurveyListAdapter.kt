/*
 * Binds Survey entries into a RecyclerView. With a null surveys list getItemCount is 0, so the !!
 * in onBindViewHolder is not reached. The owner must make notify calls after replacing surveys.
 * Clicks pass bindingAdapterPosition to the listener, which has to index the same list.
 */
package app.adapters

import android.graphics.PorterDuff
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.model.Survey
import pl.elnobex.mkonferencja.MKApp
import pl.mkonferencja.mowievents.R

/**
 * The open surveys to fill in (item_survey): name, then the description and the title of the
 * agenda item the survey belongs to. Taps report the adapter position.
 */
class SurveyListAdapter(var surveys: List<Survey>?, private val listener: OnItemClickListener) :
    RecyclerView.Adapter<SurveyListAdapter.SurveyViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    inner class SurveyViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val titleView: TextView = v.findViewById(R.id.textViewSurveyName)
        val descriptionView: TextView = v.findViewById(R.id.textViewSurveyDescription)

        init {
            // The icon is tinted once, at creation, with the event's accent colour, or accent2
            // when the config has none.
            v.findViewById<ImageView>(R.id.imageView4).setColorFilter(
                MKApp.instance.appConfig?.accentColor ?: ContextCompat.getColor(MKApp.instance, R.color.accent2),
                PorterDuff.Mode.SRC_ATOP
            )
            v.setOnClickListener {
                // No call while the row has no bound position.
                if (bindingAdapterPosition != RecyclerView.NO_POSITION) listener.onItemClick(bindingAdapterPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SurveyViewHolder =
        SurveyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_survey, parent, false))

    override fun onBindViewHolder(holder: SurveyViewHolder, position: Int) {
        val survey = surveys!![position]
        holder.titleView.text = survey.name
        // Empty parts are dropped: a description and a title give two lines, one of them gives a
        // single line, and neither hides the view.
        val description = listOf(survey.description, survey.agendaItemTitle).filter { !TextUtils.isEmpty(it) }.joinToString("\n")
        holder.descriptionView.text = description
        holder.descriptionView.visibility = if (description.isEmpty()) View.GONE else View.VISIBLE
    }

    override fun getItemCount(): Int = surveys?.size ?: 0
}
