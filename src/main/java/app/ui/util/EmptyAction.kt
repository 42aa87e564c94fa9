/*
 * A single shared () -> Unit whose invocation does nothing.
 */
package app.ui.util

object EmptyAction : () -> Unit {
    override fun invoke() {
    }
}
