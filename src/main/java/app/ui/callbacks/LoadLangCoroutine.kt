/*
 * Applies the stored locale on the IO dispatcher, then, back on the caller's context, resets the
 * splash screen to white with the logos and code button hidden, picks a splash image for the
 * screen size and starts the splash initialisation.
 */
package app.ui.callbacks

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.conference.applyStoredLocale
import app.utils.AppUtils
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.activities.SplashActivity

suspend fun loadLang(activity: SplashActivity) {
    withContext(Dispatchers.IO) {
        applyStoredLocale(activity)
    }

    val binding = SplashActivity.binding(activity)
    binding.root.setBackgroundColor(Color.WHITE)
    binding.imageViewLogoSmall.visibility = View.GONE
    binding.buttonCodeInfo.visibility = View.GONE
    binding.imageViewLogoMain.visibility = View.GONE

    val screenCategory = AppUtils.screenSizeCategory(activity)
    // Wider screens use the "splash_wide" drawable when the app ships one
    if (screenCategory >= 2) {
        val wideId = activity.resources.getIdentifier("splash_wide", "drawable", activity.packageName)
        // getIdentifier returns 0 when no drawable by that name exists, so the lookup is skipped
        // and the default splash is used.
        val wideDrawable: Drawable? = if (wideId > 0) ContextCompat.getDrawable(activity, wideId) else null
        if (wideDrawable != null) {
            binding.imageViewSplash.setImageDrawable(wideDrawable)
        } else {
            binding.imageViewSplash.setImageResource(R.drawable.splash)
        }
    } else {
        binding.imageViewSplash.setImageResource(R.drawable.splash)
    }

    // Launched rather than awaited, so loadLang returns at once, and the job is tied to the
    // activity's lifecycle and cancelled with it.
    activity.lifecycleScope.launch {
        SplashInitCoroutine(activity).run()
    }
}
