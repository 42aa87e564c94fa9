package pl.elnobex.mkonferencja.fragments

import android.app.Activity
import android.view.View
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout

/**
 * The drawer toggle of the main screen: besides the toolbar icon it refreshes the options menu on
 * open and close and shows the scroll arrow while the menu has items below the visible ones.
 */
class DrawerToggleImpl(
    private val fragment: NavigationDrawerFragment,
    private val layout: DrawerLayout?,
    private val activity: Activity?,
    drawerLayout: DrawerLayout?,
    toolbar: Toolbar?,
    openDescription: Int,
    closeDescription: Int
) : ActionBarDrawerToggle(activity, drawerLayout, toolbar, openDescription, closeDescription) {

    override fun onDrawerOpened(drawerView: View) {
        super.onDrawerOpened(drawerView)
        if (fragment.isAdded) {
            if (fragment.hasMoreItems) fragment.binding?.fabArrow?.show() else fragment.binding?.fabArrow?.hide()
        }
        activity?.invalidateOptionsMenu()
    }

    override fun onDrawerClosed(drawerView: View) {
        super.onDrawerClosed(drawerView)
        fragment.binding?.fabArrow?.hide()
        activity?.invalidateOptionsMenu()
    }
}
