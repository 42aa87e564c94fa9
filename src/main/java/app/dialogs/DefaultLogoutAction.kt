/*
 * A shared no-argument action whose invoke does nothing at all.
 */
package app.dialogs

object DefaultLogoutAction: () -> Unit {
    override fun invoke() {

    }
}
