/*
 * Shows the details of one hotel handed over by the launching intent. onCreate reads the
 * serialized Hotel extra stored under TAG_HOTEL and gives it to a new HotelFragment, which
 * replaces the content of the activity_hotel_details container. The home button and any other call
 * to finish close the screen with a slide-out animation.
 */
package pl.elnobex.mkonferencja.activities

import android.os.Bundle
import android.view.MenuItem
import androidx.fragment.app.commit
import app.base.BaseActivity
import app.model.Hotel
import app.screens.HotelFragment
import pl.mkonferencja.mowievents.R

class HotelDetailsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hotel_details)
        title = getString(R.string.details)

        supportActionBar?.elevation = 0f
        // The extra must be present: a missing extra comes back as null, and the non-null cast
        // then throws.
        val hotel = intent.getSerializableExtra(TAG_HOTEL) as Hotel

        supportFragmentManager.commit {
            HotelFragment().apply { this.hotel = hotel }.also {
                replace(R.id.activity_hotel_details, it)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else super.onOptionsItemSelected(item)
    }

    /**
     * The exit animation is applied here, so closing from the home button above also slides the
     * screen out to the right.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_from_left_to_center, R.anim.slide_from_center_to_right)
    }

    companion object {
        private const val TAG_HOTEL = "tag_hotel"
    }
}
