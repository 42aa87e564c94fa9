/*
 * A list screen that shows agenda groups and, on a tap, opens a detail agenda screen for the
 * tapped group. The host sets agendaItems, containerId and eventId before the view is created.
 * onViewCreated wraps agendaItems in an adapter. The click listener reads those same fields to
 * build and push the next fragment.
 */
package app.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import app.adapters.AgendaGroupAdapter
import app.base.BaseFragment
import app.model.AgendaGroup
import app.ui.binding.EventsListBinding
import pl.mkonferencja.mowievents.R

class AgendaFragment2 : BaseFragment<EventsListBinding>() {
    /**
     * This list is read once, when the adapter is built. Replacing it later does not change the
     * rows shown.
     */
    var agendaItems: List<AgendaGroup?>? = null

    var containerId = 0

    var eventId = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        content = EventsListBinding.inflate(inflater, container, false)
        return content!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter is built from whatever agendaItems holds at this moment, and may be given
        // null.
        val adapter = AgendaGroupAdapter(context, agendaItems)
        content?.listView?.adapter = adapter
        content?.listView?.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            val item = agendaItems?.getOrNull(position)
            val manager = activity?.supportFragmentManager
            if (manager != null) {
                val transaction = manager.beginTransaction()
                transaction.setCustomAnimations(
                    R.anim.slide_in_right,
                    R.anim.slide_out_right,
                    R.anim.slide_in_left,
                    R.anim.slide_out_left
                )
                val agendaFragment = AgendaFragment()
                agendaFragment.favoritesOnly = false
                agendaFragment.agendaMode = eventId
                agendaFragment.agendaGroup = item
                // The fragment is added rather than replaced, so this list stays underneath.
                // addToBackStack lets Back pop the new screen and play the second pair of
                // animations.
                transaction.add(containerId, agendaFragment, null)
                transaction.addToBackStack("agenda")
                transaction.commit()
            }
        }
    }

    companion object {
    }
}
