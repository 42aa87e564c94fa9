/*
 * Shows a non-cancelable form pre-filled with a street, postal code, city and phone, plus a
 * message, and hands the edited values to onConfirm when the positive button is pressed. The
 * caller assigns the fields and the callback before the dialog is created. binding exists from
 * onCreateDialog until onDestroyView. Cancel closes the dialog without calling onConfirm.
 */
package app.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.ui.binding.ScrollFormBinding
import app.utils.textValue
import pl.mkonferencja.mowievents.R

class StoreAddressDialog : DialogFragment() {

	companion object

	private var binding: ScrollFormBinding? = null

	var message: String? = null
	var street: String? = null
	var postalCode: String? = null
	var city: String? = null
	var phone: String? = null

	/**
	 * The no-op default means that pressing the positive button does nothing unless the caller
	 * supplies a callback.
	 */
	var onConfirm: (street: String?, postalCode: String?, city: String?, phone: String?) -> Unit =
		DefaultAddressCallback

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		val inflater = LayoutInflater.from(context)
		binding = ScrollFormBinding.inflate(inflater, null, false)
		val builder = MaterialAlertDialogBuilder(requireContext())
		builder.setCancelable(false)
		builder.setTitle(R.string.info)
		builder.setMessage(message)
		builder.setView(binding!!.root)
		// A null field leaves the matching input empty.
		binding?.editTextStreet?.setText(street)
		binding?.editTextPostal?.setText(postalCode)
		binding?.editTextCity?.setText(city)
		binding?.editTextPhone?.setText(phone)
		builder.setNegativeButton(getString(R.string.cancel), null)
		builder.setPositiveButton(getString(R.string.yes)) { _, _ ->
			onConfirm(
				binding?.editTextStreet.textValue(),
				binding?.editTextPostal.textValue(),
				binding?.editTextCity.textValue(),
				binding?.editTextPhone.textValue()
			)
		}
		return builder.create()
	}

	override fun onDestroyView() {
		super.onDestroyView()
		binding = null
	}

	private object DefaultAddressCallback : (String?, String?, String?, String?) -> Unit {
		override fun invoke(p1: String?, p2: String?, p3: String?, p4: String?) {
		}
	}
}
