/*
 * Shows a non-cancelable rating form with a rating bar and comment field, and reports a new rating
 * through onRate. The caller sets rating, comment and onRate before the dialog is created. A
 * nonzero rating switches the form to display mode with no Rate button. Otherwise onResume and the
 * rating-bar listener keep the Rate button disabled until the bar holds a nonzero value.
 */
package app.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.ui.binding.RatingFormBinding
import app.utils.textValue
import pl.mkonferencja.mowievents.R

class RatingDialog : DialogFragment() {

	companion object

	private var binding: RatingFormBinding? = null
	/**
	 * Zero means no rating yet; any other value, such as 3.5f, is shown as already given and
	 * suppresses the Rate button.
	 */
	var rating = 0f
	var comment: String? = null
	/**
	 * Defaults to a no-op object, so the positive handler can call it without a null check.
	 */
	var onRate: (rate: Float, comment: String) -> Unit = DefaultRatingCallback

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		val inflater = LayoutInflater.from(context)
		binding = RatingFormBinding.inflate(inflater, null, false)
		val builder = MaterialAlertDialogBuilder(requireContext())
		builder.setCancelable(false)
		builder.setTitle(R.string.agenda_rating)
		builder.setView(binding!!.root)
		// An existing rating is shown read-only
		if (rating != 0.0f) {
			binding?.editTextRateComment?.setText(comment)
			binding?.editTextRateComment?.isEnabled = false
			binding?.ratingBarRate?.rating = rating
			binding?.ratingBarRate?.isFocusable = false
			binding?.ratingBarRate?.isFocusableInTouchMode = false
		}
		// Any change to the bar re-enables the Rate button that onResume disabled while the bar
		// read zero.
		binding?.ratingBarRate?.setOnRatingBarChangeListener { _, _, _ ->
			(dialog as? AlertDialog?)?.getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled = true
		}
		builder.setNegativeButton(getString(R.string.cancel), null)
		if (rating == 0f) {
			builder.setPositiveButton(getString(R.string.rate)) { _, _ ->
				val commentString = binding?.editTextRateComment.textValue()
				// This local shadows the rating field and holds the bar's current value, not the
				// value passed in by the caller.
				val rating = binding?.ratingBarRate?.rating
				if (rating != null && rating == 0f) {
					return@setPositiveButton
				}
				onRate(rating ?: 0f, commentString)
			}
		}
		return builder.create()
	}

	override fun onDestroyView() {
		super.onDestroyView()
		binding = null
	}

	override fun onResume() {
		super.onResume()
		// The positive button stays disabled while no rating is given
		(dialog as AlertDialog?)?.getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled = (binding?.ratingBarRate?.rating ?: 0f) != 0f
	}

	private object DefaultRatingCallback : (Float, String) -> Unit {
		override fun invoke(r: Float, p2: String) {
		}
	}
}
