package pl.elnobex.mkonferencja.manager

import androidx.room.Database
import androidx.room.RoomDatabase
import app.data.ActivityCategoryDao
import app.data.ActivityCategoryDao_Impl
import app.data.ActivityDao
import app.data.ActivityDao_Impl
import app.model.Activity
import app.model.ActivityCategory

/**
 * Side activities of one conference and their categories (database activity_<suffix>). Version 5
 * added Activity.hideDates; ActivityApi holds the migration from 4.
 */
@Database(entities = [Activity::class, ActivityCategory::class], version = 5, exportSchema = false)
abstract class ActivityDatabase : RoomDatabase() {
    private val activities: ActivityDao_Impl by lazy { ActivityDao_Impl(this) }
    private val categories: ActivityCategoryDao_Impl by lazy { ActivityCategoryDao_Impl(this) }

    fun activityDao(): ActivityDao = activities

    fun activityCategoryDao(): ActivityCategoryDao = categories
}
