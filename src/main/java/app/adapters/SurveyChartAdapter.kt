/*
 * Shows survey answers as rows holding a name, value text and a horizontal bar filled in each
 * item's own color. The list may be null, in which case the adapter reports no rows. Each bind
 * builds a fresh three-layer progress drawable, so a row never keeps the color of the row it was
 * recycled from.
 */
package app.adapters

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ScaleDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.SurveyChartItem
import pl.mkonferencja.mowievents.R

class SurveyChartAdapter(surveyItems: List<SurveyChartItem>?): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var surveyItems: List<SurveyChartItem>? = surveyItems

    class SurveyChartViewHolder(v: View): RecyclerView.ViewHolder(v) {
        val nameView: TextView = itemView.findViewById(R.id.textViewName)
        val valueView: TextView = itemView.findViewById(R.id.textViewValue)
        val progressBar: ProgressBar = itemView.findViewById(R.id.progressBar)
    }

    override fun getItemCount(): Int {
        return surveyItems?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as SurveyChartViewHolder
        // The null assertion holds only because getItemCount returns 0 for a null list, so binding
        // never runs in that case.
        val surveyChartItem = surveyItems!![position]
        viewHolder.nameView.text = surveyChartItem.name
        viewHolder.valueView.text = surveyChartItem.valueText
        viewHolder.progressBar.progress = surveyChartItem.progress
        val color = surveyChartItem.color
        val back = ColorDrawable(Color.LTGRAY)
        val second = ColorDrawable(Color.LTGRAY)
        // The color is normalised to a single leading '#', so 'FF8800' and '#FF8800' both parse,
        // and parseColor throws on anything else. ScaleDrawable clips its width by level, so the
        // bar grows from the left as progress rises.
        val first = ScaleDrawable(ColorDrawable(Color.parseColor("#" + color.removePrefix("#"))), Gravity.LEFT, 1f, -1f)
        // Layers: background, secondary progress and progress
        viewHolder.progressBar.progressDrawable = LayerDrawable(arrayOf<Drawable>(back, second, first)).also {
            // ProgressBar finds the layers it drives by these ids.
            it.setId(0, android.R.id.background)
            it.setId(1, android.R.id.secondaryProgress)
            it.setId(2, android.R.id.progress)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_survey_result_chart, parent, false)
        return SurveyChartViewHolder(
            view
        )
    }

}
