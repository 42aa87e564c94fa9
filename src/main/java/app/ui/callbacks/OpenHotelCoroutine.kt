package app.ui.callbacks

import android.content.Intent
import app.model.Hotel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.HotelDetailsActivity
import pl.elnobex.mkonferencja.activities.UserActivity

/**
 * Open the details of the hotel with the given id. The database lookup runs
 * on `Dispatchers.IO` via `withContext`; the activity transition is started
 * once the record has been resolved.
 */
suspend fun UserActivity.openHotel(hotelId: String) {
    val hotelData = withContext(Dispatchers.IO) {
        val database = MKApp.instance!!.database
        var hotelData: Hotel? = null
        // The id is bound as a selection argument, not concatenated into the SQL.
        val query = "SELECT id, name, description, position, buildingNumber, latitude, longitude, city, country, email, link, localNumber, addressName, phone, postalCode, street, specialOffer, photo, groupIds FROM Hotel WHERE id = ?"
        val cursor = database.readableDatabase.rawQuery(query, arrayOf(hotelId))
        cursor.moveToFirst()
        // On an empty cursor the loop is skipped and hotelData stays null. If several rows match,
        // the last one wins.
        while (!cursor.isAfterLast) {
            hotelData = database.hotelFromCursor(cursor)
            cursor.moveToNext()
        }
        cursor.close()
        hotelData
    }

    // When no record is found, nothing is opened.
    hotelData?.let {
        val intent = Intent(this, HotelDetailsActivity::class.java)
        intent.putExtra("tag_hotel", hotelData)
        startActivity(intent, null)
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
    }
}
