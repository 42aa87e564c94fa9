/*
 * A shared action that accepts a string and does nothing.
 */
package app.dialogs

object EmptyPasswordAction : (String) -> Unit {
    override fun invoke(p1: String) {}
}
