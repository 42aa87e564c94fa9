package pl.elnobex.mkonferencja.activities

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import app.base.BaseActivity
import app.model.Conference
import app.screens.RegisterFragment
import pl.mkonferencja.mowievents.R

/**
 * Sign-up screen hosting RegisterFragment, filled from the login screen's extras: the typed
 * e-mail and password, the account type (nick or names) and the privacy policy text.
 */
class RegisterActivity : BaseActivity(), RegisterFragment.ValueSelectListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.container })
        title = getString(R.string.register_user)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        if (savedInstanceState == null) {
            val conference = intent.getSerializableExtra("conference") as? Conference
            val fragment = RegisterFragment().apply {
                initialEmail = intent.getStringExtra("email")
                initialPassword = intent.getStringExtra("password")
                accountMode = intent.getIntExtra("registerType", conference?.registerType ?: 0)
                privacyText = intent.getStringExtra("privacy")
                buttonColor = appConfig?.accentColor
            }
            showFragment(fragment)
        }
    }

    /** A value picked on the form goes back to the login screen as the e-mail to sign in with. */
    override fun onValueSelected(content: String?) {
        setResult(RESULT_OK, Intent().putExtra("email", content))
        finish()
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_from_left_to_center, R.anim.slide_from_center_to_right)
    }
}
