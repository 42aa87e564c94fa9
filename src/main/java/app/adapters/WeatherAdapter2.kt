/*
 * Binds weather forecast entries to RecyclerView rows showing time, icon, temperature, pressure,
 * humidity, rainfall, clouds and wind. The adapter reads app settings once when it is built, and
 * each WeatherHolder uses them to tint its icon. onBindViewHolder formats each entry, with times
 * in UTC.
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
import app.utils.parseDouble
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp

class WeatherAdapter2(private var items2: List<Weather>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return items2?.size ?: 0
    }

    /**
     * Exposes the same list as items2; setting it does not refresh the rows on its own.
     */
    var items: List<Weather>?
        get() = items2
        set(value) {
            items2 = value
        }

    /**
     * One formatter is shared by all rows, and init sets it to UTC, so times show the UTC clock
     * rather than device local time.
     */
    val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    var settings: AppConfig? = null

    /**
     * Requires MKApp.instance to exist before the adapter is built. settings stays null when there
     * is no conferenceId, and holders then fall back to accent2.
     */
    init {
        if (MKApp.instance!!.config.conferenceId != null)
            settings = MKApp.instance!!.appConfig
        timeFormat.timeZone = TimeZone.getTimeZone("UTC")
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as WeatherHolder
        // getOrNull gives null for an out-of-range position, and the lines below then use their
        // fallbacks.
        val weather = items2?.getOrNull(position)

        viewHolder.root.tag = weather



        // date is in seconds and Date takes milliseconds: 3600 becomes 3600000 and shows as 01:00,
        // while a missing entry gives 0 and shows as 00:00.
        val timestamp = (weather?.date ?: 0L) * 1000
        viewHolder.dateText.text = "${timeFormat.format(Date(timestamp))}"


        val iconRes = WeatherFragment.getWeatherIcon(weather, viewHolder.root.context)
        // A result of zero or less clears the image, so a recycled row does not keep its previous
        // icon.
        if (iconRes > 0)
            viewHolder.iconImage.setImageResource(iconRes)
        else
            viewHolder.iconImage.setImageDrawable(null)

        val temperature = weather?.temperatureDay?.parseDouble() ?: 0.0
        // %.0f rounds to whole degrees, so 21.6 shows as 22°C, and a null result shows 0°C.
        viewHolder.temperatureText.text = String.format("%.0f°C", temperature)

        val pressure = weather?.pressure?.parseDouble() ?: 0.0
        viewHolder.pressureText.text = String.format("%.0fhPa", pressure)

        viewHolder.humidityText.text = "${weather?.humidity}%"

        viewHolder.rainfallText.text = "${weather?.precipitation}mm"

        viewHolder.cloudyText.text = "${weather?.clouds}%"

        viewHolder.windSpeedText.text = "${weather?.windSpeed}m/s"

        viewHolder.windDirectionText.text = weather?.windDirection


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return WeatherHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_weather_day, parent, false))
    }

    inner class WeatherHolder(v: View) : RecyclerView.ViewHolder(v) {

        val root = v
        val dateText: TextView = v.findViewById(R.id.textViewDate)
        val iconImage: ImageView = v.findViewById(R.id.imageViewIcon)
        val temperatureText: TextView = v.findViewById(R.id.textViewTemperature)
        val pressureText: TextView = v.findViewById(R.id.textViewPressure)
        val humidityText: TextView = v.findViewById(R.id.textViewHumidity)
        val rainfallText: TextView = v.findViewById(R.id.textViewRainfall)
        val cloudyText: TextView = v.findViewById(R.id.textViewCloudy)
        val windSpeedText: TextView = v.findViewById(R.id.textViewWindSpeed)
        val windDirectionText: TextView = v.findViewById(R.id.textViewWindDirection)

        init {
            // Runs once per inflated row, after the adapter's init has already set settings.
            iconImage.setColorFilter(settings?.accentColor ?: ContextCompat.getColor(root.context, R.color.accent2))

        }

    }

}
