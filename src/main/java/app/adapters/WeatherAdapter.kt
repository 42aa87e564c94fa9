/*
 * Renders a forecast list of Weather entries as rows with a formatted day, a rounded day
 * temperature and an icon. Each bind stores the item in the row's tag. The row click listener, set
 * when the holder is created, reads the item back and passes null to onItemClickListener if the
 * tag holds no Weather. The holder is an inner class so it can reach the adapter's listener and
 * settings.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.conference.AppConfig
import app.model.Weather
import app.screens.WeatherFragment
import app.utils.AppUtils
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * RecyclerView adapter for the weather forecast list
 */
class WeatherAdapter(var items: List<Weather>?, val onItemClickListener: (i: Weather?) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var settings: AppConfig? = null

    /**
     * settings ends up equal to appConfig either way. When both are null, the icon tint falls back
     * to the accent2 colour.
     */
    init {
        if (MKApp.instance!!.appConfig != null) {
            settings = MKApp.instance!!.appConfig
        }
    }

    inner class WeatherViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val rootView: View? = v
        val dateView: TextView
        val temperatureView: TextView
        val iconView: ImageView

        init {
            dateView = v.findViewById(R.id.textViewDate)
            temperatureView = v.findViewById(R.id.textViewTemperature)
            iconView = v.findViewById(R.id.imageViewIcon)

            rootView?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    onItemClickListener(v.tag as? Weather)
                }
            })

            iconView.setColorFilter(settings?.accentColor ?: ContextCompat.getColor(rootView!!.context, R.color.accent2))
        }
    }

    /**
     * The weekday and month names and their order follow the device locale.
     */
    private val dateFormat = SimpleDateFormat("EEEE, dd MMMM", Locale.getDefault())

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_weather, parent, false)
        return WeatherViewHolder(v)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as WeatherViewHolder

        val item = items?.getOrNull(position)

        holder.rootView?.tag = item

        // date is in seconds and Date expects milliseconds; a missing item or date gives 0, the
        // epoch.
        val timestamp = (item?.date ?: 0L) * 1000L

        holder.dateView.text = dateFormat.format(Date(timestamp))

        // A missing temperature shows "0°C". A value that parses to 21.6 rounds to "22°C".
        holder.temperatureView.text =
            java.lang.String.format("%.0f°C", item?.temperatureDay?.let { AppUtils.parseDouble(it) } ?: 0.0)

        val iconId = WeatherFragment.getWeatherIcon(item, holder.rootView?.context)

        // A non-positive id from getWeatherIcon clears the icon so a recycled row does not keep an
        // old one.
        if (iconId > 0) {
            holder.iconView.setImageResource(iconId)
        } else {
            holder.iconView.setImageDrawable(null)
        }
    }

    override fun getItemCount(): Int = items?.size ?: 0
}
