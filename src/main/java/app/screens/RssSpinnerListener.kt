/*
 * When an RSS source is picked, stores its URL on the fragment and in user settings under
 * rssSelectedUrl, then refetches the feed.
 */
package app.screens

import android.view.View
import android.widget.AdapterView

class RssSpinnerListener(private val fragment: NewsFragment) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val sourcesArray = fragment.rssSources
        // A position outside the array gives a null object, so the selected URL becomes null.
        val obj = sourcesArray?.optJSONObject(position)
        val url = obj?.optString("url")
        fragment.selectedUrl = url
        val m = fragment.getUserSettings()
        m?.configStore?.putString("rssSelectedUrl", fragment.selectedUrl)
        fragment.fetchRssFeed()
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
