/*
 * Loads a static page or group page into a StaticPageFragment. Guests asking for a group page get
 * an alert instead. Otherwise a cached copy from shared preferences is shown first, then a network
 * load starts. Its callbacks clear the fragment's pending task, stop the refresh spinner and
 * redraw only when the returned static pages differ from the ones the fragment holds. PrefsCheck
 * reads the cache on the IO dispatcher and uses ReloadTask on the main dispatcher to show a cached
 * copy.
 */
package app.screens

import app.conference.ApiClient.ApiResponse
import app.conference.ConferenceSync
import app.network.auth.ResultCallback
import app.network.auth.UserApi
import app.utils.AppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp

class PageLoadJob(
    private val fragment: StaticPageFragment,
    private val pageId: Int
) {

    suspend fun invokeSuspend() {
        val act = fragment.activity
        val userApi = UserApi(act)
        // Group pages need a logged-in user; the spinner is stopped before the alert so the screen
        // does not stay in a refreshing state.
        if (fragment.isGroup && !userApi.isLoggedIn) {
            fragment.binding?.let {
                it.swipeRefresh.isRefreshing = false
            }
            val msg = fragment.getString(R.string.alert_chat_must_be_login)
            AppUtils.showAlert(fragment, msg)
            return
        }
        // Non-positive page ids are ignored, so neither the cache nor the network is used.
        if (pageId <= 0) {
            return
        }
        withContext(kotlinx.coroutines.Dispatchers.IO) {
            val checkJob = PrefsCheck(this@PageLoadJob)
            checkJob.invokeSuspend()
        }
        val b = fragment.binding
        if (b != null) {
            // The posted block runs later on the UI thread, so the binding is read again in case
            // the view has been destroyed by then.
            b.swipeRefresh.post {
                val b2 = fragment.binding
                if (b2 != null) {
                    b2.swipeRefresh.isRefreshing = true
                }
            }
        }
        val conferenceSync = ConferenceSync(fragment.activity)
        // The returned task is kept on the fragment while the load runs, and each callback sets it
        // back to null.
        fragment.pendingTask = conferenceSync.loadStaticPage(
            pageId,
            fragment.isGroup,
            fragment.allPages,
            object : ResultCallback<JSONObject> {
                override fun onSuccess(response: JSONObject?) {
                    fragment.pendingTask = null
                    if (fragment.activity != null) {
                        val b2 = fragment.binding
                        if (b2 != null) {
                            b2.swipeRefresh.isRefreshing = false
                        }
                        val newData = response?.optJSONArray("static_pages")?.toString()
                        val currentData = fragment.pages
                        // Case-sensitive text comparison, since the flag is false: identical JSON
                        // text skips the redraw, and any changed character triggers showPage.
                        val same = newData.equals(currentData.toString(), false)
                        if (!same) {
                            StaticPageFragment.showPage(fragment)
                        }
                    }
                }

                override fun onError(error: ApiResponse) {
                    fragment.pendingTask = null
                    if (fragment.activity != null) {
                        val b2 = fragment.binding
                        if (b2 != null) {
                            b2.swipeRefresh.isRefreshing = false
                        }
                    }
                }
            }
        )
    }

    class PrefsCheck(private val job: PageLoadJob) {

        suspend fun invokeSuspend() {
            val context = job.fragment.requireActivity()

            // Each conference has its own preferences file, named pages_ followed by the
            // conference id, opened with mode 0 (private).
            val sp = context.getSharedPreferences(
                StringBuilder("pages_").append(MKApp.instance!!.config.conferenceId).toString(),
                0
            )
            val pageSlug = MKApp.instance!!.config.language
            val pageId = job.pageId
            // Group page 5 in English gives key "groupstaticpage_5en"; other pages have no
            // prefix.
            val key = (if (job.fragment.isGroup) "group" else "")
                .toString() +
                "staticpage_$pageId" +
                pageSlug
            val string = sp.getString(key, null)
            // A cached copy exists, so show it right away on the main thread
            if (string != null) {
                withContext(Dispatchers.Main) {
                    ReloadTask(this@PrefsCheck).invokeSuspend()
                }
            }
        }

        class ReloadTask(private val check: PrefsCheck) {
            fun invokeSuspend() {
                StaticPageFragment.showPage(check.job.fragment)
            }
        }
    }
}
