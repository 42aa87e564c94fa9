/*
 * Shows the current weather and a forecast list from Weather rows in the local database.
 * loadDataFromDb reads the rows off the main thread and drops those more than three hours old. It
 * then fills the header from the first row with type 0 and gives the adapter the rows stamped
 * 09:00 UTC. fetchWeather asks appSettings to sync and calls loadData again only on success.
 * onCreateView must build the binding before onViewCreated sets the formatters' time zones,
 * colours and adapter and then starts the first load and sync.
 */
package app.screens

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapters.WeatherAdapter
import app.base.BaseFragment
import app.conference.ApiClient
import app.decorations.StickyHeaderItemDecoration
import app.model.Weather
import app.network.auth.ResultCallback
import app.ui.binding.EmptyTextBinding
import app.ui.binding.WeatherBinding
import app.utils.startOfDay
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.WeatherDayActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class WeatherFragment : BaseFragment<WeatherBinding>() {
    /**
     * Written inside the IO block and read on the main thread once withContext returns, so readers
     * below always see the filtered list.
     */
    private var weatherList: ArrayList<Weather>? = null

    private var adapter: WeatherAdapter? = null

    /**
     * Gets the UTC zone in onViewCreated and is used only to match 09:00 entries, so the match
     * does not depend on the device or event time zone.
     */
    private val utcTimeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    /**
     * Gets the zone from timeZoneId in onViewCreated; the times are shown in that zone.
     */
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    private val dateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

    @SuppressLint("SetTextI18n")
    override fun loadDataFromDb(): Job {
        return lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                val db = MKApp.instance!!.database
                // Ascending date order makes firstOrNull below the earliest kept entry.
                val cursor = db.readableDatabase.rawQuery("SELECT * FROM Weather ORDER BY date ASC", null)
                // With an empty table there is no row to move to and isAfterLast is true, so the
                // loop adds nothing and the list stays empty.
                cursor.moveToFirst()
                val records = ArrayList<Weather>()
                while (!cursor.isAfterLast) {
                    records.add(db.weatherFromCursor(cursor))
                    cursor.moveToNext()
                }
                cursor.close()
                weatherList = records
                // keep entries from three hours ago onward
                weatherList = weatherList?.filter {
                    // Dates are Unix seconds and 10800 is three hours. With now at 1,000,000 s the
                    // cutoff is 989,200 s, so a 09:00 entry from earlier today stays until 12:00.
                    it.date >= System.currentTimeMillis() / 1000 - 10800
                } as? ArrayList<Weather>
            }

            // Only the first type 0 entry feeds the header. With none, the header views keep
            // whatever they showed before.
            val currWeather = weatherList?.find { it.type == 0 }

            if (currWeather != null) {
                // getWeatherIcon gives 0 when no drawable has the built name and -1 without a
                // context, so only a positive id replaces the icon.
                val id = getWeatherIcon(currWeather, activity)
                if (id > 0) {
                    content?.imageViewIcon?.setImageResource(id)
                }

                // %.0f rounds, so "21.6" shows as 22°C. Text that is not a number shows as 0°C
                // instead of throwing.
                content?.textViewTemperature?.text = String.format("%.0f°C", currWeather.temperatureDay.toDoubleOrNull() ?: 0.0)
                content?.textViewPressure?.text = String.format("%.0fhPa", currWeather.pressure.toDoubleOrNull() ?: 0.0)
                content?.textViewHumidity?.text = "${currWeather.humidity}%"
                content?.textViewRainfall?.text = "${currWeather.precipitation}mm"
                content?.textViewCloudy?.text = "${currWeather.clouds}%"
                content?.textViewWindSpeed?.text = "${currWeather.windSpeed}m/s"
                content?.textViewWeather?.text = currWeather.description
                // sunRise and sunSet are in seconds and need × 1000L for Date, which takes
                // milliseconds.
                content?.textViewSunrise?.text = timeFormat.format(Date(currWeather.sunRise * 1000L))
                content?.textViewSunset?.text = timeFormat.format(Date(currWeather.sunSet * 1000L))

                content?.textViewLastSync?.text = dateTimeFormat.format(Date(currWeather.lastUpdate * 1000L))
            }

            // Keeps only entries whose time, formatted in UTC, is exactly 09:00; these become the
            // list rows.
            val filtered =
                weatherList?.filter { utcTimeFormat.format(Date(it.date * 1000L)) == "09:00" }

            val first = weatherList?.firstOrNull()
            // Counts kept 09:00 entries that fall on the same day as the earliest entry, comparing
            // startOfDay millisecond values.
            val matches =
                filtered?.count {
                    Date(it.date * 1000L).startOfDay().time == Date((first?.date ?: 0) * 1000L).startOfDay().time
                } ?: 0

            // show the first entry too when its day has no 09:00 entry
            adapter?.items = if (first != null && matches <= 0) {
                listOf(first) + (filtered ?: emptyList())
            } else {
                filtered
            }
            // The whole list is replaced, so every row is redrawn.
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Shows the refresh spinner at once and keeps the request in pendingTask. Both callbacks hide
     * the spinner, and only success reloads from the database, so after a failure the last loaded
     * data stays on screen.
     */
    fun fetchWeather() {
        content?.swipeRefreshLayoutWeather?.isRefreshing = true
        pendingTask = appSettings.syncWeather(object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject?) {
                content?.swipeRefreshLayoutWeather?.isRefreshing = false
                loadData()
            }

            override fun onError(error: ApiClient.ApiResponse) {
                content?.swipeRefreshLayoutWeather?.isRefreshing = false
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment host attaches the returned view.
        val rootView = inflater.inflate(R.layout.fragment_weather, container, false)

        // The binding is built by hand. Each lookup throws a NullPointerException that names the
        // missing resource id, so fragment_weather must contain every one of these ids and must
        // have a FrameLayout root, or the cast fails. R.id.empty fills both arguments of
        // EmptyTextBinding.
        content = WeatherBinding(
            rootView as FrameLayout,
            EmptyTextBinding(
                rootView.findViewById(R.id.empty)
                    ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.empty)}"),
                rootView.findViewById<TextView?>(R.id.empty) ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.empty)}")),
            rootView.findViewById<ImageView?>(R.id.imageViewIcon) ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.imageViewIcon)}"),
            rootView.findViewById<RecyclerView?>(R.id.listViewWeather) ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.listViewWeather)}"),
            rootView.findViewById<SwipeRefreshLayout?>(R.id.swipeRefreshLayoutWeather) ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.swipeRefreshLayoutWeather)}"),
            rootView.findViewById<TextView?>(R.id.textView10) ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.textView10)}"),
            rootView.findViewById<TextView?>(R.id.textView11) ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.textView11)}"),
            rootView.findViewById<TextView?>(R.id.textView12) ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.textView12)}"),
            rootView.findViewById<TextView?>(R.id.textView21) ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.textView21)}"),
            rootView.findViewById<TextView?>(R.id.textView22) ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.textView22)}"),
            rootView.findViewById<TextView?>(R.id.textView23) ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.textView23)}"),
            rootView.findViewById<TextView?>(R.id.textView6) ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.textView6)}"),
            rootView.findViewById<TextView?>(R.id.textView7) ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.textView7)}"),
            rootView.findViewById<TextView?>(R.id.textView8) ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.textView8)}"),
            rootView.findViewById<TextView?>(R.id.textView9) ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.textView9)}"),
            rootView.findViewById<TextView?>(R.id.textViewCloudy) ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.textViewCloudy)}"),
            rootView.findViewById<TextView?>(R.id.textViewHumidity) ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.textViewHumidity)}"),
            rootView.findViewById<TextView?>(R.id.textViewLastSync) ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.textViewLastSync)}"),
            rootView.findViewById<TextView?>(R.id.textViewPressure) ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.textViewPressure)}"),
            rootView.findViewById<TextView?>(R.id.textViewRainfall) ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.textViewRainfall)}"),
            rootView.findViewById<TextView?>(R.id.textViewSunrise) ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.textViewSunrise)}"),
            rootView.findViewById<TextView?>(R.id.textViewSunset) ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.textViewSunset)}"),
            rootView.findViewById<TextView?>(R.id.textViewTemperature) ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.textViewTemperature)}"),
            rootView.findViewById<TextView?>(R.id.textViewWeather) ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.textViewWeather)}"),
            rootView.findViewById<TextView?>(R.id.textViewWindDirection) ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.textViewWindDirection)}"),
            rootView.findViewById<TextView?>(R.id.textViewWindSpeed) ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.textViewWindSpeed)}"),
            rootView.findViewById<LinearLayout?>(R.id.weatherHeader) ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.weatherHeader)}"),
            rootView.findViewById<ConstraintLayout?>(R.id.weatherHeader2) ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.weatherHeader2)}")
        )
        // Returns the root of the binding built above.
        return content?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // These zones must be set before loadData, since loadDataFromDb formats with all three.
        utcTimeFormat.timeZone = TimeZone.getTimeZone("UTC")
        timeFormat.timeZone = TimeZone.getTimeZone(timeZoneId)
        dateTimeFormat.timeZone = TimeZone.getTimeZone(timeZoneId)

        content?.also { binding ->
            binding.empty?.textView?.setText(R.string.empty)

            binding.imageViewIcon.setColorFilter(Color.WHITE)
            // The primary colour from the app config wins. The colour resource is used only when
            // the config or its value is null.
            binding.weatherHeader.setBackgroundColor(MKApp.instance!!.appConfig?.primaryColor ?: ContextCompat.getColor(MKApp.instance!!, R.color.primary))
            binding.weatherHeader2.setBackgroundColor(MKApp.instance!!.appConfig?.primaryColor ?: ContextCompat.getColor(MKApp.instance!!, R.color.primary))

            binding.swipeRefreshLayoutWeather.setColorSchemeColors(
                MKApp.instance!!.appConfig?.accentColor ?: ContextCompat.getColor(
                    MKApp.instance!!,
                    R.color.accent2
                )
            )

            // Pull to refresh runs the same sync as the first load.
            binding.swipeRefreshLayoutWeather.setOnRefreshListener {
                fetchWeather()
            }

            // Rows may differ in height, so the RecyclerView must measure its items each time.
            binding.listViewWeather.setHasFixedSize(false)

            val layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(context)

            binding.listViewWeather.layoutManager = layoutManager
            // The sticky header decoration is built from the activity and added once per view
            // creation.
            binding.listViewWeather.addItemDecoration(StickyHeaderItemDecoration(activity))

            // Starts empty; loadDataFromDb fills it. A click on a null item, or while the fragment
            // has no activity, does nothing.
            adapter = WeatherAdapter(emptyList<Weather>()) {
                if (it == null || activity == null) {
                    return@WeatherAdapter
                }
                val intent = Intent(activity!!, WeatherDayActivity::class.java)

                // The extra is the entry's date in Unix seconds.
                intent.putExtra("date", it.date)

                startActivity(intent)

                // Replaces the default transition with a slide, which must come right after
                // startActivity.
                activity?.overridePendingTransition(
                    R.anim.slide_in_right,
                    R.anim.slide_from_center_to_left
                )
            }

            binding.listViewWeather.adapter = adapter
        }

        // Shows cached rows at once, then syncs. A successful sync calls loadData a second time
        // with the new rows.
        loadData()
        fetchWeather()
    }

    companion object {
        /**
         * Builds the drawable name "weather_" plus the weather code. Codes 800 to 802 also get
         * "_d" or "_n", so code 801 between sunrise and sunset gives "weather_801_d".
         * getIdentifier returns 0 when no drawable has that name. A null context gives -1. A null
         * currWeather gives the name "weather_null" and no suffix.
         */
        fun getWeatherIcon(currWeather: Weather?, context: Context?): Int {
            val isClearSky = currWeather?.weather in 800..802

            // clear-sky icons come in day and night variants
            val buffer = StringBuilder()
            if (isClearSky) {
                // The range check passed only with a non-null currWeather, so the !! holds. date,
                // sunRise and sunSet are all seconds, and both ends are inclusive, so an entry at
                // sunset exactly counts as day.
                val isDay = currWeather!!.date >= currWeather.sunRise && currWeather.date <= currWeather.sunSet
                if (isDay) {
                    buffer.append("_d")
                } else {
                    buffer.append("_n")
                }
            }

            val id = context?.resources?.getIdentifier(
                "weather_${currWeather?.weather}${buffer}",
                "drawable",
                context.packageName ?: ""
            ) ?: -1
            return id
        }
    }
}
