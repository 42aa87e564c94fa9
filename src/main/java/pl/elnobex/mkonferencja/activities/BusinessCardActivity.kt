/*
 * Shows a business-card form, fills it from stored user config, and lets the user either copy
 * their account profile into it or validate it and send it as an update. onCreate inflates the
 * binding, tints the two buttons and gives each one an ActionClickListener whose index picks the
 * action. The listener reaches the fields through the activity's public binding, so binding must
 * be set before any click can happen. Saving builds a JSON body from the trimmed field values and
 * passes the server reply to BusinessCardCallback.
 */
package pl.elnobex.mkonferencja.activities

import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import app.base.BaseActivity
import app.ui.callbacks.BusinessCardCallback
import app.ui.binding.RegistrationFormBinding
import app.network.auth.UserApi
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import app.utils.AppUtils.hideKeyboard
import app.utils.AppUtils.isValidEmail
import app.utils.AppUtils.tintButton
import app.utils.AppUtils.trimmed
import app.utils.optStringOrNull

class BusinessCardActivity : BaseActivity() {

    /**
     * The slide animations run after super.finish(), so closing the screen slides it out to the
     * right.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_from_left_to_center, R.anim.slide_from_center_to_right)
    }

    // Index 0 copies the current user's data into the form, index 1 validates and saves it
    class ActionClickListener(private val index: Int, private val activity: BusinessCardActivity) : View.OnClickListener {
        override fun onClick(v: View) {
            when (index) {
                DEFAULT_INDEX -> {
                    // If loadCurrentUser returns null, every user?.x is null, and setText(null)
                    // clears the field rather than leaving the old text.
                    val userApi = UserApi(activity)
                    val user = userApi.loadCurrentUser()
                    activity.binding.editTextUserName.setText(user?.firstName)
                    activity.binding.editTextUserSurname.setText(user?.lastName)
                    activity.binding.editTextUserCompany.setText(user?.company)
                    activity.binding.editTextUserTitle.setText(user?.title)
                    activity.binding.editTextUserEmail.setText(user?.contactEmail)
                    activity.binding.editTextUserPhoneNumber.setText(user?.contactPhone)
                }
                1 -> {
                    hideKeyboard(activity)
                    // Old errors are cleared first, so only the failures from this attempt are
                    // shown.
                    activity.binding.textInputLayoutFirstName.error = null
                    activity.binding.textInputLayoutLastName.error = null
                    activity.binding.textInputLayoutEmail.error = null
                    activity.binding.textInputLayoutPhone.error = null

                    // The checks do not stop at the first failure, so all invalid fields are
                    // marked in one pass.
                    var validForm = true
                    if (trimmed(activity.binding.editTextUserName).isEmpty()) {
                        activity.binding.textInputLayoutFirstName.error = activity.getString(R.string.required_field)
                        validForm = false
                    }
                    if (trimmed(activity.binding.editTextUserSurname).isEmpty()) {
                        activity.binding.textInputLayoutLastName.error = activity.getString(R.string.required_field)
                        validForm = false
                    }
                    // At least one contact is required. If email and phone are both empty, both
                    // layouts get the same error. If only one is filled, this check passes.
                    if (trimmed(activity.binding.editTextUserEmail).isEmpty()) {
                        if (trimmed(activity.binding.editTextUserPhoneNumber).isEmpty()) {
                            activity.binding.textInputLayoutEmail.error = activity.getString(R.string.required_field_email_or_phone)
                            activity.binding.textInputLayoutPhone.error = activity.getString(R.string.required_field_email_or_phone)
                            validForm = false
                        }
                    }
                    // Format is checked only for a non-empty email, so a form with a phone number
                    // and no email can still pass.
                    if ((!trimmed(activity.binding.editTextUserEmail).isEmpty()) && !isValidEmail(
                            trimmed(activity.binding.editTextUserEmail)
                        )) {
                        activity.binding.textInputLayoutEmail.error = activity.getString(R.string.error_invalid_email)
                        validForm = false
                    }
                    if (validForm) {
                        // From here, handling the reply and the progress indicator is left to
                        // BusinessCardCallback.
                        activity.showProgressById(R.string.in_progress)
                        val json = JSONObject()
                        json.put("firstName", trimmed(activity.binding.editTextUserName))
                        json.put("lastName", trimmed(activity.binding.editTextUserSurname))
                        json.put("company", trimmed(activity.binding.editTextUserCompany))
                        json.put("title", trimmed(activity.binding.editTextUserTitle))
                        json.put("contactEmail", trimmed(activity.binding.editTextUserEmail))
                        json.put("contactPhone", trimmed(activity.binding.editTextUserPhoneNumber))
                        // The checkbox state is sent as a boolean "update" flag next to the card
                        // fields.
                        json.put("update", activity.binding.checkBoxUpdate.isChecked)
                        UserApi(activity).updateUser(json, BusinessCardCallback(activity))
                    }
                }
            }
        }

        companion object {
            private const val DEFAULT_INDEX : Int  = 0
        }
    }

    /**
     * Set in onCreate before the click listeners are attached, and read by ActionClickListener.
     */
    lateinit var binding: RegistrationFormBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val b = RegistrationFormBinding.inflate(layoutInflater)
        this.binding = b
        setContentView(b.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        title = getString(R.string.my_business_card)
        // If appConfig is null, both buttons fall back to black.
        tintButton(b.buttonSave, appConfig?.accentColor ?: Color.BLACK)
        tintButton(b.buttonCopy, appConfig?.primaryColor ?: Color.BLACK)

        b.buttonCopy.setOnClickListener(ActionClickListener(0, this))
        b.buttonSave.setOnClickListener(ActionClickListener(1, this))

        // If the stored config is missing or not valid JSON, an empty object is used and the
        // prefill below is skipped.
        val config = try {
            JSONObject(UserApi.getUserConfigData())
        } catch (e: Exception) {
            JSONObject()
        }

        // If "user" is present but not an object, obj is null and each field is set to null.
        if(config.has("user")){
            val obj = config.optJSONObject("user")
            b.editTextUserName.setText(obj?.optStringOrNull("firstName"))
            b.editTextUserSurname.setText(obj?.optStringOrNull("lastName"))
            b.editTextUserCompany.setText(obj?.optStringOrNull("company"))
            b.editTextUserTitle.setText(obj?.optStringOrNull("title"))
            b.editTextUserEmail.setText(obj?.optStringOrNull("contactEmail"))
            b.editTextUserPhoneNumber.setText(obj?.optStringOrNull("contactPhone"))
        }


    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up button goes through finish(), so it plays the same slide-out animation as back.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        const val DEFAULT_INDEX : Int  = 0
    }
}
