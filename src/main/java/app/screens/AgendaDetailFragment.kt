/*
 * Shows agenda items in a list and handles favourite toggles and sign-ups through the adapter's
 * listener. The list can be handed over through setAgendaItems before the view exists: it is
 * stored in agendaItems, and onViewCreated replays it into the new adapter. A sign-up checks login
 * and the item's limits, then opens either a confirmation dialog or a count-input dialog. After
 * that, submitRegistration sends the request.
 */
package app.screens

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapters.AgendaAdapter
import app.adapters.diff.AgendaDiffCallback
import app.base.BaseFragment
import app.conference.ConferenceSync
import app.conference.DownloadProgressListener
import app.dialogs.IntInputDialog as InputAgendaRegisterDialog
import app.model.AgendaItem
import app.network.auth.UserApi
import app.ui.binding.EmptyRefreshListBinding
import app.ui.decoration.SpaceItemDecoration as AgendaItemDecoration
import app.utils.AppUtils
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.AgendaDetailActivity
import app.utils.AppUtils.showAlert

class AgendaDetailFragment : BaseFragment<EmptyRefreshListBinding>() {

    companion object

    /**
     * Only changes the empty-list text. It must be set before onViewCreated or setAgendaItems to
     * take effect.
     */
    var favoritesOnly: Boolean = false
    @JvmField
    var agendaItems: ArrayList<AgendaItem>? = null
    var adapter: AgendaAdapter? = null
    /**
     * Read only when the adapter is constructed, so changing it after onViewCreated does not reach
     * the adapter.
     */
    var itemLimit: Int = 0

    val itemActionListener: DownloadProgressListener = object : DownloadProgressListener {
        override fun onItemProgress(agendaItem: AgendaItem, i: Long, isChecked: Boolean) {
            // Runs in the fragment's lifecycle scope, so the favourite change is cancelled if the
            // fragment is destroyed.
            lifecycleScope.launch { changeFavorite(isChecked, agendaItem) }
        }

        override fun onItemDone(item: AgendaItem) {
            if (!UserApi(activity).isLoggedIn) {
                showAlert(this@AgendaDetailFragment, getString(R.string.alert_chat_must_be_login))
                return
            }

            // Sign-up is blocked once the registered count has reached or passed the item's limit.
            if (item.usedCounter >= item.amountLimit) {
                showAlert(this@AgendaDetailFragment, getString(R.string.alert_activity_limit))
                return
            }

            // A limit of one per registration only needs a confirmation, otherwise the amount is asked for
            if (item.amountLimitPerRegister <= 1) {
                showChoiceDialog(
                    this@AgendaDetailFragment, null,
                    getString(R.string.alert_sing_in_activity), getString(R.string.cancel),
                    getString(R.string.sign_in), null,
                    PhotoBoothRefreshAction(this@AgendaDetailFragment, item), null, null, null
                )
            } else {
                // The item's per-registration limit becomes the dialog's maxValue, so an item with
                // amountLimitPerRegister 4 passes 4. The dialog is only shown while an activity is
                // attached.
                activity?.let {
                    val limit: Int = item.amountLimitPerRegister
                    val listener = ItemSelectionAdapterListener(this@AgendaDetailFragment, item)
                    val dialog = InputAgendaRegisterDialog()
                    dialog.listener = listener
                    dialog.maxValue = limit
                    dialog.show(it.supportFragmentManager, "Dialog")
                }
            }
        }
    }

    fun submitRegistration(item: AgendaItem, count: Int) {
        // The progress indicator is shown before the request starts. AgendaRegisterCallback
        // receives the item and the requested count.
        showProgress(R.string.in_progress)

        val sync = ConferenceSync(requireContext())
        sync.registerForAgendaItem(item.id, count, AgendaRegisterCallback(this, item, count))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val inf: View = inflater.inflate(R.layout.fragment_complex_agenda_detail, container, false)
        val of = EmptyRefreshListBinding.bind(inf)
        // Every other method reaches the views through content with safe calls, so they do nothing
        // before this binding exists.
        content = of
        return of.root
    }

    fun setAgendaItems(value: ArrayList<AgendaItem>?) {
        // While detached, the new list is dropped entirely and is not even stored in agendaItems.
        if (activity == null) {
            return
        }
        var v: ArrayList<AgendaItem>? = value
        // Null is treated as an empty list, so the empty text still shows.
        if (v == null) {
            v = ArrayList<AgendaItem>()
        }

        agendaItems = v
        adapter?.let {
            // The diff must be computed against the adapter's current items before they are
            // cleared. Clearing first would make every row look newly inserted.
            val result: DiffUtil.DiffResult = DiffUtil.calculateDiff(AgendaDiffCallback(it.items, v))
            it.items.clear()
            it.items.addAll(v)
            result.dispatchUpdatesTo(it)
        }

        // The empty text depends on favoritesOnly. The refresh spinner is stopped in both
        // branches.
        if ((agendaItems?.size ?: 0) == 0) {
            content?.emptyView?.textView?.visibility = View.VISIBLE
            if (favoritesOnly) {
                content?.emptyView?.textView?.text = getString(R.string.empty_favorites)
            } else {
                content?.emptyView?.textView?.text = getString(R.string.empty)
            }
        } else {
            content?.emptyView?.textView?.visibility = View.GONE
        }
        content?.refreshLayout?.isRefreshing = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        content?.refreshLayout?.isEnabled = false

        content?.emptyView?.textView?.setText(R.string.empty_agenda)

        content?.recyclerView?.setHasFixedSize(false)
        content?.recyclerView?.layoutManager = LinearLayoutManager(context)

        content?.recyclerView?.addItemDecoration(AgendaItemDecoration(activity))

        val app = MKApp.instance
        // The colours fall back to the bundled resources when the app has no loaded configuration.
        // The agenda mode falls back to 0 when there are no user settings.
        val color: Int = app.appConfig?.primaryColor ?: ContextCompat.getColor(app, R.color.primary)
        val app2 = MKApp.instance
        val color2: Int = app2.appConfig?.accentColor ?: ContextCompat.getColor(app2, R.color.accent2)
        val mode: Int = userSettings?.agendaType ?: 0
        // A tapped item opens the detail screen with the item passed as an extra, using a slide-in
        // transition. Null items are ignored.
        adapter = AgendaAdapter(color, color2, mode, itemLimit) { item ->
            if (item != null) {
                activity?.let {
                    val intent = Intent(it, AgendaDetailActivity::class.java)
                    intent.putExtra("tag_agenda_item", item)
                    startActivity(intent, null)
                    it.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
                }
            }
        }
        content?.recyclerView?.adapter = adapter

        // This replaces the generic empty_agenda text set above.
        if (favoritesOnly) {
            content?.emptyView?.textView?.setText(getString(R.string.empty_favorites))
        }
        adapter?.listener = itemActionListener
        // Replays items stored before the view existed into the new adapter and sets the
        // empty-view state.
        setAgendaItems(agendaItems)
    }

}
