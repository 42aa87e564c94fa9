/*
 * A shared no-argument action whose invoke does nothing at all.
 */
package app.dialogs

object DefaultCancelAction: () -> Unit {
    override fun invoke() {
    }

}
