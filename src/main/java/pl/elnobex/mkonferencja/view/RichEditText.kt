/*
 * Extends the AppCompat edit text so a keyboard can commit PNG, GIF or JPEG content.
 * onCreateInputConnection lists those MIME types on the editor info and wraps the base connection.
 * The wrapper passes each commit to the listener kept in one mutable field. A commit is refused,
 * by returning false, when no listener is set or when taking the read permission throws; otherwise
 * it counts as handled.
 */
package pl.elnobex.mkonferencja.view

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.view.inputmethod.EditorInfoCompat
import androidx.core.view.inputmethod.InputConnectionCompat
import androidx.core.view.inputmethod.InputContentInfoCompat

/**
 * EditText that also accepts images committed by the keyboard (stickers, GIFs) and hands them to
 * the listener set with setKeyBoardInputCallbackListener.
 */
class RichEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    fun interface KeyBoardInputCallbackListener {
        fun onCommitContent(inputContentInfo: InputContentInfoCompat, flags: Int, opts: Bundle?)
    }

    private var keyBoardInputCallbackListener: KeyBoardInputCallbackListener? = null

    fun setKeyBoardInputCallbackListener(listener: KeyBoardInputCallbackListener?) {
        keyBoardInputCallbackListener = listener
    }

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        // When the superclass gives no connection, null is returned before any MIME types are set.
        val connection = super.onCreateInputConnection(outAttrs) ?: return null
        EditorInfoCompat.setContentMimeTypes(outAttrs, arrayOf("image/png", "image/gif", "image/jpeg"))
        return InputConnectionCompat.createWrapper(connection, outAttrs) { info, flags, opts ->
            val listener = keyBoardInputCallbackListener ?: return@createWrapper false
            // The keyboard's content URI is readable only after the permission is taken.
            if (Build.VERSION.SDK_INT >= 25 &&
                flags and InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION != 0
            ) {
                // The permission is taken only from API 25 on and only when the keyboard sent the
                // grant flag; if it fails, the commit is dropped so the listener never gets a URI
                // it cannot read.
                try {
                    info.requestPermission()
                } catch (e: Exception) {
                    return@createWrapper false
                }
            }
            listener.onCommitContent(info, flags, opts)
            true
        }
    }
}
