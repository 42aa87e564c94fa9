/*
 * When invoked, passes the stored action's item to its picker's listener, if there is one.
 */
package app.screens

class NotifyPickedItemAction(private val action: PickItemAction) : () -> Unit {
    override fun invoke() {
        val listener = action.picker.listener
        listener?.onItemPicked(action.item)
    }
}
