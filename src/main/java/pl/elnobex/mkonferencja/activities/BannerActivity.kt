package pl.elnobex.mkonferencja.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import app.base.BaseActivity
import app.conference.ImageLoader
import app.ui.callbacks.BannerFinisher
import app.utils.AppUtils
import pl.elnobex.mkonferencja.MKApp
import pl.mkonferencja.mowievents.R

/**
 * The sponsor banner of the config, shown over the app on start. It closes on a tap, or by itself
 * after banner_display_time seconds when the config sets one.
 */
class BannerActivity : BaseActivity() {

    private val handler = Handler(Looper.getMainLooper())
    private var finisher: BannerFinisher? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_banner)
        val config = MKApp.instance.appConfig
        val image = findViewById<ImageView>(R.id.imageViewBanner)
        ImageLoader.loadImageNoFade(image, config?.banner)
        image.setOnClickListener { finish() }
        val seconds = config?.bannerDisplayTime ?: 0
        if (seconds > 0) {
            finisher = BannerFinisher(this).also { handler.postDelayed(it, seconds * 1000L) }
        }
    }

    override fun onDestroy() {
        finisher?.let { handler.removeCallbacks(it) }
        super.onDestroy()
    }

    companion object {
        /** Shows the banner when the current conference's config has one to display. */
        @JvmStatic
        fun showIfConfigured(context: Context) {
            val config = MKApp.instance.appConfig ?: return
            if (config.bannerDisplay > 0 && !AppUtils.isEmpty(config.banner)) {
                context.startActivity(Intent(context, BannerActivity::class.java))
            }
        }
    }
}
