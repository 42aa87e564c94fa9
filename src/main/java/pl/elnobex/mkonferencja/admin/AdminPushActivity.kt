/*
 * Builds a push form: a date field opens a date picker, a second field opens a choice dialog over
 * the groups, and the send button checks the title and asks for confirmation. The user groups come
 * from ArticleApi through PushGroupsCallback and the tags from LoadTagsCoroutine in the lifecycle
 * scope. Both fill public fields that the listener classes given this activity can also reach.
 * send reads the checked groups and tags and calendarFrom, and hands them to
 * PushSendClickListener, which runs only if the user confirms. finish turns formReset into
 * RESULT_OK.
 */
package pl.elnobex.mkonferencja.admin

import android.app.Activity
import android.app.DatePickerDialog
import android.os.Bundle
import android.view.MenuItem
import androidx.lifecycle.lifecycleScope
import app.admin.callbacks.DialogCancelListener
import app.admin.callbacks.LoadTagsCoroutine
import app.admin.callbacks.NoOpPushCallback
import app.admin.callbacks.PushDatePickerListener
import app.admin.callbacks.PushGroupsCallback
import app.admin.callbacks.PushSendClickListener
import app.admin.callbacks.TagsSelectListener
import app.base.BaseActivity
import app.conference.ArticleApi
import app.dialogs.StringChoiceDialog
import app.model.AgendaGroup
import app.network.auth.ResultCallback
import app.ui.binding.AdminPushBinding
import app.utils.AppUtils
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import java.util.Calendar
import java.util.TimeZone

/**
 * Lets an admin or a pusher send a notification to chosen groups or tags, now or at a picked date.
 * Returns RESULT_OK once something was sent.
 */
class AdminPushActivity : BaseActivity() {

    lateinit var binding: AdminPushBinding

    /** The picked send date; null sends at once. */
    var calendarFrom: Calendar? = null

    /** The user groups a notification can go to; checked ones are sent. */
    var groups = ArrayList<AgendaGroup>()

    /** The tags as last confirmed in the tags dialog; checked ones are sent. */
    var tags: ArrayList<AgendaGroup>? = null

    /** Set after a successful send. */
    var formReset = false

    /**
     * The time zone id from BaseActivity.getTimeZone, used for the picker's default date.
     */
    fun currentTimeZoneId(): String = getTimeZone()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AdminPushBinding.bind(layoutInflater.inflate(R.layout.activity_admin_push, null, false))
        setContentView(binding.rootLayout)
        title = getString(R.string.admin_push_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        binding.editText1.setOnClickListener {
            // With no date picked yet the picker opens on the current day in that time zone;
            // Calendar.MONTH is zero-based, as DatePickerDialog expects, so it is passed
            // unchanged.
            val calendar = calendarFrom ?: Calendar.getInstance(TimeZone.getTimeZone(currentTimeZoneId()))
            DatePickerDialog(this, PushDatePickerListener(this), calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
        }
        binding.editText2.setOnClickListener {
            val dialog = StringChoiceDialog()
            dialog.selectionCallback = NoOpPushCallback
            // The dialog lists groups, and the positive listener gets the same list.
            dialog.positiveListener = TagsSelectListener(this, groups)
            dialog.items = groups
            dialog.title = getString(R.string.choose)
            dialog.show(supportFragmentManager, "Dialog")
        }

        getAppConfig()?.let { AppUtils.tintButton(binding.sendButton, it.accentColor) }
        binding.sendButton.setOnClickListener { send() }

        @Suppress("UNCHECKED_CAST")
        ArticleApi(this).fetchUserGroups(PushGroupsCallback(this) as ResultCallback<JSONObject>)
        // Started in lifecycleScope, so the work is cancelled when the activity is destroyed.
        lifecycleScope.launch { LoadTagsCoroutine(this@AdminPushActivity) }
    }

    private fun send() {
        val title = AppUtils.getText(binding.titleInput)
        val message = AppUtils.getText(binding.noteInput)
        // isBlank also rejects a title made only of spaces; an empty message is allowed.
        if (title.isBlank()) {
            AppUtils.showAlert(this, getString(R.string.error_empty_title))
            return
        }
        val groupIds = JSONArray()
        // Ids are put in list order; with nothing checked the array stays empty rather than
        // absent.
        groups.filter { it.checked }.forEach { groupIds.put(it.id) }
        val tagIds = JSONArray()
        // tags is null until loaded, which likewise gives an empty array.
        tags?.filter { it.checked }?.forEach { tagIds.put(it.id) }
        // Seconds since the epoch; 0 means no date, so the notification goes out at once.
        val date = calendarFrom?.let { (it.timeInMillis / 1000).toInt() } ?: 0

        // The listener gets the values as they are now; integer division drops the milliseconds,
        // so 1234567 ms becomes 1234 s.
        MaterialAlertDialogBuilder(this)
            .setMessage(R.string.alert_send_push)
            .setNegativeButton(R.string.cancel, DialogCancelListener)
            .setPositiveButton(R.string.send, PushSendClickListener(this, title, message, date, groupIds, tagIds))
            .show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else super.onOptionsItemSelected(item)
    }

    override fun finish() {
        // As in AdminNewsActivity, the result must be set before super.finish to reach the caller.
        if (formReset) setResult(Activity.RESULT_OK)
        super.finish()
        overridePendingTransition(R.anim.slide_from_left_to_center, R.anim.slide_from_center_to_right)
    }
}
