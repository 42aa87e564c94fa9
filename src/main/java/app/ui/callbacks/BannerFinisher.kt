/*
 * A Runnable that finishes the given banner activity when run.
 */
package app.ui.callbacks

import pl.elnobex.mkonferencja.activities.BannerActivity

class BannerFinisher(private val activity: BannerActivity) : Runnable {

    override fun run() {
        activity.finish()
    }
}
