/*
 * Lists survey results as numbered questions and reports the adapter position of a tapped row to
 * the listener given to the constructor.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.SurveyResult
import pl.mkonferencja.mowievents.R

class SurveyResultAdapter(surveys: List<SurveyResult>?, listener: SurveyResultAdapter.OnSurveyClickListener):
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var surveys: List<SurveyResult>? = surveys
    val listener: OnSurveyClickListener = listener

    interface OnSurveyClickListener {
        fun onItemClick(position: Int)
    }

    class SurveyResultViewHolder(v: View, private val listener: OnSurveyClickListener?) : RecyclerView.ViewHolder(v),
        View.OnClickListener {
        override fun onClick(view: View) {
            // -1 is NO_POSITION, seen while the row is being removed, so such taps are ignored.
            if (adapterPosition == -1) return
            listener?.onItemClick(adapterPosition)
        }

        init {
            itemView.setOnClickListener(this)
        }

        val nameView: TextView = itemView.findViewById(R.id.textViewSurveyName)
    }

    override fun getItemCount(): Int {
        return surveys?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as SurveyResultViewHolder
        // A null list yields zero rows, so binding never reaches this assertion with one.
        val surveyResult = surveys!![position]
        // Numbering starts at 1, so the item at position 0 shows as '1. ' followed by its
        // question.
        viewHolder.nameView.text = "${position + 1}. ${surveyResult.question}"
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_survey_result, parent, false)
        return SurveyResultViewHolder(
            view,
            listener
        )
    }

}
