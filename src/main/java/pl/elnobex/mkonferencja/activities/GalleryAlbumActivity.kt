/*
 * Hosts GalleryFragment2 for one album in a screen with the up button enabled, and closes with the
 * slide-out animation on back or up.
 */
package pl.elnobex.mkonferencja.activities

import android.os.Bundle
import android.view.MenuItem
import app.base.BaseActivity
import app.screens.GalleryFragment2
import pl.mkonferencja.mowievents.R

/**
 * The photos of one album ("albumId"), titled with the album's "title".
 */
class GalleryAlbumActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The participants layout serves as the fragment container here.
        setContentView(R.layout.activity_participants)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        title = intent.getStringExtra("title")
        // After recreation the fragment manager restores the fragment, so a new one is added only
        // on first start.
        if (savedInstanceState == null) {
            // Without an "albumId" extra the fragment gets -2.
            showFragment(GalleryFragment2.newInstance(intent.getIntExtra("albumId", -2)))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else super.onOptionsItemSelected(item)
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_from_left_to_center, R.anim.slide_from_center_to_right)
    }
}
