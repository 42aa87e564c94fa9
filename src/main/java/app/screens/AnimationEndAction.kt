package app.screens

/**
 * Run when the like button is back to its size: shows the post's new like state and count.
 */
internal class AnimationEndAction(private val callback: PhotoActionCallback) : () -> Unit {
    override fun invoke() {
        callback.fragment.wallAdapter?.retry(callback.model)
    }
}
