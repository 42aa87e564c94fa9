/*
 * Lists survey questions as rows inflated from item_survey, showing each name and, when present,
 * its description. The holder is its own click listener. A tap forwards the current adapter
 * position to SurveyClickListener, and taps that arrive when the holder has no position are
 * skipped. The row icon is tinted once, when the holder is created, not on every bind.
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
import app.model.SurveyQuestion
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp

/**
 * RecyclerView adapter for the survey list
 */
class SurveyAdapter(var items: List<SurveyQuestion>?, val listener: SurveyClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Not an inner class, so the listener is passed in rather than read from the adapter.
     */
    class SurveyViewHolder(v: View, itemListener: SurveyClickListener?) :
        RecyclerView.ViewHolder(v), View.OnClickListener {

        val titleView: TextView =
            v.findViewById(R.id.textViewSurveyName)
        val descriptionView: TextView =
            v.findViewById(R.id.textViewSurveyDescription)
        private val clickListener: SurveyClickListener? = itemListener

        init {
            v.setOnClickListener(this)

            // Settings accent colour wins; without settings the accent2 resource is used.
            // MKApp.instance must be set before any holder is created.
            v.findViewById<ImageView>(R.id.imageView4).setColorFilter(
                MKApp.instance!!.appConfig?.accentColor
                    ?: ContextCompat.getColor(
                        MKApp.instance!!,
                        R.color.accent2
                    ), PorterDuff.Mode.SRC_ATOP
            )
        }

        override fun onClick(v: View) {
            if (adapterPosition == RecyclerView.NO_POSITION) return
            clickListener?.onItemClick(adapterPosition)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_survey, parent, false)
        return SurveyViewHolder(v, listener)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as SurveyViewHolder
        // A null items list gives getItemCount 0, so no positions are bound in that case.
        val item = items!![position]
        holder.titleView.text = item.name

        // Visibility is set in both branches because a recycled holder may still be hidden or
        // visible from an earlier question.
        if (!TextUtils.isEmpty(item.description)) {
            holder.descriptionView.visibility = View.VISIBLE
            holder.descriptionView.text = item.description

        } else {
            holder.descriptionView.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return if (items == null) 0 else items!!.size
    }

    /**
     * Receives only the adapter position; the question itself is not passed.
     */
    interface SurveyClickListener {
        fun onItemClick(pos: Int)
    }

}
