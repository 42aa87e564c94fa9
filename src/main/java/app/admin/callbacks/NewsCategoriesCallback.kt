/*
 * Handles the reply to a news-category request. It rebuilds the activity's categories array from
 * article_categories, fills the spinner with their names, restores the saved selection and then
 * hides the progress indicator. On error it also hides progress, then shows a connection alert
 * when the response has no body and a general error otherwise.
 */
package app.admin.callbacks

import android.widget.ArrayAdapter
import app.network.auth.ResultCallback
import app.conference.ApiClient
import app.utils.AppUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.admin.AdminNewsActivity

class NewsCategoriesCallback(private val activity: AdminNewsActivity) : ResultCallback<Any?> {
    override fun onSuccess(o: Any?) {
        val result = o as JSONObject?
        val categories = result?.optJSONArray("article_categories")
        var i: Int
        // A missing or empty array leaves the activity's categories and spinner as they were, and
        // only the progress indicator is hidden.
        if (categories != null) {
            i = 0
            if (categories.length() != 0) {
                activity.categories = JSONArray()
                val length = categories.length()
                i = 0
                // Categories with status "d" are left out
                while (i < length) {
                    val item = categories.optJSONObject(i)
                    val status = item?.optString("status")
                    if (item == null || status == null || status.compareTo("d") != 0) {
                        activity.categories?.put(item)
                    }
                    i++
                }
                if (activity.categories == null) {
                    activity.categories = JSONArray()
                }
                val length2 = activity.categories?.length() ?: 0
                // The spinner shows names by position, so index i here matches index i in
                // activity.categories. NewsSendAction relies on this when it reads the id at
                // selectedCategoryIndex. An entry that fails to read stays null.
                val strings = arrayOfNulls<String>(length2)
                val length3 = activity.categories?.length() ?: 0
                i = 0
                while (i < length3) {
                    try {
                        val json = activity.categories!!.getJSONObject(i)
                        strings[i] = json.optString("name")
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    i++
                }
                val adapter = ArrayAdapter(activity, R.layout.spinner_item, strings)
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                activity.binding.spinner.adapter = adapter
                // A saved index past the filtered list, such as 4 when only 3 categories remain,
                // is not applied.
                if (activity.selectedCategoryIndex < length2) {
                    activity.binding.spinner.setSelection(activity.selectedCategoryIndex)
                }
            }
        }
        activity.hideProgress()
    }

    override fun onError(error: ApiClient.ApiResponse) {
        activity.hideProgress()
        if (error.body == null) {
            AppUtils.showAlert(activity, activity.getString(R.string.error_connection))
        } else {
            AppUtils.showAlert(activity, activity.getString(R.string.error))
        }
    }
}
