/*
 * Shows one Activity passed as a serializable extra, then fills the info line and the sign-up
 * button from its fields through updateViews. The sign-up button asks for confirmation and, on
 * yes, runs SendChatMessageAction with the current activity. When the server accepts a sign-up,
 * markRegistered swaps in the returned object and redraws the same views. Without a usable extra,
 * the screen stays empty but open.
 */
package pl.elnobex.mkonferencja.activities

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import app.base.BaseActivity
import app.conference.ActivityApi
import app.conference.DateFormats
import app.conference.ImageLoader
import app.model.Activity
import app.ui.callbacks.ActivityPhotoExtra
import app.ui.callbacks.SendChatMessageAction
import app.utils.AppUtils
import app.utils.showAlert
import com.google.android.material.button.MaterialButton
import pl.elnobex.mkonferencja.MKApp
import pl.mkonferencja.mowievents.R

/**
 * One activity (the "activity" extra) with its photo, dates and places, and the sign-up button.
 */
class ActivityDetailActivity : BaseActivity() {

    /**
     * Each view is looked up once, when Binding is built; an id missing from the layout fails at
     * that point, not later.
     */
    class Binding(val root: View) {
        val imageView: ImageView = root.findViewById(R.id.imageViewDetail)
        val nameView: TextView = root.findViewById(R.id.textViewDetailName)
        val infoView: TextView = root.findViewById(R.id.textViewDetailInfo)
        val descriptionView: TextView = root.findViewById(R.id.textViewDetailDescription)
        val buttonRegisterActivity: MaterialButton = root.findViewById(R.id.buttonRegisterActivity)
        val loadingView: ContentLoadingProgressBar = root.findViewById(R.id.loadingView)
    }

    lateinit var binding: Binding
    var conferenceActivity: Activity? = null
    var activityApi: ActivityApi? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = Binding(LayoutInflater.from(this).inflate(R.layout.activity_item_detail, null))
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.details)

        // as? gives null both when the extra is missing and when it holds another type; the return
        // below then leaves the views unfilled.
        conferenceActivity = intent.getSerializableExtra("activity") as? Activity
        activityApi = MKApp.instance.activityApi

        val item = conferenceActivity ?: return
        binding.nameView.text = AppUtils.fromHtml(item.name)
        binding.descriptionView.text = AppUtils.fromHtml(item.description)
        // Without a photo URL the image view is hidden and gets no click listener.
        if (AppUtils.isEmpty(item.photoUrl)) {
            binding.imageView.visibility = View.GONE
        } else {
            ImageLoader.loadImageNoFade(binding.imageView, item.photoUrl)
            binding.imageView.setOnClickListener {
                val intent = Intent(this, GalleryDetailActivity::class.java)
                // The intent is filled by ActivityPhotoExtra before the gallery screen starts.
                ActivityPhotoExtra(this).invoke(intent)
                startActivity(intent)
                overridePendingTransition(R.anim.slide_in_right, R.anim.empty)
            }
        }
        // SendChatMessageAction is built when the button is clicked, so it gets conferenceActivity
        // as it is then, including after markRegistered.
        binding.buttonRegisterActivity.setOnClickListener {
            showAlert(
                message = getString(R.string.alert_sing_in_activity),
                negativeText = getString(R.string.no),
                positiveText = getString(R.string.yes),
                onPositive = SendChatMessageAction(this, conferenceActivity)
            )
        }
        updateViews()
    }

    /** Shows the sign-up the server has just accepted. */
    fun markRegistered(registration: Activity) {
        // The whole object is replaced, so the registered flag and place counts come from the
        // server's copy.
        conferenceActivity = registration
        updateViews()
    }

    private fun updateViews() {
        val item = conferenceActivity ?: return
        val info = StringBuilder()
        if (!item.hideDates) {
            // Falls back to "UTC" when appConfig or its timezone is null.
            val timezone = appConfig?.timezone ?: "UTC"
            info.append(DateFormats.formatTimestamp(timezone, item.start, DateFormats.dateTimeFormat))
                .append(" - ")
                .append(DateFormats.formatTimestamp(timezone, item.end, DateFormats.dateTimeFormat))
        }
        // A limit of 0 means the places are not counted.
        if (item.totalCount > 0) {
            // The line break is added only after the dates, so hidden dates leave no blank first
            // line.
            if (info.isNotEmpty()) info.append('\n')
            // For example, totalCount 20 and usedCount 5 append the "available" text, then
            // "15/20".
            info.append(getString(R.string.available)).append(' ')
                .append(item.totalCount - item.usedCount).append('/').append(item.totalCount)
        }
        binding.infoView.text = info
        val button = binding.buttonRegisterActivity
        // Branch order matters: a registered user sees the chosen label even when registration is
        // off or full. After that come a hidden button when canRegister is false, then the blocked
        // check, then the full check. With totalCount 20 and usedCount 20 the limit message shows,
        // while totalCount 0 never counts as full.
        when {
            item.registered == 1 -> {
                button.text = getString(R.string.choosed)
                button.isEnabled = false
            }
            !item.canRegister -> button.visibility = View.GONE
            appConfig?.activitiesBlocked == true -> {
                button.text = getString(R.string.error_activity_register_off)
                button.isEnabled = false
            }
            item.totalCount > 0 && item.usedCount >= item.totalCount -> {
                button.text = getString(R.string.error_activity_limit)
                button.isEnabled = false
            }
            else -> {
                button.text = getString(R.string.sign_up)
                button.isEnabled = true
            }
        }
    }

    /**
     * The home (Up) item closes the screen through finish, so the back transition plays.
     */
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
