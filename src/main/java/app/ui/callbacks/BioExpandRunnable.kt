/*
 * Decides whether a speaker bio needs a "show more" toggle and wires that toggle. When the bio
 * TextView reports 14 or more lines, it caps the text at 14 lines and shows the button. Each click
 * then switches between the 14-line cap and unlimited lines, swapping the button label and
 * starting an animated arrow icon. Shorter bios hide the button.
 */
package app.ui.callbacks

import android.graphics.drawable.AnimatedVectorDrawable
import android.view.View
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.activities.SpeakerActivity

class BioExpandRunnable(
    private val activity: SpeakerActivity,
    private val fullBio: CharSequence
) : Runnable {
    override fun run() {
        // lineCount comes from the TextView's current layout, so before layout it reads 0 and the
        // button is hidden.
        if (SpeakerActivity.bindingOf(activity).textViewSpeakerBio.lineCount >= 14) {
            // 14 is max number of lines we set in textView as 'short description'
            SpeakerActivity.bindingOf(activity).textViewSpeakerBio.maxLines = 14
            SpeakerActivity.bindingOf(activity).buttonShowMore.visibility = View.VISIBLE
            SpeakerActivity.bindingOf(activity).buttonShowMore.setOnClickListener {
                // A cap of exactly 14 marks the collapsed state. Any other value is treated as
                // expanded.
                if (SpeakerActivity.bindingOf(activity).textViewSpeakerBio.maxLines == 14) {
                    // it is in a short form. Expand !
                    SpeakerActivity.bindingOf(activity).textViewSpeakerBio.maxLines = Integer.MAX_VALUE
                    SpeakerActivity.bindingOf(activity).buttonShowMore.setText(R.string.show_less)
                    SpeakerActivity.bindingOf(activity).buttonShowMore.icon =
                        activity.getDrawable(R.drawable.ic_animated_arrow_down)
                    val drawable = SpeakerActivity.bindingOf(activity).buttonShowMore.icon
                    // The icon is started only when it is an AnimatedVectorDrawable. Any other
                    // drawable, or null, is left as a static icon.
                    if (drawable is AnimatedVectorDrawable) drawable.start()
                } else {
                    // it is in a full mode. Collapse !
                    SpeakerActivity.bindingOf(activity).textViewSpeakerBio.maxLines = 14
                    SpeakerActivity.bindingOf(activity).textViewSpeakerBio.text = fullBio
                    SpeakerActivity.bindingOf(activity).buttonShowMore.setText(R.string.show_more)
                    SpeakerActivity.bindingOf(activity).buttonShowMore.icon =
                        activity.getDrawable(R.drawable.ic_animated_arrow_up)
                    val drawable = SpeakerActivity.bindingOf(activity).buttonShowMore.icon
                    if (drawable is AnimatedVectorDrawable) drawable.start()
                }
            }
        } else {
            SpeakerActivity.bindingOf(activity).buttonShowMore.visibility = View.GONE
        }
    }
}
