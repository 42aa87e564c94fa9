/*
 * Shows the stored user in editable fields and sends changes through UserApi.updateProfile.
 * onCreate leaves at once when nobody is logged in; otherwise it gates editing on the app config,
 * fills the fields, and only then attaches a shared text watcher. Four flags record what changed:
 * the watcher sets dataChanged, the image picker callbacks set the avatar flags, and
 * refreshSaveButton turns them into the save button's state. fillProfile clears all four, both at
 * start and from the two companion entry points, so the button stays off until the next edit.
 */
package pl.elnobex.mkonferencja.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.annotation.StringRes
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.base.BaseActivity
import app.conference.ImageLoader
import app.dialogs.ChangePasswordDialog
import app.media.picker.ImagePicker
import app.model.User
import app.network.auth.UserApi
import app.ui.binding.ActivityUserBinding
import app.ui.callbacks.PasswordChangeListener
import app.ui.callbacks.UserActivityClickHandler
import app.ui.callbacks.UserLogoutAction
import app.ui.callbacks.UserProfileCallback
import app.ui.callbacks.openHotel
import app.ui.callbacks.saveAvatar
import app.utils.AppUtils
import java.io.File
import kotlinx.coroutines.launch
import pl.mkonferencja.mowievents.R

/**
 * The signed-in user's profile: personal data, social links and avatar, editable when the event
 * allows it; changing the password, hiding the public profile, the assigned hotel and logging out.
 */
class UserActivity : BaseActivity() {

    lateinit var binding: ActivityUserBinding

    /** The cropped avatar waiting to be sent with the next save. */
    var pendingAvatarPath: String? = null

    /** The avatar was picked or removed since the last save. */
    var avatarChanged = false

    /** The avatar was removed since the last save. */
    private var avatarRemoved = false

    /** A field was edited since the last save. */
    private var dataChanged = false

    private var imagePicker: ImagePicker? = null

    /**
     * Closes the screen when a logout is broadcast locally. It is registered in onCreate only
     * after the login check, and unregistered in onDestroy.
     */
    private val logoutReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            finish()
        }
    }

    /**
     * Every call builds a fresh list of the same fifteen fields, used to enable them together and
     * to attach the watcher to each.
     */
    private val inputs: List<EditText>
        get() = with(binding) {
            listOf(editTextLogin, editTextEmail, editTextFirstName, editTextLastName, editTextTitle,
                editTextCompany, editTextPhone, editTextBio, editTextFacebook, editTextLinkedin,
                editTextTwitter, editTextYouTube, editTextInstagram, editTextXing, editTextEndomondo)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityUserBinding.inflate(layoutInflater)
        setContentView(binding.root)
        title = getString(R.string.my_profile)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Without a logged-in user nothing below runs: no receiver, no watcher and no listeners.
        if (!UserApi(this).isLoggedIn) {
            finish()
            return
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, IntentFilter("mmlogin-event-logout"))

        // Module 1001 decides whether the fields, the save button and the avatar click are usable;
        // module 1003 shows or hides the social links.
        val canEdit = appConfig?.isModuleEnabled(1001) == true
        inputs.forEach { it.isEnabled = canEdit }
        binding.buttonSave.visibility = if (canEdit) View.VISIBLE else View.GONE
        binding.layoutSocial.visibility = if (appConfig?.isModuleEnabled(1003) == true) View.VISIBLE else View.GONE

        // Filled before the watcher is attached, so setting the stored text does not count as an
        // edit.
        fillProfile()

        // One watcher serves all fields. Any edit, even one that restores the old text, marks the
        // data changed and enables saving.
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                dataChanged = true
                refreshSaveButton()
            }
        }
        inputs.forEach { it.addTextChangedListener(watcher) }

        // Picking an image clears a pending removal and hands the file to saveAvatar in a
        // coroutine. Resetting drops the pending file, marks the avatar as removed and changed,
        // shows the placeholder and re-checks the save button.
        imagePicker = ImagePicker.ofActivity(this, "avatar_temp.jpeg", null, 1, 1, object : ImagePicker.Callback {
            override fun onImageReady(bitmap: Bitmap?, filePath: String) {
                avatarRemoved = false
                lifecycleScope.launch { saveAvatar(filePath) }
            }

            override fun onVideoReady(previewBitmap: Bitmap?, sourceFilePath: String, destFilePath: String) {
                lifecycleScope.launch { saveAvatar(sourceFilePath) }
            }

            override fun onReset() {
                pendingAvatarPath = null
                avatarRemoved = true
                avatarChanged = true
                binding.avatarImage.setImageResource(R.drawable.ic_no_avatar)
                refreshSaveButton()
            }

            override fun onDismiss() {}
            override fun onStart() {}
            override fun onComplete() {}
            override fun onProgress(ratio: Double) {}
        })
        // The picker is built either way, but only an editable profile can open it.
        if (canEdit) {
            binding.avatarImage.setOnClickListener { imagePicker?.showPickerDialog() }
        }

        binding.buttonSave.setOnClickListener { saveProfile() }
        binding.buttonChangePassword.setOnClickListener {
            ChangePasswordDialog().apply {
                listener = PasswordChangeListener(this@UserActivity)
            }.show(supportFragmentManager, "DialogChangePassword")
        }
        // Hiding the public profile asks first, and UserActivityClickHandler runs only on yes;
        // logout below follows the same pattern with UserLogoutAction.
        binding.buttonHideProfile.setOnClickListener {
            AppUtils.showAlert(
                this,
                message = getString(R.string.profile_hide_confirm),
                negativeText = getString(R.string.no),
                positiveText = getString(R.string.yes),
                onPositive = UserActivityClickHandler(this)
            )
        }
        // Does nothing when no hotel room is stored; otherwise openHotel runs in a coroutine with
        // that id.
        binding.buttonHotel.setOnClickListener {
            UserApi.getHotelRoom()?.let { hotelId -> lifecycleScope.launch { openHotel(hotelId) } }
        }
        binding.buttonLogout.setOnClickListener {
            AppUtils.showAlert(
                this,
                message = getString(R.string.logout_confirm),
                negativeText = getString(R.string.no),
                positiveText = getString(R.string.yes),
                onPositive = { UserLogoutAction(this)() }
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver)
    }

    /**
     * Lets outside callers show the progress indicator with a message resource.
     */
    fun showProgress(@StringRes resId: Int) = showProgressById(resId)

    /** Puts the stored user on screen; nothing counts as changed afterwards. */
    fun fillProfile() {
        // With no stored user it returns before resetting the flags, so the save button keeps its
        // current state.
        val user = UserApi(this).user ?: return
        with(binding) {
            editTextLogin.setText(user.nick)
            editTextEmail.setText(user.contactEmail)
            editTextFirstName.setText(user.firstName)
            editTextLastName.setText(user.lastName)
            editTextTitle.setText(user.title)
            editTextCompany.setText(user.company)
            editTextPhone.setText(user.contactPhone)
            editTextBio.setText(user.bio)
            editTextFacebook.setText(user.socialFacebook)
            editTextLinkedin.setText(user.socialLinkedin)
            editTextTwitter.setText(user.socialTwitter)
            editTextYouTube.setText(user.socialYouTube)
            editTextInstagram.setText(user.socialInstagram)
            editTextXing.setText(user.socialXing)
            editTextEndomondo.setText(user.socialEndomondo)
            ImageLoader.loadImageNoFade(avatarImage, user.photo, R.drawable.ic_no_avatar)
            // The hide button appears only while the profile is public, and the hotel button only
            // when a hotel room is stored.
            buttonHideProfile.visibility = if (UserApi.isPublic()) View.VISIBLE else View.GONE
            buttonHotel.visibility = if (AppUtils.isEmpty(UserApi.getHotelRoom())) View.GONE else View.VISIBLE
        }
        // Reset after the setText calls. Their watcher events would otherwise leave dataChanged
        // true when this runs after a save.
        pendingAvatarPath = null
        avatarChanged = false
        avatarRemoved = false
        dataChanged = false
        refreshSaveButton()
    }

    /** Saving is possible once something changed. */
    fun refreshSaveButton() {
        binding.buttonSave.isEnabled = dataChanged || avatarChanged
    }

    /**
     * Builds a new User from the trimmed text of every field rather than editing the stored one,
     * then sends it with the avatar state.
     */
    private fun saveProfile() {
        AppUtils.hideKeyboard(this)
        val user = User()
        with(binding) {
            user.nick = AppUtils.getText(editTextLogin).trim()
            user.contactEmail = AppUtils.getText(editTextEmail).trim()
            user.firstName = AppUtils.getText(editTextFirstName).trim()
            user.lastName = AppUtils.getText(editTextLastName).trim()
            user.title = AppUtils.getText(editTextTitle).trim()
            user.company = AppUtils.getText(editTextCompany).trim()
            user.contactPhone = AppUtils.getText(editTextPhone).trim()
            user.bio = AppUtils.getText(editTextBio).trim()
            user.socialFacebook = AppUtils.getText(editTextFacebook).trim()
            user.socialLinkedin = AppUtils.getText(editTextLinkedin).trim()
            user.socialTwitter = AppUtils.getText(editTextTwitter).trim()
            user.socialYouTube = AppUtils.getText(editTextYouTube).trim()
            user.socialInstagram = AppUtils.getText(editTextInstagram).trim()
            user.socialXing = AppUtils.getText(editTextXing).trim()
            user.socialEndomondo = AppUtils.getText(editTextEndomondo).trim()
        }
        // The login is the only required field. A blank or whitespace-only login shows an error on
        // that field and sends nothing.
        if (user.nick.isEmpty()) {
            binding.editTextLogin.error = getString(R.string.error_field_required)
            binding.editTextLogin.requestFocus()
            return
        }
        // The file goes along only when the avatar changed and a picked file is waiting. After a
        // removal, for example, avatarChanged is true but pendingAvatarPath is null, so photo is
        // null and avatarRemoved is passed as true instead.
        val photo = if (avatarChanged) pendingAvatarPath?.let { File(it) } else null
        showProgressById(R.string.in_progress)
        val api = UserApi(this)
        api.updateProfile(UserProfileCallback(this, api), user, photo, avatarRemoved, false)
    }

    companion object {
        /** The save went through: the fresh data is shown and the user told. */
        @JvmStatic
        fun onRequestFinished(activity: UserActivity) {
            activity.dismissProgress()
            // fillProfile re-reads the stored user and clears every change flag, which turns the
            // save button off again.
            activity.fillProfile()
            AppUtils.showMessage(activity, activity.getString(R.string.alert_user_data_changed))
        }

        /** The follow-up requests failed: the stored profile is shown again. */
        @JvmStatic
        fun reloadProfile(activity: UserActivity) {
            activity.dismissProgress()
            activity.fillProfile()
        }
    }
}
