/*
 * Base screen with a flat action bar that applies the stored locale before BaseActivity's setup
 * and plays a slide animation pair whenever it finishes.
 */
package app.base

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.appcompat.app.ActionBar
import app.conference.applyStoredLocale
import pl.mkonferencja.mowievents.R

@SuppressLint("Registered")
open class TransitionActivity : BaseActivity() {
    override public fun onCreate(savedInstanceState: Bundle?) {
        applyStoredLocale(this)
        super.onCreate(savedInstanceState)
        val supportActionBar: ActionBar? = supportActionBar
        supportActionBar?.elevation = 0f
    }

    override fun finish() {
        super.finish()
        // Called after super.finish so this pair replaces the default exit animation.
        overridePendingTransition(R.anim.slide_from_left_to_center, R.anim.slide_from_center_to_right)
    }
}
