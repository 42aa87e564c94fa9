/*
 * Robolectric tests of rules the app's start relies on. They cover how the menu follows the config
 * and the signed-in user's groups, how the auth client's handleResponse treats 401 and 403, what
 * an unreadable stored access token does, and that storeVersion keeps the highest sync version.
 * The answer helper builds an OkHttp response by hand and passes it to handleResponse with a
 * callback and an optional retry. Result records whatever the callback receives, a JSONObject on
 * success or an ApiResponse on error, so each test can inspect it.
 */
package app

import app.conference.ApiClient
import app.conference.EncryptedPrefs
import app.model.SyncVersions
import app.network.auth.AuthApiClient
import app.network.auth.ResultCallback
import app.network.auth.UserApi
import app.testing.AppRun
import app.testing.StandInServer
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.EventSwitcherActivity
import pl.mkonferencja.mowievents.R

/** The rules the start rests on: config and menu parsing, token refresh, rejected tokens, 403, sync versions. */
@RunWith(RobolectricTestRunner::class)
class StartRulesTest {
    @get:Rule val server = StandInServer()

    private fun menu() = MKApp.instance.appConfig!!.menuItems

    @Test
    fun menuFollowsTheConfigAndTheUsersGroups() {
        val main = AppRun.openEvent()
        // The menu types are 1 to 29 and 31 to 36 in order; type 30 is absent until the user's
        // groups are known.
        assertEquals((1..29) + (31..36), menu().map { it.type })
        assertTrue("web items carry their address", menu().first { it.type == 27 }.param.endsWith("/files/about.html"))
        assertTrue(menu().first { it.type == 28 }.param.isEmpty())
        AppRun.logIn(main, "ola.nowak@example.com", "participant1")
        // the rule, not when the menu is rebuilt: the config read with the user's groups shows the group's item
        assertTrue(AppRun.idleUntil { (UserApi.getGroupsArray()?.length() ?: 0) > 0 })
        // Reloading after the groups are fetched adds an item of type 30 that carries id 10.
        MKApp.instance.appConfig!!.loadConfig()
        val group = menu().first { it.type == 30 }
        assertEquals(listOf(10), group.ids)
        assertTrue("a group's item is locked by its security flag", group.locked)
    }

    /** Hands the app's response handling an answer the stand-in gives only to some requests. */
    private fun answer(code: Int, body: String, callback: ResultCallback<JSONObject>, retry: Runnable?) {
        // The URL uses the test server's host and the secured user path for expo, so the response
        // looks like one from a real user call.
        val request = Request.Builder().url("https://${server.server.host()}/api/1/secured/expo/user.json").build()
        val response = Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(code).message("")
            .body(body.toResponseBody()).build()
        MKApp.instance.authApi.handleResponse(response, JSONObject(body), callback, retry)
    }

    private class Result : ResultCallback<JSONObject> {
        var value: Any? = null
        override fun onSuccess(o: JSONObject?) { value = o }
        override fun onError(error: ApiClient.ApiResponse) { value = error }
    }

    @Test
    fun expiredTokenIsRefreshedAndTheCallRepeated() {
        val main = AppRun.logIn(AppRun.openEvent(), "ola.nowak@example.com", "participant1")
        val before = MKApp.instance.authApi.tokens!!.refreshToken
        val result = Result()
        // The retry fetches the user again; once handleResponse has refreshed the token it runs
        // the retry, so the callback gets user 101 and the refresh token changes.
        answer(401, """{"code":401,"message":"Expired JWT Token"}""", result) { UserApi(main).fetchUser(result) }
        assertTrue(AppRun.idleUntil { result.value != null })
        assertEquals(101, (result.value as JSONObject).optInt("id"))
        assertNotEquals(before, MKApp.instance.authApi.tokens!!.refreshToken)
        assertTrue(UserApi(main).isLoggedIn)
    }

    @Test
    fun rejectedTokenSignsOut() {
        val main = AppRun.logIn(AppRun.openEvent(), "ola.nowak@example.com", "participant1")
        // An unreadable token is written and the cached tokens are cleared, so the next call reads
        // the bad value from preferences.
        MKApp.instance.authApi.preferences.putString("accessToken", "not.a.token")
        AuthApiClient.cachedTokens = null
        val result = Result()
        UserApi(main).fetchUser(result)
        assertTrue(AppRun.idleUntil { !UserApi(main).isLoggedIn })
        assertNull("the callback is not called", result.value)
    }

    @Test
    fun forbiddenSignsOutAndLeavesTheEvent() {
        val main = AppRun.logIn(AppRun.openEvent(), "ola.nowak@example.com", "participant1")
        EventSwitcherActivity.isShowing = false // the switcher left the task when the event opened
        val result = Result()
        // No retry is given for 403; the error reaches the callback, the user is signed out and
        // the switcher opens again.
        answer(403, """{"code":403,"message":"Access denied"}""", result, null)
        assertTrue(AppRun.next(main) is EventSwitcherActivity)
        assertEquals(403, (result.value as ApiClient.ApiResponse).code)
        assertNull(MKApp.instance.config.conferenceId)
    }

    @Test
    fun syncVersionOnlyRises() {
        val client = MKApp.instance.authApi
        val key = "config_" + MKApp.instance.config.conferenceId
        // Reads the stored NEWS_VERSION for the current language from the conference's encrypted
        // preferences, or 0 if it is absent.
        val stored = { EncryptedPrefs(key, false).getInt("NEWS_VERSION" + MKApp.instance.config.language, 0) }
        client.storeVersion(SyncVersions().apply { versionKey = "NEWS_VERSION"; maxVersion = 5 })
        // Storing 5 and then 3 leaves 5, because a lower version never replaces a higher one;
        // storing 7 then replaces it.
        client.storeVersion(SyncVersions().apply { versionKey = "NEWS_VERSION"; maxVersion = 3 })
        assertEquals(5, stored())
        client.storeVersion(SyncVersions().apply { versionKey = "NEWS_VERSION"; maxVersion = 7 })
        assertEquals(7, stored())
    }
}
