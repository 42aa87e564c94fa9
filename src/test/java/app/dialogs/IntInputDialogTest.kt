/*
 * Checks IntInputDialog, a DialogFragment asking for a whole number no larger than maxValue. show
 * sets maxValue and the listener before showing, then idles the looper so the AlertDialog is
 * built; the tests type into its field and click the positive button. Typed text that would go
 * above the limit is refused by the field itself, and an empty field reaches the listener as 0.
 */
package app.dialogs

import android.content.DialogInterface
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import pl.mkonferencja.mowievents.R

/** Seat count: the number typed in IntInputDialog, kept within 1..maxValue, reaches its listener. */
@RunWith(RobolectricTestRunner::class)
class IntInputDialogTest {
    private fun show(max: Int, chosen: MutableList<Int>): AlertDialog {
        // A bare AppCompatActivity is enough to host the fragment; no app screen is needed.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val dialog = IntInputDialog()
        dialog.maxValue = max
        // maxValue and the listener must be set before show, because the dialog is built from them
        // while the looper idles.
        dialog.listener = IntInputDialog.IntValueListener { chosen.add(it) }
        dialog.show(activity.supportFragmentManager, "places")
        ShadowLooper.idleMainLooper()
        return dialog.dialog as AlertDialog
    }

    @Test
    fun typedNumberWithinLimitReachesListener() {
        val chosen = mutableListOf<Int>()
        val alert = show(3, chosen)
        val input = alert.findViewById<EditText>(R.id.editTextInput)!!
        input.append("2")
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        // With maxValue 3, typing "2" delivers 2 to the listener exactly once.
        assertEquals(listOf(2), chosen)
    }

    @Test
    fun selectedNumberIsReplacedByATypedOne() {
        val alert = show(3, mutableListOf())
        val input = alert.findViewById<EditText>(R.id.editTextInput)!!
        input.append("2")
        input.selectAll()
        // Replacing the selected "2" with "3" is allowed, so the field checks the text that
        // results from the edit, not just the characters added.
        input.text.replace(input.selectionStart, input.selectionEnd, "3")
        assertEquals("3", input.text.toString())
    }

    @Test
    fun numberAboveLimitOrEmptyInputGivesZero() {
        val chosen = mutableListOf<Int>()
        val alert = show(3, chosen)
        val input = alert.findViewById<EditText>(R.id.editTextInput)!!
        input.append("5")
        // "5" is above maxValue 3, so the edit is refused and the field stays empty.
        assertEquals("", input.text.toString())
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        // Confirming an empty field gives 0, not an error.
        assertEquals(listOf(0), chosen)
    }
}
