package pl.elnobex.mkonferencja.fragments

/**
 * Posted once the drawer layout is attached: brings the toggle's icon in line with the drawer's
 * state.
 */
class PostDrawerSetup(private val fragment: NavigationDrawerFragment) : Runnable {
    override fun run() {
        fragment.drawerToggle?.syncState()
    }
}
