/*
 * Shows one day's stored weather rows in a RecyclerView. dayStart is a Unix time in seconds.
 * loadDataFromDb turns it into that local calendar day's bounds and reads rows with type 1 on the
 * IO dispatcher. It keeps the full result in weatherItems but gives the adapter only entries no
 * older than three hours. onViewCreated sets up the list with an empty adapter before calling
 * loadData.
 */
package app.screens

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.WeatherAdapter2
import app.base.BaseFragment
import app.model.Weather
import app.ui.binding.FrameRecyclerBinding
import app.ui.decoration.SpaceItemDecoration as ItemSpacingDecoration
import app.utils.AppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import java.util.Calendar
import java.util.Date

class WeatherDayFragment : BaseFragment<FrameRecyclerBinding>() {

    /**
     * The unfiltered result of the last query, or null before any load.
     */
    var weatherItems: ArrayList<Weather>? = null
    private var adapter: WeatherAdapter2? = null
    var dayStart = 0

    @SuppressLint("SetTextI18n")
    override fun loadDataFromDb(): Job =
            lifecycleScope.launch {
                // Multiplying by 1000L keeps the math in Long: dayStart 1,000,000,000 becomes
                // 1,000,000,000,000 ms.
                val date = Date(dayStart * 1000L)
                val from = AppUtils.startOfDay(date).time / 1000
                val dayCalendar = Calendar.getInstance()
                dayCalendar.time = date
                // Sets the end of the same day in the default time zone. Dividing by 1000 then
                // gives 23:59:59, and the query's <= includes that second.
                dayCalendar[Calendar.HOUR_OF_DAY] = 23
                dayCalendar[Calendar.MINUTE] = 59
                dayCalendar[Calendar.SECOND] = 59
                dayCalendar[Calendar.MILLISECOND] = 999
                val to = dayCalendar.time.time / 1000
                withContext(Dispatchers.IO) {
                    val items = ArrayList<Weather>()
                    val helper = MKApp.instance!!.database
                    val cursor = helper.readableDatabase
                            .rawQuery(
                                    "SELECT * FROM Weather " +
                                            "WHERE date >= ? AND date <= ? AND type = 1 " +
                                            "ORDER BY date ASC",
                                    arrayOf(
                                        from.toInt().toString(),
                                        to.toInt().toString()
                                    )
                            )
                    // On an empty result isAfterLast is already true, so the loop is skipped and
                    // items stays empty.
                    cursor.moveToFirst()
                    while (!cursor.isAfterLast) {
                        items.add(helper.weatherFromCursor(cursor))
                        cursor.moveToNext()
                    }
                    cursor.close()
                    weatherItems = items
                }
                // The cutoff is now minus 10,800 seconds: at now = 1,700,000,000 only dates at or
                // after 1,699,989,200 are kept.
                adapter?.items = weatherItems?.filter {
                    it.date >=
                            (System.currentTimeMillis() / 1000) - (3 * 3600)
                }
                // A full refresh is needed because the item list was replaced outright.
                adapter?.notifyDataSetChanged()
            }

    override fun onCreateView(
            inflater: LayoutInflater,
            parent: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(
                R.layout.fragment_weather_day,
                parent,
                false
        )
        // Fails with the resource name if the layout has no listViewWeather view.
        val recyclerView = view.findViewById<RecyclerView>(R.id.listViewWeather)
                ?: throw NullPointerException(
                        "Missing required view with ID: " +
                                view.resources.getResourceName(R.id.listViewWeather)
                )
        // The layout's root must be a FrameLayout, or this cast throws.
        content = FrameRecyclerBinding(view as FrameLayout, recyclerView)
        return content?.rootView
    }

    override fun onViewCreated(
            view: View,
            savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        content?.recyclerView?.setHasFixedSize(false)
        content?.recyclerView?.layoutManager = LinearLayoutManager(context)
        content?.recyclerView?.addItemDecoration(ItemSpacingDecoration(activity))
        // The adapter starts empty, so the list shows nothing until the load finishes.
        adapter = WeatherAdapter2(emptyList())
        content?.recyclerView?.adapter = adapter
        loadData()
    }

    companion object
}
