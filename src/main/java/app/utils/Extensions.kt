/*
 * Kotlin extension forms of the AppUtils helpers. Most of them pass the receiver to AppUtils as
 * its first argument, and many accept a null receiver, whose handling is left to AppUtils. Three
 * are worked out here: truncate, log and animateY. For truncate, "Hello world" with maxLength 6
 * takes "Hello ", trims it to "Hello" and returns "Hello…", so a cut result can be shorter than
 * maxLength plus one.
 */
package app.utils

import android.content.Context
import android.text.Spanned
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import org.json.JSONObject
import java.util.Date

// Extension forms of the AppUtils helpers.

fun CharSequence?.hasText(): Boolean = AppUtils.hasText(this)

fun String?.isValidPassword(): Boolean = AppUtils.isValidPassword(this)

fun String?.fromHtml(): Spanned = AppUtils.fromHtml(this)

fun String?.toSpannable(maxWidth: Int? = null): Spanned = AppUtils.toSpannable(this, maxWidth)

fun String?.parseDouble(): Double = AppUtils.parseDouble(this)

/** The text cut to [maxLength] characters, ending with an ellipsis when it was longer. */
fun String.truncate(maxLength: Int = 100): String =
    if (length <= maxLength) this else take(maxLength).trimEnd() + "…"

/**
 * Writes the receiver string itself as the message, at debug level under the fixed tag "App".
 */
fun String.log() {
    Log.d("App", this)
}

fun JSONObject.optStringOrNull(key: String): String? = AppUtils.optStringOrNull(this, key)

/**
 * Works for any element type, because the element type is only passed through.
 */
fun <T> Collection<T>?.sizeOrZero(): Int = AppUtils.sizeOrZero(this)

fun TextView?.textValue(): String = AppUtils.getText(this)

fun Date.startOfDay(): Date = AppUtils.startOfDay(this)

fun View.tintButton(color: Int) = AppUtils.tintButton(this, color)

/**
 * Defaults to a 300 ms fade with no delay; both callbacks are optional and default to null.
 */
fun View?.fadeIn(duration: Long = 300, delay: Long = 0, onStart: (() -> Unit)? = null, onEnd: (() -> Unit)? = null) =
    AppUtils.fadeIn(this, duration, delay, onStart, onEnd)

/**
 * Only the callbacks have defaults; scale and duration must always be given.
 */
fun View?.animateScale(scaleX: Float, scaleY: Float, duration: Long, onStart: (() -> Unit)? = null, onEnd: (() -> Unit)? = null) =
    AppUtils.animateScale(this, scaleX, scaleY, duration, onStart, onEnd)

/** Moves the view vertically to [translationY]. */
fun View.animateY(translationY: Float, duration: Long, onStart: (() -> Unit)?, onEnd: (() -> Unit)?) {
    // The start and end actions wrap the nullable callbacks with safe calls, so passing null does
    // nothing. ViewPropertyAnimator runs the end action only when the animation ends normally, not
    // when it is cancelled.
    animate().translationY(translationY).setDuration(duration)
        .withStartAction { onStart?.invoke() }.withEndAction { onEnd?.invoke() }.start()
}

fun Context.showMessage(message: CharSequence?, anchorView: View? = null) = AppUtils.showMessage(this, message, anchorView)

fun Context.showToast(message: CharSequence?) = AppUtils.showToast(this, message)

/**
 * A call with one positional string resolves to this overload rather than the next one.
 */
fun Context.showAlert(message: String?) = AppUtils.showAlert(this, message)

/**
 * title comes before the required message, so callers that leave title out must name message and
 * the later arguments, as ActivityDetailActivity does.
 */
fun Context.showAlert(title: String? = null, message: String?, negativeText: String? = null, positiveText: String? = null,
                      onNegative: (() -> Unit)? = null, onPositive: (() -> Unit)? = null) =
    AppUtils.showAlert(this, title, message, negativeText, positiveText, onNegative, onPositive)

fun Fragment.callPhone(phone: String?) = AppUtils.callPhone(this, phone)

fun Fragment.sendEmail(email: String?, subject: String?) = AppUtils.sendEmail(this, email, subject)

fun Fragment.openCustomTab(color: Int, url: String?) = AppUtils.openCustomTab(this, color, url)
