/*
 * Collects a bid with a text entry and minus/plus buttons that move it by bidStep, and keeps the
 * entry at or above a minimum worked out from currentBid, bidStep and defaultBid. The fields are
 * read in onCreateDialog and at each click, so they must be set before the dialog is shown. On the
 * positive button the entry is clamped, parsed and handed to bidListener.
 */
package app.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.utils.AppUtils
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp

class BidDialog() : DialogFragment(){
    companion object {

    }

    /**
     * With currentBid above zero the minimum is currentBid + bidStep, so 100 + 10 gives 110;
     * otherwise defaultBid is the minimum.
     */
    var defaultBid: Double =  0.0
    var currentBid: Double = 0.0
    var bidStep: Double = 0.0
    /**
     * Checked at click time; when it is null the positive button just closes the dialog and
     * reports nothing.
     */
    var bidListener : BidListener? = null
    var minusButton : ImageButton? = null
    var plusButton : ImageButton? = null
    var bidInput : AppCompatEditText? = null

    interface BidListener{
        fun onBid(value: Double)
    }

    public override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        var b = MaterialAlertDialogBuilder(requireContext())
        b.setCancelable(false)
        var view = View.inflate(activity, R.layout.dialog_bid, null)
        minusButton = view.findViewById(R.id.buttonMinus)
        plusButton = view.findViewById(R.id.buttonPlus)
        bidInput = view.findViewById(R.id.editTextInput)

        b.setView(view)
        b.setNegativeButton(getString(R.string.cancel), null)
        // The entry is raised to the minimum first, so a missing or unparseable one reports the
        // minimum.
        b.setPositiveButton(getString(R.string.bid)) { dialogInterface, i ->
            if (bidListener != null) {
                clampBid()
                var sBid = bidInput?.let { AppUtils.getText(it) }
                try {
                    // If parsing throws, 0.0 is reported instead of the entry.
                    bidListener?.onBid(sBid?.let { AppUtils.parseDouble(it) } ?: 0.0)
                } catch (ex: Exception) {
                    bidListener?.onBid(0.0)
                }
            }
        }

        // Both buttons take the configured accent colour, or accent2 when the app config or its
        // colour is null.
        minusButton?.let { AppUtils.tintButton(it, MKApp.instance!!.appConfig?.accentColor ?: ContextCompat.getColor(MKApp.instance!!, R.color.accent2)) }
        plusButton?.let { AppUtils.tintButton(it, MKApp.instance!!.appConfig?.accentColor ?: ContextCompat.getColor(MKApp.instance!!, R.color.accent2)) }
        minusButton?.setOnClickListener { adjustBid(-bidStep) }
        plusButton?.setOnClickListener { adjustBid(bidStep) }

        var minBid = if (currentBid > 0) currentBid + bidStep else defaultBid
        // Kotlin prints a Double with a decimal part, so 110 shows as 110.0.
        bidInput?.setText(String.format("%s", minBid))
        // Checked when the entry is left or sent, not at each keystroke, so a higher bid can be
        // typed digit by digit.
        bidInput?.setOnFocusChangeListener { _, hasFocus -> if (!hasFocus) clampBid() }
        return b.create()
    }

    private fun adjustBid(d: Double){
        var d1 = bidInput?.let { AppUtils.parseDouble(AppUtils.getText(it)) } ?: 0.0
        // The step is added to whatever is typed, so 130.0 minus 10 gives 120.0; a result below
        // the minimum is reset by clampBid.
        d1 += d
        bidInput?.setText(String.format("%s", d1))
        clampBid()
    }

    /**
     * Raises the entry to the minimum when it is lower or unparseable; higher values are kept.
     */
    private fun clampBid(){
        var minBid = if (currentBid > 0) currentBid + bidStep else defaultBid
        try {
            var bid = bidInput?.let{ AppUtils.parseDouble(AppUtils.getText(it)) } ?: 0.0
            if (bid < minBid)
                bidInput?.setText(String.format("%s", minBid))
        } catch (ex: Exception){
            bidInput?.setText(String.format("%s", minBid))
        }

    }


}
