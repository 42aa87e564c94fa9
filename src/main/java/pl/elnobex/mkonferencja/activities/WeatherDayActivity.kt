/*
 * Hosts a WeatherDayFragment for a single day and titles the screen with that day's weekday and
 * date. The "date" extra is read as seconds since the epoch, narrowed to Int, passed to the
 * fragment as dayStart, and multiplied by 1000 to get milliseconds for formatting. The up button
 * finishes the screen with a slide-out animation.
 */
package pl.elnobex.mkonferencja.activities

import android.os.Bundle
import android.view.MenuItem

import app.base.BaseActivity
import app.screens.WeatherDayFragment

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import pl.mkonferencja.mowievents.R

class WeatherDayActivity : BaseActivity() {
	val dateFormat = SimpleDateFormat("EEEE, dd MMMM", Locale.getDefault())

	override fun finish() {
		super.finish()
		overridePendingTransition(R.anim.slide_from_left_to_center, R.anim.slide_from_center_to_right)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		setContentView(R.layout.activity_participants)
		supportActionBar?.setDisplayHomeAsUpEnabled(true)
		supportActionBar?.setDisplayShowHomeEnabled(true)

		val dayStart = intent.getLongExtra("date", 0).toInt()

		// 1000L makes the multiplication Long; for example, 1,700,000,000 × 1000 would overflow
		// Int.
		title = dateFormat.format(Date(dayStart * 1000L))

		showFragment(WeatherDayFragment().apply { this.dayStart = dayStart })
	}

	override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
		android.R.id.home -> {
			finish()
			true
		} else -> super.onOptionsItemSelected(item)
	}
}
