/*
 * Pages full-screen photos with ViewPager2, one GalleryDetailFragment per item, created as pages
 * are needed by FragmentStateAdapter. The activity is set as each fragment's listener, and the up
 * button closes it.
 */
package pl.elnobex.mkonferencja.activities

import android.os.Bundle
import android.view.MenuItem
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.base.BaseActivity
import app.model.GalleryItem
import app.screens.GalleryDetailFragment
import pl.mkonferencja.mowievents.R

/**
 * Full-screen, zoomable photos: the "items" extra with the "position" to start at, or a single
 * "photo" extra.
 */
class GalleryDetailActivity : BaseActivity(), GalleryDetailFragment.GalleryDetailListener {

    private var items: List<GalleryItem> = emptyList()

    /**
     * The serializable extras are read with the deprecated untyped getter, and the list is cast
     * without checking its elements' type.
     */
    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery_detail)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = ""

        val photo = intent.getSerializableExtra("photo") as? GalleryItem
        // The "items" list wins when it is present; otherwise a single "photo" becomes a one-item
        // list, and with neither extra the pager has no pages.
        items = (intent.getSerializableExtra("items") as? ArrayList<GalleryItem>) ?: listOfNotNull(photo)

        val pager = findViewById<ViewPager2>(R.id.viewPagerGallery)
        pager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = items.size

            // Fragments are built lazily from items, so the list must not change after the adapter
            // is set.
            override fun createFragment(position: Int): Fragment = GalleryDetailFragment().apply {
                val item = items[position]
                // The original file is shown where the server has one, else the gallery size.
                imageUrl = if (item.photoOriginal.isNullOrEmpty()) item.photo else item.photoOriginal
                listener = this@GalleryDetailActivity
            }
        }
        // Starts at the "position" extra, default 0, with no scroll animation.
        pager.setCurrentItem(intent.getIntExtra("position", 0), false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else super.onOptionsItemSelected(item)
    }
}
