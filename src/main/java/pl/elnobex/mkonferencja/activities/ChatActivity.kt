/*
 * Hosts a ChatFragment built from the launching intent's extras: room id, receiver id, an optional
 * title and a flag that hides the action bar. On finish it can report RESULT_OK to the caller and
 * then slides out.
 */
package pl.elnobex.mkonferencja.activities

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import app.base.BaseActivity
import app.screens.ChatFragment
import pl.mkonferencja.mowievents.R

class ChatActivity : BaseActivity() {
    /**
     * When true, finish reports RESULT_OK; otherwise no result is set here.
     */
    internal var resultRequested = false
    override fun finish() {
        if (resultRequested) {
            setResult(Activity.RESULT_OK)
        }
        super.finish()
        overridePendingTransition(R.anim.slide_from_left_to_center, R.anim.slide_from_center_to_right)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        // The title is blanked first, so only a non-empty "name" extra is ever shown.
        title = ""
        val hideTitle = intent.getBooleanExtra("hideTitle", false)
        // A missing extra is passed to the fragment as -1.
        val chatId = intent.getIntExtra("roomId", -1)
        val receiverId = intent.getIntExtra("receiverId", -1)
        val name = intent.getStringExtra("name")
        if (!TextUtils.isEmpty(name)) {
            title = name
        }
        // The same hideTitle flag is passed on to the fragment.
        if (hideTitle) supportActionBar?.hide()
        showFragment(ChatFragment.newInstance(chatId, receiverId, hideTitle = hideTitle))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
