/*
 * Hosts the list of one category in the activity_participants layout. It adds ShopFragment when
 * the "type" extra is 1 and ActivitiesFragment otherwise, each given the category id. Up and
 * finish close it with a slide back to the right.
 */
package pl.elnobex.mkonferencja.activities

import android.os.Bundle
import android.view.MenuItem
import app.base.BaseActivity
import app.screens.ActivitiesFragment
import app.screens.ShopFragment
import pl.mkonferencja.mowievents.R

/**
 * One category of activities, or of shop products when the "type" extra is 1; "title" and
 * "categoryId" come from the category list that opened it.
 */
class ActivitiesActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_participants)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        title = intent.getStringExtra("title")

        // A missing extra gives -1, which is passed on to the fragment as given.
        val categoryId = intent.getIntExtra("categoryId", -1)
        // After recreation the fragment manager restores the fragment it had, so adding one again
        // would show two.
        if (savedInstanceState == null) {
            if (intent.getIntExtra("type", 0) == 1) {
                showFragment(ShopFragment().apply { selectedCategoryId = categoryId })
            } else {
                showFragment(ActivitiesFragment().apply { selectedCategoryId = categoryId })
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else super.onOptionsItemSelected(item)
    }

    /**
     * Setting the transition in finish() covers every way out that calls finish, including the Up
     * button.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_from_left_to_center, R.anim.slide_from_center_to_right)
    }
}
