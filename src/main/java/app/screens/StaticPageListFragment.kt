/*
 * Lists static pages from a JSONArray. A tap stacks a StaticPageFragment for that page over the
 * list in the containerId view, with slide animations. The fields must be set before the view is
 * created, because they feed the adapter and every page fragment it opens.
 */
package app.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.adapters.StaticPageAdapter
import app.base.BaseFragment
import app.ui.util.addLinearSpaceDecoration
import org.json.JSONArray
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp

class StaticPageListFragment : BaseFragment<String?>() {

    var pages: JSONArray?= null
    var pageTitle: String ?= null
    var pageListType = 0
    /**
     * The id of the container view hosting this list; it is also the transaction target and is
     * handed to each new page fragment.
     */
    var containerId = 0

    /** Id of the page whose cached list this is; the chosen page is read from that cache. */
    var sectionId = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_static_page_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val app = MKApp.instance!!
        val primaryColor = app.appConfig?.primaryColor ?: ContextCompat.getColor(app, R.color.primary)
        // A null page, or one without an integer id, gives pageId 0.
        val adapter = StaticPageAdapter(pages, primaryColor, { page ->
            val pageId = page?.optInt("id") ?: 0

            val manager = activity?.supportFragmentManager
            val transaction = manager?.beginTransaction()
            transaction?.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_left, R.anim.slide_out_left)
            // Using add instead of replace keeps this list underneath, and the "page" back-stack
            // entry lets Back remove the page and show the list again.
            transaction?.add(containerId, StaticPageFragment.newInstance(containerId, pageTitle, sectionId, null, pageListType, pageId, true))
            transaction?.addToBackStack("page")
            transaction?.commit()
        })

        view.findViewById<RecyclerView>(R.id.recyclerViewPages).let {
            it.addLinearSpaceDecoration()
            it.adapter = adapter
        }
    }

    companion object
}
