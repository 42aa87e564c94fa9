/*
 * Guards the app behind a PIN. On first use the user types a PIN twice, and its salted hash is
 * stored in EncryptedPrefs. Later visits check the typed PIN against that stored hash. finish is
 * overridden so the screen closes only once finishAllowed is set. That happens after a correct or
 * newly saved PIN, after the close button, or when the activity stops. Only the PIN path clears
 * MKApp's locked flag.
 */
package pl.elnobex.mkonferencja.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.ui.binding.SearchFormBinding
import app.conference.EncryptedPrefs
import app.utils.AppUtils
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import java.util.UUID

class LockScreenActivity : AppCompatActivity() {

    // finish() is ignored until the user may leave the lock screen
    private var finishAllowed = false

    private lateinit var binding: SearchFormBinding

    override fun finish() {
        if (finishAllowed) super.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SearchFormBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val internalPrefs = EncryptedPrefs("publicConfig", false)
        // A missing or empty stored "pin" means setup mode.
        var pinExists = !internalPrefs.getString("pin", "").isNullOrEmpty()
        // With a stored PIN only one entry is asked for, so the confirmation field and its label
        // are hidden.
        if(pinExists) {
            binding.textInputLayout2.visibility = View.GONE
            binding.textViewPin.visibility = View.GONE
        }

        // The close button leaves without unlocking. It clears the task and restarts it at
        // EventSwitcherActivity.
        binding.buttonPinClose.setOnClickListener {
            Intent(applicationContext, EventSwitcherActivity::class.java).also { intent ->
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent, null)
            }
            overridePendingTransition(
                R.anim.slide_in_right, R.anim.slide_from_center_to_left
            )
            // This flag must be set before finish, or the override drops the call.
            finishAllowed = true
            finish()
        }

        binding.buttonPin.setOnClickListener {
            AppUtils.hideKeyboard(this)
            binding.textInputLayout1.error = null

            if (pinExists) {
                // The hash of the typed text plus the stored salt is compared with the stored
                // hash. On a mismatch a message is shown and the screen stays open.
                if (AppUtils.hash(AppUtils.getText(binding.editTextPin) + internalPrefs.getString("salt", "")) != internalPrefs.getString("pin", "")){
                    AppUtils.showMessage(this, getString(R.string.error_incorrect_pin))
                    return@setOnClickListener
                }
            } else {
                when {
                    // In setup, fewer than 4 characters is rejected: for example, "123" fails.
                    // Both entries must also match.
                    AppUtils.getText(binding.editTextPin).length < 4 -> {
                        binding.textInputLayout1.error = getString(R.string.error_pin_to_short)
                        return@setOnClickListener
                    }
                    AppUtils.getText(binding.editTextPin) != AppUtils.getText(binding.editTextPin2) -> {
                        binding.textInputLayout1.error = getString(R.string.error_pin_wrong)
                        return@setOnClickListener
                    }
                    else -> {
                        // the PIN is stored as a hash of the entered digits plus a random salt
                        val salt = UUID.randomUUID().toString()
                        internalPrefs.putString("salt", salt)
                        internalPrefs.putString("pin", AppUtils.hash(AppUtils.getText(binding.editTextPin) + salt))
                    }
                }
            }

            // This point is reached only after a correct PIN or after a new one has been stored.
            finishAllowed = true
            MKApp.instance!!.locked = false
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        binding.editTextPin.clearFocus()
        binding.editTextPin2.clearFocus()
    }

    /**
     * When the screen stops, it is closed without clearing locked, so the lock state is left as it
     * was.
     */
    override fun onStop() {
        super.onStop()
        finishAllowed = true
        finish()
    }
}
