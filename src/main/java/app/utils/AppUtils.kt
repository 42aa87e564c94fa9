package app.utils

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.content.res.Resources
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.text.Spanned
import android.util.Patterns
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.core.text.HtmlCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.ui.util.EveryNthClickListener
import app.ui.util.HtmlImageGetter
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import org.json.JSONArray
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.security.MessageDigest
import java.util.Calendar
import java.util.Date
import java.util.regex.Pattern
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt

/**
 * The app's static helpers: text and JSON checks, bitmaps and temp files, messages and dialogs,
 * tinting, animations and opening links.
 */
object AppUtils {

    // 8-128 non-whitespace characters with a digit, a lowercase letter, an uppercase letter and
    // another character, as in the password dialogs.
    private val PASSWORD = Pattern.compile("^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[^A-Za-z0-9])\\S{8,128}$")

    // ---- text ----

    @JvmStatic
    fun isEmpty(text: CharSequence?): Boolean = text.isNullOrEmpty()

    @JvmStatic
    fun isEmpty(array: JSONArray?): Boolean = array == null || array.length() == 0

    @JvmStatic
    fun hasText(text: CharSequence?): Boolean = !text.isNullOrEmpty()

    @JvmStatic
    fun isBlankText(text: CharSequence?): Boolean = text.isNullOrBlank()

    @JvmStatic
    fun isValidEmail(text: CharSequence?): Boolean = !text.isNullOrEmpty() && Patterns.EMAIL_ADDRESS.matcher(text).matches()

    @JvmStatic
    fun isValidPassword(password: String?): Boolean = password != null && PASSWORD.matcher(password).matches()

    /** SHA-256 of the text as lowercase hex. */
    @JvmStatic
    fun hash(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    /** The view's text, or "" without a view. */
    @JvmStatic
    fun getText(view: TextView?): String = view?.text?.toString() ?: ""

    @JvmStatic
    fun trimmed(view: TextView?): String = getText(view).trim()

    /** Reads a decimal number, with a comma or a dot; 0.0 when it is not one. */
    @JvmStatic
    fun parseDouble(text: String?): Double = text?.trim()?.replace(',', '.')?.toDoubleOrNull() ?: 0.0

    @JvmStatic
    fun fromHtml(html: String?): Spanned = HtmlCompat.fromHtml(html ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)

    /** Like [fromHtml], with inline images scaled to [maxWidth]. */
    @JvmStatic
    fun toSpannable(html: String?, maxWidth: Int? = null): Spanned =
        HtmlCompat.fromHtml(html ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY, HtmlImageGetter(maxWidth), null)

    /** The plain text of an HTML string. */
    @JvmStatic
    fun stripHtml(html: String?): String = fromHtml(html).toString().trim()

    @JvmStatic
    fun concat(vararg parts: Any?): String = parts.joinToString("")

    // ---- JSON ----

    /** The value as a string, "" when it is missing or null. */
    @JvmStatic
    fun optString(json: JSONObject?, key: String): String = optStringOrNull(json, key) ?: ""

    /** The value as a string, null when it is missing or null. */
    @JvmStatic
    fun optStringOrNull(json: JSONObject?, key: String): String? =
        if (json == null || json.isNull(key)) null else json.optString(key)

    // ---- collections ----

    @JvmStatic
    fun <T> sizeOrZero(items: Collection<T>?): Int = items?.size ?: 0

    @JvmStatic
    fun lastPosition(items: Collection<*>?): Int = (sizeOrZero(items) - 1).coerceAtLeast(0)

    @JvmStatic
    fun <T> toList(items: Array<T>?): List<T> = items?.toList() ?: emptyList()

    /** An empty list for the rows of the cursor, which is moved to its first row. */
    @JvmStatic
    fun <T> cursorToList(cursor: Cursor): MutableList<T> {
        cursor.moveToFirst()
        return ArrayList(cursor.count)
    }

    // ---- dates ----

    @JvmStatic
    fun startOfDay(date: Date): Date = Calendar.getInstance().run {
        time = date
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
        time
    }

    @JvmStatic
    fun isSameDay(first: Date?, second: Date?): Boolean =
        first != null && second != null && startOfDay(first) == startOfDay(second)

    @JvmStatic
    fun isSameDay(first: Long, second: Long): Boolean = isSameDay(Date(first), Date(second))

    // ---- files and bitmaps ----

    /** A file of that name in the app's temp folder. */
    @JvmStatic
    fun getTempFile(context: Context?, name: String?): File =
        File(File(context!!.filesDir, "temp").apply { mkdirs() }, name!!)

    @JvmStatic
    fun copyFile(source: File, target: File) {
        source.copyTo(target, true)
    }

    /** Decodes the file at a size whose longer side is at most [maxSize]. */
    @JvmStatic
    fun decodeScaledBitmap(path: String?, maxSize: Int): Bitmap? {
        if (path == null) return null
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        val options = BitmapFactory.Options().apply { inSampleSize = sampleSize(bounds, maxSize) }
        return BitmapFactory.decodeFile(path, options)?.let { scaleDown(it, maxSize) }
    }

    /** Decodes the picked image at a size whose longer side is at most [maxSize]. */
    @JvmStatic
    fun loadBitmap(context: Context?, uri: Uri?, maxSize: Int = 1280): Bitmap? {
        if (context == null || uri == null) return null
        val resolver = context.contentResolver
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        val options = BitmapFactory.Options().apply { inSampleSize = sampleSize(bounds, maxSize) }
        val bitmap = resolver.openInputStream(uri)?.use { input: InputStream -> BitmapFactory.decodeStream(input, null, options) }
        return bitmap?.let { scaleDown(it, maxSize) }
    }

    private fun sampleSize(bounds: BitmapFactory.Options, maxSize: Int): Int {
        var size = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / (size * 2) >= maxSize) size *= 2
        return size
    }

    private fun scaleDown(bitmap: Bitmap, maxSize: Int): Bitmap {
        val longer = maxOf(bitmap.width, bitmap.height)
        if (longer <= maxSize) return bitmap
        val ratio = maxSize.toFloat() / longer
        return Bitmap.createScaledBitmap(bitmap, (bitmap.width * ratio).roundToInt(), (bitmap.height * ratio).roundToInt(), true)
    }

    /** Writes the bitmap to the file, as PNG for a .png name and as JPEG otherwise. */
    @JvmStatic
    fun saveBitmap(bitmap: Bitmap?, file: File?) {
        if (bitmap == null || file == null) return
        val format = if (file.name.endsWith(".png", true)) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
        FileOutputStream(file).use { bitmap.compress(format, 90, it) }
    }

    @JvmStatic
    fun saveBitmap(bitmap: Bitmap?, path: String?) = saveBitmap(bitmap, path?.let { File(it) })

    /** A picked video where only images are taken: its temp files (thumbnail and video) are deleted. */
    @JvmStatic
    fun processVideo(imagePath: String?, videoPath: String?) {
        imagePath?.let { File(it).delete() }
        videoPath?.let { File(it).delete() }
    }

    /** The bitmap scaled to a square of [sizeDp] dp. */
    @JvmStatic
    fun resizeBitmap(context: Context, bitmap: Bitmap, sizeDp: Int): Bitmap {
        val size = (sizeDp * context.resources.displayMetrics.density).roundToInt()
        return Bitmap.createScaledBitmap(bitmap, size, size, true)
    }

    @JvmStatic
    fun drawableToBitmap(context: Context, resId: Int): Bitmap = ContextCompat.getDrawable(context, resId)!!.toBitmap()

    // ---- views ----

    @JvmStatic
    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()

    /** The screen size class: 1 small, 2 normal, 3 large, 4 extra large. */
    @JvmStatic
    fun screenSizeCategory(activity: Activity): Int =
        activity.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK

    @JvmStatic
    fun hasPermission(context: Context?, permission: String): Boolean =
        context != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    @JvmStatic
    fun hideKeyboard(view: View?) {
        if (view == null) return
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    fun hideKeyboard(activity: Activity?) = hideKeyboard(activity?.currentFocus ?: activity?.window?.decorView)

    @JvmStatic
    fun hideKeyboard(fragment: Fragment?, view: View? = null) =
        if (view != null) hideKeyboard(view) else hideKeyboard(fragment?.activity)

    /** The TextInputLayout that holds the view. */
    @JvmStatic
    fun getTextInputLayout(view: View?): TextInputLayout? {
        var parent = view?.parent
        while (parent != null && parent !is TextInputLayout) parent = parent.parent
        return parent as TextInputLayout?
    }

    @JvmStatic
    fun isDialogShown(activity: FragmentActivity, tag: String): Boolean =
        activity.supportFragmentManager.findFragmentByTag(tag) != null

    /** Runs the action on every [clicks]-th click of the view. */
    @JvmStatic
    fun applyAction(view: View, action: () -> Unit, clicks: Int) {
        view.setOnClickListener(EveryNthClickListener(Ref.IntRef().apply { element = clicks }, action, clicks))
    }

    @JvmStatic
    fun tintButton(view: View?, color: Int) {
        if (view != null) ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(color))
    }

    @JvmStatic
    fun tintImage(view: ImageView?, color: Int) {
        if (view != null) ImageViewCompat.setImageTintList(view, ColorStateList.valueOf(color))
    }

    @JvmStatic
    fun fadeIn(view: View?, duration: Long = 300, delay: Long = 0, onStart: (() -> Unit)? = null, onEnd: (() -> Unit)? = null) =
        animate(view, 1f, duration, delay, onStart, onEnd)

    @JvmStatic
    fun fadeOut(view: View?, duration: Long = 300, delay: Long = 0, onStart: (() -> Unit)? = null, onEnd: (() -> Unit)? = null) =
        animate(view, 0f, duration, delay, onStart, onEnd)

    private fun animate(view: View?, alpha: Float, duration: Long, delay: Long, onStart: (() -> Unit)?, onEnd: (() -> Unit)?) {
        view?.animate()?.alpha(alpha)?.setDuration(duration)?.setStartDelay(delay)
            ?.withStartAction { onStart?.invoke() }?.withEndAction { onEnd?.invoke() }?.start()
    }

    @JvmStatic
    fun animateScale(view: View?, scaleX: Float, scaleY: Float, duration: Long, onStart: (() -> Unit)? = null, onEnd: (() -> Unit)? = null) {
        view?.animate()?.scaleX(scaleX)?.scaleY(scaleY)?.setDuration(duration)
            ?.withStartAction { onStart?.invoke() }?.withEndAction { onEnd?.invoke() }?.start()
    }

    // ---- messages and dialogs ----

    /** Shows the message in a snackbar, above [anchorView] when given. */
    @JvmStatic
    fun showMessage(fragment: Fragment?, message: CharSequence?, anchorView: View? = null, color: Int? = null,
                    actionText: CharSequence? = null, action: (() -> Unit)? = null) =
        snackbar(fragment?.view ?: fragment?.activity?.findViewById(android.R.id.content), fragment?.context,
            message, anchorView, color, actionText, action)

    @JvmStatic
    fun showMessage(context: Context?, message: CharSequence?, anchorView: View? = null, color: Int? = null,
                    actionText: CharSequence? = null, action: (() -> Unit)? = null) =
        snackbar((context as? Activity)?.findViewById(android.R.id.content), context,
            message, anchorView, color, actionText, action)

    /** Shows the message in a red snackbar. */
    @JvmStatic
    fun showError(fragment: Fragment?, message: CharSequence?, anchorView: View? = null,
                  actionText: CharSequence? = null, action: (() -> Unit)? = null) {
        val context = fragment?.context ?: return
        showMessage(fragment, message, anchorView, ContextCompat.getColor(context, R.color.red), actionText, action)
    }

    @JvmStatic
    fun showError(context: Context?, message: CharSequence?, anchorView: View? = null,
                  actionText: CharSequence? = null, action: (() -> Unit)? = null) {
        if (context == null) return
        showMessage(context, message, anchorView, ContextCompat.getColor(context, R.color.red), actionText, action)
    }

    private fun snackbar(root: View?, context: Context?, message: CharSequence?, anchorView: View?, color: Int?,
                         actionText: CharSequence?, action: (() -> Unit)?) {
        val parent = anchorView ?: root
        if (parent == null) {
            showToast(context, message)
            return
        }
        val bar = Snackbar.make(parent, message ?: "", Snackbar.LENGTH_LONG)
        // A view of another window, such as a dialog's, holds the snackbar instead of anchoring it.
        if (anchorView != null && root != null && anchorView.rootView === root.rootView) bar.anchorView = anchorView
        if (color != null) bar.setBackgroundTint(color)
        if (actionText != null) bar.setAction(actionText) { action?.invoke() }
        bar.show()
    }

    @JvmStatic
    fun showToast(context: Context?, message: CharSequence?) {
        if (context == null) return
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    @JvmStatic
    fun showToast(context: Context?, resId: Int) = showToast(context, context?.getString(resId))

    @JvmStatic
    fun showToast(fragment: Fragment?, message: CharSequence?) = showToast(fragment?.context, message)

    /** An alert with the message and an OK button. */
    @JvmStatic
    fun showAlert(fragment: Fragment?, message: String?) = showAlert(fragment?.activity, message)

    @JvmStatic
    fun showAlert(context: Context?, message: String?) = showAlert(context, null, message)

    /**
     * An alert with the given buttons; with none, it has an OK button. With a [tag], an activity
     * shows it as a dialog fragment under that tag, which [isDialogShown] finds.
     */
    @JvmStatic
    fun showAlert(fragment: Fragment?, title: String? = null, message: String?, negativeText: String? = null,
                  positiveText: String? = null, onNegative: (() -> Unit)? = null, onPositive: (() -> Unit)? = null,
                  cancelable: Boolean = true, tag: String? = null) =
        showAlert(fragment?.activity, title, message, negativeText, positiveText, onNegative, onPositive, cancelable, tag)

    @JvmStatic
    fun showAlert(context: Context?, title: String? = null, message: String?, negativeText: String? = null,
                  positiveText: String? = null, onNegative: (() -> Unit)? = null, onPositive: (() -> Unit)? = null,
                  cancelable: Boolean = true, tag: String? = null) {
        if (context == null) return
        val builder = MaterialAlertDialogBuilder(context).setTitle(title).setMessage(message).setCancelable(cancelable)
        if (negativeText != null) builder.setNegativeButton(negativeText) { _, _ -> onNegative?.invoke() }
        if (positiveText != null || negativeText == null) {
            builder.setPositiveButton(positiveText ?: context.getString(android.R.string.ok)) { _, _ -> onPositive?.invoke() }
        }
        val dialog = builder.create()
        if (tag != null && context is FragmentActivity) {
            AlertFragment(dialog).apply { isCancelable = cancelable }.show(context.supportFragmentManager, tag)
        } else {
            dialog.show()
        }
    }

    /** Holds a tagged alert. One recreated by the system has no alert and closes. */
    class AlertFragment(private val alert: Dialog? = null) : DialogFragment() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            if (alert == null) dismissAllowingStateLoss()
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = alert ?: super.onCreateDialog(savedInstanceState)
    }

    // ---- links ----

    /** Opens the url in the app that handles it; false when there is none. */
    @JvmStatic
    fun openBrowser(context: Context?, url: String?): Boolean {
        if (context == null || url == null) return false
        return try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }

    @JvmStatic
    fun openBrowser(fragment: Fragment?, url: String?): Boolean = openBrowser(fragment?.activity, url)

    /** Opens the url in a custom tab with the given toolbar colour. */
    @JvmStatic
    fun openCustomTab(fragment: Fragment?, color: Int, url: String?) {
        val context = fragment?.activity ?: return
        if (url == null) return
        val colors = CustomTabColorSchemeParams.Builder().setToolbarColor(color).build()
        try {
            CustomTabsIntent.Builder().setDefaultColorSchemeParams(colors).build().launchUrl(context, Uri.parse(url))
        } catch (e: ActivityNotFoundException) {
            openBrowser(context, url)
        }
    }

    @JvmStatic
    fun sendEmail(fragment: Fragment?, email: String?, subject: String?) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (email ?: "")))
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        start(fragment, intent)
    }

    @JvmStatic
    fun callPhone(fragment: Fragment?, phone: String?) = start(fragment, Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (phone ?: ""))))

    private fun start(fragment: Fragment?, intent: Intent) {
        try {
            fragment?.activity?.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
        }
    }

    // ---- app state ----

    @JvmStatic
    fun broadcast(action: String, manager: LocalBroadcastManager) {
        manager.sendBroadcast(Intent(action))
    }

    /** Stores whether a user session is active. */
    @JvmStatic
    fun setSessionActive(context: Context, active: Boolean) {
        context.getSharedPreferences("session", Context.MODE_PRIVATE).edit().putBoolean("active", active).apply()
    }
}
