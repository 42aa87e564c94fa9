/*
 * Shows a group ranking from a JSONArray of objects, with the place taken as position plus 1, so
 * the array must already be sorted. Each row reads name and gamificationPoints through opt
 * getters, so a missing field gives no crash; missing points count as 0. Colours come from the
 * event config when it sets them, otherwise from resources.
 */
package app.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import org.json.JSONArray
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp

/**
 * Rows of the group ranking, in the order of [groups]: place, group name and points. The first
 * three places are coloured gold, silver and brown.
 */
class RankingAdapter(var groups: JSONArray, private val activity: Activity?) : BaseAdapter() {

    override fun getCount(): Int = groups.length()

    override fun getItem(position: Int): JSONObject? = groups.optJSONObject(position)

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(parent.context).inflate(R.layout.item_ranking, parent, false)
        val group = getItem(position)
        val positionView = view.findViewById<TextView>(R.id.textViewRankingPosition)
        positionView.text = (position + 1).toString()
        view.findViewById<TextView>(R.id.textViewRankingName).text = group?.optString("name")
        // Missing or non-numeric points, or a null group, give 0.0.
        val points = group?.optDouble("gamificationPoints", 0.0) ?: 0.0
        view.findViewById<TextView>(R.id.textViewRankingPoints).text =
            parent.context.getString(R.string.ranking_points, if (points % 1.0 == 0.0) points.toLong().toString() else points.toString())

        val settings = MKApp.instance.appConfig
        // The activity's context when it was given, otherwise the parent's.
        val context = activity ?: parent.context
        positionView.setTextColor(
            when (position) {
                0 -> settings?.goldColor ?: ContextCompat.getColor(context, R.color.gamification_gold_color)
                1 -> settings?.silverColor ?: ContextCompat.getColor(context, R.color.gamification_silver_color)
                2 -> settings?.brownColor ?: ContextCompat.getColor(context, R.color.gamification_brown_color)
                else -> ContextCompat.getColor(context, R.color.text_color_primary)
            }
        )
        return view
    }
}
