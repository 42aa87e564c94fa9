/*
 * Shows a bottom sheet of photo and video options and passes the user's choice to a
 * PhotoSheetListener as one of the companion codes. Each option row gets its own
 * OptionClickListener, which holds the row's code and the sheet and calls onOptionSelected with
 * both. showCamera and showVideo are read when the view is created and hide the photo-source rows
 * and the video rows. Choosing an option does not close the sheet here; the listener receives the
 * sheet instance along with the code.
 */
package app.media.picker

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import pl.mkonferencja.mowievents.R

class PhotoVideoSheet() : BottomSheetDialogFragment() {
	/**
	 * Must be set before the view is created. When false, the camera and gallery rows are hidden,
	 * but the clear row stays visible in every case.
	 */
	var showCamera: Boolean = false
	var showVideo: Boolean = false
	var listener: PhotoSheetListener? = null

	/**
	 * Codes passed to onOptionSelected. Each is distinct, so the listener can branch on the value
	 * alone.
	 */
	companion object {
		const val CODE_CAMERA_PHOTO = 1101
		const val CODE_GALLERY_PHOTO = 2101
		const val CODE_CLEAR_PHOTO = 111101
		const val CODE_CREATE_VIDEO = 3101
		const val CODE_CHOOSE_VIDEO = 4101
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		val view = inflater.inflate(R.layout.dialog_modal_sheet, container, false)
		view.findViewById<View>(R.id.linearCameraPhoto).setOnClickListener(OptionClickListener(CODE_CAMERA_PHOTO, this))
		view.findViewById<View>(R.id.linearGalleryPhoto).setOnClickListener(OptionClickListener(CODE_GALLERY_PHOTO, this))
		view.findViewById<View>(R.id.linearClearPhoto).setOnClickListener(OptionClickListener(CODE_CLEAR_PHOTO, this))
		view.findViewById<View>(R.id.linearCreateVideo).setOnClickListener(OptionClickListener(CODE_CREATE_VIDEO, this))
		view.findViewById<View>(R.id.linearChooseVideo).setOnClickListener(OptionClickListener(CODE_CHOOSE_VIDEO, this))
		if (!showCamera) {
			view.findViewById<View>(R.id.linearCameraPhoto).visibility = View.GONE
			view.findViewById<View>(R.id.linearGalleryPhoto).visibility = View.GONE
		}
		if (!showVideo) {
			view.findViewById<View>(R.id.linearCreateVideo).visibility = View.GONE
			view.findViewById<View>(R.id.linearChooseVideo).visibility = View.GONE
		}
		return view
	}

	/**
	 * Runs when the sheet is cancelled by a back press or an outside touch. It does not run after
	 * an option is chosen.
	 */
	override fun onCancel(dialog: DialogInterface) {
		listener?.let { mListener ->
			mListener.onDismiss()
		}
	}

	class OptionClickListener(private val option: Int, private val sheet: PhotoVideoSheet) : View.OnClickListener {
		override fun onClick(v: View?) {
			// Each of the five known codes is passed on unchanged. Any other code throws.
			when(option) {
				CODE_CAMERA_PHOTO ->
					sheet.listener?.let { mListener ->
						mListener.onOptionSelected(sheet, CODE_CAMERA_PHOTO)
					}
				CODE_GALLERY_PHOTO ->
					sheet.listener?.let { mListener ->
						mListener.onOptionSelected(sheet, CODE_GALLERY_PHOTO)
					}
				CODE_CLEAR_PHOTO ->
					sheet.listener?.let { mListener ->
						mListener.onOptionSelected(sheet, CODE_CLEAR_PHOTO)
					}
				CODE_CREATE_VIDEO ->
					sheet.listener?.let { mListener ->
						mListener.onOptionSelected(sheet, CODE_CREATE_VIDEO)
					}
				CODE_CHOOSE_VIDEO ->
					sheet.listener?.let { mListener ->
						mListener.onOptionSelected(sheet, CODE_CHOOSE_VIDEO)
					}
				else -> throw NullPointerException()
			}
		}
	}

	interface PhotoSheetListener {
		fun onOptionSelected(dialog: PhotoVideoSheet?, option: Int)

		fun onDismiss()
	}
}
