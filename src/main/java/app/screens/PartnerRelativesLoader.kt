/*
 * Loads, on the IO dispatcher, the partners whose parentPartnerId or exhibitorId equals the given
 * partner's id, ordered by partner type position and then by partner position, and shows them in
 * the fragment's customList3 list. load is a suspend function, so it must be called from a
 * coroutine. The view and adapter work after withContext runs on the caller's dispatcher, so the
 * caller must be on the main thread. Tapping a row logs an event and opens PartnerDetailsActivity
 * for that partner.
 */
package app.screens

import android.content.Intent
import android.view.View
import android.widget.AdapterView
import app.adapters.PartnerListAdapter
import app.model.Partner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.PartnerDetailsActivity

class PartnerRelativesLoader(
    private val fragment: PartnerDetailFragment,
    private val partner: Partner?
) {
    suspend fun load() {
        val partnerList = withContext(Dispatchers.IO) {
            val helper = MKApp.instance!!.database
            val database = helper.readableDatabase
            // Partners whose parent partner or exhibitor is the current partner
            val selectQuery = "SELECT p.id, p.name, description, partnerTypeId, photo, p.position, link, socialFacebook, socialTwitter, socialGoogle, socialEmail, socialLinkedIn, socialYouTube, socialInstagram, voivodeship, booth, parentPartnerId, exhibitorId, user, relatedUsers, shortDescription, pt.name, socialPhone, materials, photos FROM Partner as p LEFT JOIN PartnerType as pt ON p.partnerTypeId = pt.id WHERE parentPartnerId = ? OR exhibitorId = ? ORDER BY pt.position, p.position"
            // With a null partner the id becomes -1, so the query matches only rows that store -1
            // in either column.
            val pid = partner?.id ?: -1
            // The same id is bound twice, once for each ? placeholder, in the order they appear in
            // the query.
            val cursor = database.rawQuery(selectQuery, arrayOf(pid.toString(), pid.toString()))
            // On an empty result moveToFirst finds no row and isAfterLast is already true, so the
            // loop is skipped and an empty list is returned.
            cursor.moveToFirst()
            val result = arrayListOf<Partner>()
            while (!cursor.isAfterLast) {
                val relative = Partner()
                // Column indexes follow the SELECT list order, not the table order: index 21 is
                // pt.name from the LEFT JOIN, and 22 to 24 come after it.
                relative.id = cursor.getInt(0)
                relative.name = cursor.getString(1)
                relative.description = cursor.getString(2)
                relative.partnerTypeId = cursor.getInt(3)
                relative.photo = cursor.getString(4)
                relative.position = cursor.getInt(5)
                relative.link = cursor.getString(6)
                relative.socialFacebook = cursor.getString(7)
                relative.socialTwitter = cursor.getString(8)
                relative.socialGoogle = cursor.getString(9)
                relative.socialEmail = cursor.getString(10)
                relative.socialLinkedIn = cursor.getString(11)
                relative.socialYouTube = cursor.getString(12)
                relative.socialInstagram = cursor.getString(13)
                relative.voivodeship = cursor.getString(14)
                relative.booth = cursor.getString(15)
                relative.parentPartnerId = cursor.getInt(16)
                relative.exhibitorId = cursor.getInt(17)
                relative.user = cursor.getInt(18)
                relative.relatedUsers = cursor.getString(19)
                relative.shortDescription = cursor.getString(20)
                relative.partnerTypeName = cursor.getString(21)
                relative.socialPhone = cursor.getString(22)
                relative.materials = cursor.getString(23)
                relative.photos = cursor.getString(24)

                result.add(relative)
                cursor.moveToNext()
            }
            cursor.close()
            result
        }
        // The adapter is built from the list returned by the IO block, after the cursor has been
        // closed.
        val adapter = PartnerListAdapter(partnerList, fragment.requireContext(), 2)
        // Each binding access is skipped when binding is null, for example if the view was
        // destroyed while the query ran.
        fragment.binding?.customList3?.visibility = View.VISIBLE
        fragment.binding?.customList3?.adapter = adapter
        fragment.binding?.customList3?.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            val selectedPartner = adapter.partners[position]
            MKApp.instance!!.logManager.addEvent(7, 3, 2, selectedPartner.id)
            // The event is logged before this check, so a click made while the fragment is
            // detached is still logged but opens nothing.
            val activity = fragment.activity ?: return@OnItemClickListener
            val intent = Intent(activity, PartnerDetailsActivity::class.java)
            // The whole Partner object travels in the intent under the "partner" key.
            intent.putExtra("partner", selectedPartner)
            fragment.startActivity(intent)
            // The transition is overridden right after startActivity so that it applies to this
            // launch.
            activity.overridePendingTransition(
                R.anim.slide_in_right,
                R.anim.slide_from_center_to_left
            )
        }
    }
}
