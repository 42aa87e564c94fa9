/*
 * Checks the event's content modules one at a time, each opened by module type on the expo event,
 * and checks what they show, which intents they start and what reaches the server. The server
 * rule's live JSON, reached through items, serves both ways: a test changes it before opening a
 * module to shape what the app syncs, and reads it afterwards to see what the app sent. Started
 * intents are taken with started, which polls and consumes Robolectric's queue of started
 * activities, so each call sees the next intent. shows lays out RecyclerViews while polling,
 * because their children do not exist until layout. Opening a module again through open triggers a
 * new sync, which the later tests use to check refreshes and versioned updates.
 */
package app.content

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import app.conference.MaterialDownloader
import app.model.Conference
import app.model.GalleryItem
import app.model.Material
import app.screens.HotelFragment
import app.screens.StaticPageFragment
import app.network.auth.UserApi
import app.testing.AppRun
import app.testing.StandInServer
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.EventSwitcherActivity
import pl.elnobex.mkonferencja.activities.GalleryDetailActivity
import pl.elnobex.mkonferencja.activities.HotelDetailsActivity
import pl.elnobex.mkonferencja.activities.LoginActivity
import pl.elnobex.mkonferencja.activities.MainActivity
import pl.elnobex.mkonferencja.activities.MapsActivity
import pl.elnobex.mkonferencja.activities.WeatherDayActivity
import pl.mkonferencja.mowievents.R

/** Event content (issue 6): info and map, contacts, feedback, hotels, materials, about, pages, web page, weather. */
@RunWith(RobolectricTestRunner::class)
class ContentJobsTest {
    /**
     * A fresh server per test; items below reads its live data, so changes made in one test stay
     * within it.
     */
    @get:Rule val server = StandInServer()

    /**
     * A getter, so each use takes the shadow of the current application.
     */
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    private fun expo(): MainActivity = AppRun.openEvent()

    private fun expoAs(user: String, password: String) = AppRun.logIn(expo(), user, password)

    private fun open(main: MainActivity, type: Int): MainActivity {
        main.openModule(main.getModule(type))
        AppRun.pump()
        return main
    }

    /**
     * Polls until the text appears in any text under the view. A RecyclerView is measured and laid
     * out on each pass, because its rows are only created by layout and new data would otherwise
     * never show up as children.
     */
    private fun shows(view: View, text: String) = AppRun.idleUntil {
        if (view is RecyclerView) {
            view.measure(0, 0)
            view.layout(0, 0, 600, 8000)
        }
        AppRun.texts(view).any { it.contains(text) }
    }

    /**
     * Polls for up to 3000 ms. nextStartedActivity removes the intent from the queue, so two calls
     * in a row return two different intents, and a timeout returns null, which the callers' !!
     * turns into a failure.
     */
    private fun started(): Intent? {
        var intent: Intent? = null
        AppRun.idleUntil(3000) { app.nextStartedActivity?.also { intent = it } != null }
        return intent
    }

    /**
     * The array is the server's own object, not a copy: adding to it changes what the app syncs
     * next. A missing key gives a new empty array, so a size check reads 0.
     */
    private fun items(key: String): JsonArray = server.server.conference("expo").getAsJsonArray(key) ?: JsonArray()

    @Test
    fun eventInfoAndItsMap() {
        val main = open(expo(), 1)
        assertTrue(shows(main.window.decorView, "Main Street 1"))
        assertTrue(shows(main.window.decorView, "Three days of talks"))
        main.findViewById<View>(R.id.buttonConfLink).performClick()
        // The info button opens a URL ending in /files/about.html; only the end is compared,
        // because the start depends on the server's address.
        assertTrue(started()!!.data.toString().endsWith("/files/about.html"))
        main.findViewById<View>(R.id.imageButtonMainEmail).performClick()
        assertEquals("mailto:info@example.com", started()!!.data.toString())
        main.findViewById<View>(R.id.buttonConfMap).performClick()
        val intent = started()!!
        @Suppress("UNCHECKED_CAST")
        val addresses = intent.getSerializableExtra("addresses") as ArrayList<app.model.Address>
        assertEquals(listOf("Congress Centre"), addresses.map { it.name })
        assertTrue(AppRun.open(intent) is MapsActivity)
    }

    @Test
    fun contactPersonsAreCalledAndMailed() {
        val main = open(expo(), 4)
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(shows(list, "Help desk"))
        // Child 0 is the only contact row when the module first opens.
        list.getChildAt(0).findViewById<View>(R.id.buttonPhone).performClick()
        assertEquals("tel:+48 12 000 00 01", started()!!.data.toString())
        list.getChildAt(0).findViewById<View>(R.id.buttonEmail).performClick()
        // E-mail uses ACTION_SENDTO with a mailto URI, while the phone button gives a tel URI.
        started()!!.let { assertEquals(Intent.ACTION_SENDTO, it.action); assertEquals("mailto:help@example.com", it.data.toString()) }
    }

    /** Feedback is sent, and its rule: an empty comment cannot be sent, a malformed e-mail is refused. */
    @Test
    fun feedbackIsSentOnlyWithAComment() {
        val main = open(expo(), 5)
        val comment = main.findViewById<EditText>(R.id.firstEditText)
        val email = main.findViewById<EditText>(R.id.secondEditText)
        val send = main.findViewById<View>(R.id.searchButton)
        // The send button starts disabled and tracks the comment: typing enables it, and clearing
        // the text disables it again.
        assertFalse(send.isEnabled)
        comment.setText("Great")
        comment.setText("")
        assertFalse(send.isEnabled)

        comment.setText("Great talks")
        email.setText("not-an-address")
        send.performClick()
        AppRun.pump()
        // With a malformed address nothing is posted, so the server's feedback array stays empty.
        assertEquals(0, items("feedback").size())

        email.setText("ola@example.com")
        send.performClick()
        assertTrue(AppRun.idleUntil { items("feedback").size() == 1 })
        assertEquals("Great talks", items("feedback")[0].asJsonObject.get("comment").asString)
        // After a successful send the comment field is cleared.
        assertTrue(AppRun.idleUntil { comment.text.isEmpty() })
    }

    @Test
    fun hotelIsOpenedWithItsLinkAndPhone() {
        val hotels = items("hotels")
        // A second hotel is added before the module opens, so the module shows a list of hotels
        // instead of a single one embedded in it.
        hotels.add(hotels[0].asJsonObject.deepCopy().apply { addProperty("id", 2); addProperty("name", "Hotel Second"); addProperty("position", 2) })
        val main = open(expo(), 9)
        val list = main.findViewById<RecyclerView>(R.id.recyclerViewHotels)
        assertTrue(shows(list, "Hotel Second"))
        (0 until list.childCount).first { AppRun.texts(list.getChildAt(it)).contains("Hotel Example") }.let { list.getChildAt(it).performClick() }
        // The row click starts HotelDetailsActivity; the started intent is opened to get it.
        val hotel = AppRun.open(started()!!) as HotelDetailsActivity
        assertTrue(shows(hotel.window.decorView, "10% off with code EXPO27"))
        hotel.findViewById<View>(R.id.footerButton).performClick()
        // The footer button opens the hotel's link and the secondary button dials its phone
        // number.
        assertEquals("http://hotel.example.com", started()!!.data.toString())
        hotel.findViewById<View>(R.id.secondaryButton).performClick()
        assertEquals("tel:+48 12 000 00 05", started()!!.data.toString())
    }

    /** The only hotel (shown in the module itself), with a photo. */
    @Test
    fun hotelWithAPhotoOpensItsLocation() {
        // Only one hotel exists here, so the module embeds it in a HotelFragment instead of
        // showing a list.
        items("hotels")[0].asJsonObject.addProperty("photo", "{base}/files/floor-plan.png")
        val main = open(expo(), 9)
        assertTrue(shows(main.window.decorView, "Station Street 5"))
        // opened again: the cached hotel is embedded, then the refresh replaces it rather than stacking a second
        open(main, 9)
        val refresh = main.findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.swipeRefreshLayoutHotels)
        assertTrue(AppRun.idleUntil { !refresh.isRefreshing })
        AppRun.pump()
        // After the second open and its refresh, exactly one fragment has the tag HotelFragment1,
        // so the refreshed hotel replaced the cached one.
        assertEquals(1, main.supportFragmentManager.fragments.count { it.tag == "HotelFragment1" })
        val hotel = (main.supportFragmentManager.findFragmentByTag("HotelFragment1") as HotelFragment).binding!!
        assertTrue(hotel.imageView.isShown && AppRun.texts(hotel.root).contains("Hotel Example"))
        // The expected intent is a geo URI with the hotel's coordinates and name as the query.
        val geo = Intent(Intent.ACTION_VIEW, Uri.parse("geo:50.0646,19.945?q=Hotel Example"))
        // An activity is registered for the geo intent so it resolves under Robolectric, where no
        // map app is installed.
        shadowOf(main.packageManager).addResolveInfoForIntent(geo, ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "m"; name = "M" } })
        hotel.fab.apply { assertTrue(isShown) }.performClick()
        assertEquals(geo.data, started()!!.data)
    }

    @Test
    fun materialIsDownloadedOpenedAndShared() {
        val main = open(expo(), 15)
        val list = main.findViewById<ListView>(R.id.listViewMaterials)
        assertTrue(AppRun.idleUntil { (list.adapter?.count ?: 0) == 1 })
        val material = list.adapter.getItem(0) as Material
        // The local path the download will use; it is computed before the click so the test can
        // watch for the file.
        val file = MaterialDownloader.getFile(main, material, "")
        list.performItemClick(null, 0, 0)
        // The first tap downloads the material; the test waits until the file exists and is not
        // empty.
        assertTrue(AppRun.idleUntil { file.exists() && file.length() > 0 })
        list.performItemClick(null, 0, 0)
        // Once the file exists, the next tap opens it with ACTION_VIEW and its MIME type instead
        // of downloading again.
        started()!!.let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals("text/plain", it.type) }
        list.adapter.getView(0, null, list).findViewById<View>(R.id.imageButtonFileShare).performClick()
        // Sharing goes through a chooser intent.
        assertEquals(Intent.ACTION_CHOOSER, started()!!.action)

        // a file the server does not have: the download reports a failure, not a success
        val missing = Material().apply { name = "Missing"; url = material.url.substringBeforeLast("/") + "/missing.pdf" }
        var success: Boolean? = null
        // The downloader is called directly with a listener. The result only arrives in
        // onFinished, so the test polls until success is set.
        MaterialDownloader(main).startDownload(object : MaterialDownloader.DownloadListener {
            override fun onProgress(progress: Int, title: String?) {}
            override fun onFinished(ok: Boolean) { success = ok }
        }, arrayListOf(missing))
        assertTrue(AppRun.idleUntil { success != null })
        assertEquals(false, success)
    }

    @Test
    fun aboutOpensTheLicences() {
        val main = open(expo(), 17)
        // The about screen shows the version name with the version code in brackets.
        assertTrue(shows(main.window.decorView, "1.23.16 (1832)"))
        main.findViewById<View>(R.id.button).performClick()
        // The licence screen's list is the first child of its content view; the test relies on
        // that layout to reach the entries.
        val list = (AppRun.open(started()!!) as OssLicensesMenuActivity).findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView
        list.performItemClick(null, (0 until list.count).first { list.adapter.getItem(it) == "Gson" }, 0)
        // Tapping a library opens a dialog whose message is the licence name and its link, on
        // separate lines.
        assertEquals("Apache-2.0\nhttps://www.apache.org/licenses/LICENSE-2.0.txt", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
    }

    @Test
    fun staticPageAndGroupPages() {
        // This module opens for a logged-in participant and shows its static page text.
        val main = open(expoAs("jan.kowalski@example.com", "participant2"), 18)
        assertTrue(shows(main.window.decorView, "10 minutes from the main station"))

        // the group page set (in the config read with the user's groups; when the app rebuilds the
        // menu after a login races, see StartRulesTest) lists the pages of the user's groups
        assertTrue(AppRun.idleUntil { (UserApi.getGroupsArray()?.length() ?: 0) > 0 })
        // Reloading the config after the groups are known adds module type 30, which lists the
        // pages of the user's groups; the assertion below checks that it now exists.
        MKApp.instance.appConfig!!.loadConfig()
        assertTrue(main.getModule(30) != null)
        open(main, 30)
        // findViewById may be null until the module's view is inflated, hence the safe call inside
        // the poll.
        assertTrue(AppRun.idleUntil { main.findViewById<RecyclerView>(R.id.recyclerViewPages)?.let { shows(it, "VIP lounge") } == true })
        val list = main.findViewById<RecyclerView>(R.id.recyclerViewPages)
        val i = (0 until list.childCount).first { AppRun.texts(list.getChildAt(it)).contains("Attendee guide") }
        list.getChildAt(i).performClick()
        // Tapping a page entry shows its content in place.
        assertTrue(shows(main.window.decorView, "Badges are collected"))

        // back to the list, then a photo page whose photo opens in the gallery
        main.onBackPressed()
        AppRun.pump()
        val j = (0 until list.childCount).first { AppRun.texts(list.getChildAt(it)).contains("VIP lounge") }
        list.getChildAt(j).performClick()
        var photoPage: StaticPageFragment? = null
        // The page's fragment is the last one added. Its first image only turns VISIBLE once the
        // page and its photo load, so the fragment is looked up again on every pass.
        assertTrue(AppRun.idleUntil {
            photoPage = main.supportFragmentManager.fragments.lastOrNull() as? StaticPageFragment
            photoPage?.binding?.image1?.visibility == View.VISIBLE
        })
        photoPage!!.binding!!.image1.performClick()
        val gallery = started()!!
        assertEquals(GalleryDetailActivity::class.java.name, gallery.component!!.className)
        // The photo reaches GalleryDetailActivity as a serializable GalleryItem; only the end of
        // its URL is compared.
        assertTrue((gallery.getSerializableExtra("photo") as GalleryItem).photo!!.endsWith("/files/floor-plan.png"))
    }

    /** The module's page loads; back steps through the page's history before leaving it. */
    @Test
    fun webPageBackGoesThroughItsHistory() {
        val main = open(expo(), 27)
        val web = main.findViewById<WebView>(R.id.webView)
        // The module loads the about page into its WebView at once.
        assertTrue(shadowOf(web).lastLoadedUrl.endsWith("/files/about.html"))
        shadowOf(web).pushEntryToHistory("https://example.com/a")
        shadowOf(web).pushEntryToHistory("https://example.com/b")
        // With history entries pushed on the shadow WebView, back calls goBack exactly once and
        // the module stays open.
        main.onBackPressed()
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertEquals(27, main.currentModuleType)
        // The history is emptied, so the next back leaves the page and the app goes to module type
        // 1.
        while (web.canGoBack()) web.goBack()
        main.onBackPressed()
        assertTrue(AppRun.idleUntil { main.currentModuleType == 1 })
    }

    @Test
    fun weatherAndOneDay() {
        val main = open(expo(), 32)
        val list = main.findViewById<RecyclerView>(R.id.listViewWeather)
        // Both the weather list and the day screen are checked for the same temperature text, 21.
        assertTrue(shows(list, "21"))
        // Tapping a day starts WeatherDayActivity for that day.
        list.getChildAt(0).performClick()
        val day = AppRun.open(started()!!) as WeatherDayActivity
        assertTrue(shows(day.window.decorView, "21"))
    }

    /** The list syncs ask for items above the stored version and drop tombstones; weather icon codes keep their day/night suffix. */
    @Test
    fun syncStoresNewerItemsAndDropsDeletedOnes() {
        val main = open(expo(), 4)
        fun list() = main.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(shows(list(), "Help desk"))
        val contacts = items("contact_persons")
        val desk = contacts[0].asJsonObject
        // The name changes but the version does not, so the next sync does not fetch this item and
        // "Help desk" is still shown.
        desk.addProperty("name", "Renamed desk")   // changed without a new version: not sent again
        contacts.add(JsonObject().apply {
            addProperty("id", 2); addProperty("name", "Press office"); addProperty("email", "press@example.com")
            // A new item with version 90 is above the stored version, so the next sync adds it.
            addProperty("phone", ""); addProperty("position", 2); addProperty("type", 1); addProperty("status", ""); addProperty("version", 90)
        })
        open(main, 4)
        assertTrue(shows(list(), "Press office"))
        assertTrue(shows(list(), "Help desk"))

        // Status "d" with a higher version marks the item as deleted; the sync removes it from the
        // list.
        desk.addProperty("status", "d")
        desk.addProperty("version", 91)
        open(main, 4)
        assertTrue(AppRun.idleUntil { shows(list(), "Press office") && !AppRun.texts(list()).contains("Help desk") })

        // weather: "10_d"/"10_n" are stored as 1011/1012; a value that does not parse drops the batch
        val weather = items("weather_items")
        weather[1].asJsonObject.addProperty("weather", "10_n")
        weather[1].asJsonObject.addProperty("version", 92)
        open(main, 32)
        fun codes() = MKApp.instance!!.database.readableDatabase.rawQuery("SELECT weather FROM Weather ORDER BY id", null).use { c ->
            generateSequence { if (c.moveToNext()) c.getInt(0) else null }.toList()
        }
        // Item 0 is taken to stay "10_d", so the codes read in id order are 1011 for it and 1012
        // for item 1.
        assertTrue(AppRun.idleUntil { codes() == listOf(1011, 1012) })
        weather[0].asJsonObject.addProperty("weather", "cloudy")
        weather[0].asJsonObject.addProperty("version", 93)
        weather[1].asJsonObject.addProperty("weather", "800")
        weather[1].asJsonObject.addProperty("version", 94)
        open(main, 32)
        val refresh = main.findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.swipeRefreshLayoutWeather)
        assertTrue(AppRun.idleUntil { !refresh.isRefreshing })
        // Item 1's "800" would parse, but it came in the same batch as "cloudy", so neither was
        // stored and the codes stay unchanged.
        assertEquals(listOf(1011, 1012), codes())
    }
}
