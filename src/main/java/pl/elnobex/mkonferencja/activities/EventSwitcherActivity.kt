package pl.elnobex.mkonferencja.activities

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.base.BaseActivity
import app.dialogs.EventsSortDialog
import app.model.ConferenceGroup
import app.network.auth.UserApi
import app.screens.EventsListFragment
import app.ui.binding.ActivityEventSwitcherBinding
import app.ui.callbacks.EventGroupsCoroutine
import app.ui.callbacks.EventSwitcherDeleteAction
import app.ui.callbacks.EventSwitcherRefreshListener
import app.ui.callbacks.LogoutAction
import app.utils.AppUtils
import kotlinx.coroutines.launch
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp

/**
 * The event switcher: one page of events for each stored event group (tabs when there are
 * several). Picking an event opens it through the splash; the menu sorts the lists, adds a group
 * by its code, removes the shown group and logs out.
 */
class EventSwitcherActivity : BaseActivity() {

    lateinit var binding: ActivityEventSwitcherBinding

    var groups: ArrayList<ConferenceGroup>? = null

    /** The page (group) shown. */
    var selectedIndex = 0

    /** The group active when the switcher opened; its page is shown first. */
    var savedGroup: ConferenceGroup? = null

    private var pagerAdapter: GroupsPagerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEventSwitcherBinding.inflate(layoutInflater)
        setContentView(binding.root)
        title = getString(R.string.events_title)
        binding.viewPagerEvents.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                selectedIndex = position
            }
        })
        lifecycleScope.launch { EventGroupsCoroutine(this@EventSwitcherActivity).run() }
    }

    override fun onResume() {
        super.onResume()
        isShowing = true
        invalidateOptionsMenu()
    }

    override fun onPause() {
        super.onPause()
        isShowing = false
    }

    /** Reads the stored groups; the page of the saved group is selected. */
    fun loadGroups() {
        groups = MKApp.instance.conferenceRepository.allGroups
        val index = groups?.indexOfFirst { it.guid == savedGroup?.guid } ?: -1
        selectedIndex = if (index >= 0) index else 0
    }

    /** Puts the groups on the pager and the tabs. */
    fun showGroups() {
        resetGroups()
        setupTabs()
    }

    fun refreshUi() {
        refreshPages()
        invalidateOptionsMenu()
    }

    /** A new pager adapter for the current groups. */
    fun resetGroups() {
        pagerAdapter = GroupsPagerAdapter(supportFragmentManager, groups ?: ArrayList())
        binding.viewPagerEvents.adapter = pagerAdapter
    }

    /** Tabs name the groups; with one group or none they are hidden. */
    fun setupTabs() {
        binding.tabLayoutEvents.setupWithViewPager(binding.viewPagerEvents)
        binding.tabLayoutEvents.visibility = if ((groups?.size ?: 0) > 1) View.VISIBLE else View.GONE
    }

    fun refreshPages() {
        pagerAdapter?.notifyDataSetChanged()
        if (selectedIndex < (groups?.size ?: 0)) {
            binding.viewPagerEvents.currentItem = selectedIndex
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_event_switcher, menu)
        menu.findItem(R.id.action_logout)?.isVisible = UserApi(this).isLoggedIn
        menu.findItem(R.id.action_remove_group)?.isVisible = (groups?.size ?: 0) > 0
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_sort -> {
                EventsSortDialog().apply {
                    listener = EventSwitcherRefreshListener(this@EventSwitcherActivity)
                }.show(supportFragmentManager, "DialogSort")
            }
            R.id.action_add_event -> {
                startActivity(Intent(this, SplashActivity::class.java).putExtra("showInput", true))
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
            }
            R.id.action_remove_group -> {
                AppUtils.showAlert(
                    this,
                    message = getString(R.string.remove_event_group_confirm),
                    negativeText = getString(R.string.no),
                    positiveText = getString(R.string.yes),
                    onPositive = EventSwitcherDeleteAction(this)
                )
            }
            R.id.action_logout -> LogoutAction(this)()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /** One events list per group; pages are rebuilt on every change so a new sort applies. */
    private class GroupsPagerAdapter(
        manager: FragmentManager,
        private val groups: ArrayList<ConferenceGroup>
    ) : FragmentStatePagerAdapter(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getItem(position: Int): Fragment = EventsListFragment.newInstance(groups[position].guid)

        override fun getCount(): Int = groups.size

        override fun getPageTitle(position: Int): CharSequence? = groups[position].name

        override fun getItemPosition(item: Any): Int = PagerAdapter.POSITION_NONE
    }

    companion object {
        /** True while the switcher is on screen. */
        @JvmStatic
        var isShowing = false
    }
}
