package app.news

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.SearchView
import app.adapters.NewsAdapter
import app.screens.NewsFragment
import app.testing.AppRun
import app.testing.StandInServer
import com.google.android.material.appbar.MaterialToolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.elnobex.mkonferencja.activities.GalleryDetailActivity
import pl.elnobex.mkonferencja.activities.MainActivity
import pl.elnobex.mkonferencja.activities.NewsDetailActivity
import pl.elnobex.mkonferencja.activities.VideoActivity
import pl.elnobex.mkonferencja.admin.AdminNewsActivity
import pl.mkonferencja.mowievents.R

/** The news jobs (list, search, article; voting; RSS; admin publishes) against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class NewsTest {
    @get:Rule val server = StandInServer()

    private fun news(main: MainActivity): NewsFragment {
        val news = MediaRun.module(main, 2) as NewsFragment
        // Waiting for the refresh to end as well as for a known title keeps a late reload from
        // replacing the list during the test.
        assertTrue(AppRun.idleUntil { titles(news).contains("Team Beta") && news.content?.refreshLayout?.isRefreshing == false })
        return news
    }

    /**
     * ListView wraps its adapter in a HeaderViewListAdapter once it has header or footer views, so
     * both shapes are unwrapped to reach the NewsAdapter.
     */
    private fun titles(news: NewsFragment) = (news.content?.listView?.adapter as? NewsAdapter ?: news.content?.listView?.adapter?.let {
        (it as android.widget.HeaderViewListAdapter).wrappedAdapter as NewsAdapter
    })?.articles?.map { it.title } ?: emptyList()

    private fun open(main: MainActivity, news: NewsFragment, title: String): NewsDetailActivity {
        val list = news.content!!.listView
        // list.count includes header rows, whose items are not Articles, so the safe cast skips
        // them when matching the title.
        val position = (0 until list.count).first { (list.getItemAtPosition(it) as? app.model.Article)?.title == title }
        list.performItemClick(null, position, 0)
        return AppRun.next(main) as NewsDetailActivity
    }

    @Test
    fun newsListSearchAndArticle() {
        // The first stored article gets a video before the app starts, so its detail shows the
        // play button that leads to VideoActivity.
        server.server.conference("expo").getAsJsonArray("articles")[0].asJsonObject.addProperty("video", "{base}/files/warm-up.mp4")
        val main = MediaRun.main()
        val news = news(main)
        assertEquals(setOf("Programme published", "Team Alpha", "Team Beta", "Team Gamma", "Team Omega"), titles(news).toSet())
        // An anonymous user must not see the add button.
        assertFalse("no admin, no add button", news.content!!.addFab.visibility == View.VISIBLE)

        val search = main.findViewById<MaterialToolbar>(R.id.toolbar)!!.menu.findItem(R.id.nav_search).actionView as SearchView
        search.setQuery("BADGES", false)
        // The search narrows the list to Team Beta alone, and clearing it brings back all five
        // titles.
        assertTrue(AppRun.idleUntil { titles(news) == listOf("Team Beta") })
        search.setQuery("", false)
        assertTrue(AppRun.idleUntil { titles(news).size == 5 })

        val detail = open(main, news, "Programme published")
        assertTrue(AppRun.texts(detail).containsAll(listOf("Programme published", "The full programme is in the app.")))
        // This article belongs to no contest, so there is no vote button.
        assertEquals(View.GONE, detail.binding.buttonVote.visibility)
        detail.binding.imageButtonNewsFullscreen.performClick()
        assertTrue(AppRun.next(detail) is GalleryDetailActivity)
        detail.binding.imageButtonPlay.performClick()
        assertTrue(AppRun.next(detail) is VideoActivity)

        shadowOf(detail).clickMenuItem(R.id.action_share)
        val chooser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // The share menu starts a chooser, and the actual send intent is the chooser's
        // EXTRA_INTENT.
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared text is the event name, the title and the body, joined by blank lines.
        assertEquals("Events Expo 2027\n\nProgramme published\n\nThe full programme is in the app.", share.getStringExtra(Intent.EXTRA_TEXT))
    }

    private fun vote(detail: NewsDetailActivity) {
        assertTrue(detail.binding.buttonVote.isEnabled)
        detail.binding.buttonVote.performClick()
        // Voting asks first, and the vote is only sent after the alert's positive button.
        MediaRun.confirm()
    }

    @Test
    fun voteForAnArticle() {
        val main = MediaRun.main("ola.nowak@example.com", "participant1")
        val detail = open(main, news(main), "Team Beta")
        assertEquals(View.VISIBLE, detail.binding.buttonVote.visibility)
        vote(detail)
        assertTrue(MediaRun.shows(detail, detail.getString(R.string.voted)))
        assertTrue(AppRun.idleUntil { detail.binding.buttonVote.text == detail.getString(R.string.is_voted) })
        assertFalse(detail.binding.buttonVote.isEnabled)
        // The third article on the server must now list 101 among its _votes.
        assertTrue(server.server.conference("expo").getAsJsonArray("articles")[2].asJsonObject.getAsJsonArray("_votes").toString().contains("101"))
    }

    @Test
    fun voteLimitWindowAndVotesGiven() {
        // Jan has voted for Team Alpha; the contest allows two votes
        val main = MediaRun.main("jan.kowalski@example.com", "participant2")
        // The same list fragment is reused to open each article in turn.
        val news = news(main)
        val alpha = open(main, news, "Team Alpha")
        assertFalse(alpha.binding.buttonVote.isEnabled)
        assertEquals(alpha.getString(R.string.is_voted), alpha.binding.buttonVote.text.toString())

        val beta = open(main, news, "Team Beta")
        vote(beta)
        assertTrue(MediaRun.shows(beta, beta.getString(R.string.voted)))
        val gamma = open(main, news, "Team Gamma")
        vote(gamma)
        // The vote for Beta used the contest's second vote, so the vote for Gamma is refused with
        // error_to_many_votes.
        assertTrue(MediaRun.shows(gamma, gamma.getString(R.string.error_to_many_votes)))

        // last year's contest is closed
        val omega = open(main, news, "Team Omega")
        assertFalse(omega.binding.buttonVote.isEnabled)
        // A closed contest disables voting and shows its date window instead.
        assertEquals(View.VISIBLE, omega.binding.textViewVoteDates.visibility)
    }

    @Test
    fun externalRssFeeds() {
        val main = MediaRun.main()
        val rss = MediaRun.module(main, 31) as NewsFragment
        assertTrue(AppRun.idleUntil { titles(rss) == listOf("Programme published") })
        // This layout is visible in the RSS variant of the fragment.
        assertEquals(View.VISIBLE, rss.content!!.linearLayout.visibility)
        assertFalse(rss.content!!.addFab.visibility == View.VISIBLE)
        rss.content!!.listView.performItemClick(null, 0, 0)
        val link = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        // Tapping a feed item opens its link in an outside viewer rather than in the article
        // detail.
        assertEquals("https://conference.example/files/about.html", link.dataString)
    }

    @Test
    fun adminPublishesAnArticleWithAPhoto() {
        val main = MediaRun.main("admin@example.com", "admin1")
        val news = news(main)
        assertTrue(news.content!!.addFab.visibility == View.VISIBLE)
        news.content!!.addFab.performClick()
        // The editor is started for a result, so the list can reload when it returns.
        val started = shadowOf(main).nextStartedActivityForResult
        val admin = AppRun.open(started.intent) as AdminNewsActivity
        // The category spinner has loaded its three entries before the form is filled.
        assertTrue(AppRun.idleUntil { admin.binding.spinner.adapter?.count == 3 })
        admin.binding.titleInput.setText("Doors open at 8")
        admin.binding.commentInput.setText("<p>Registration desks open at 8:00.</p>")
        MediaRun.pickPhoto(admin, admin.binding.imageView)
        // With no existing article passed in, the editor creates a new one.
        assertTrue(admin.isNewArticle)
        admin.binding.primaryButton.performClick()
        MediaRun.confirm()
        assertTrue(MediaRun.shows(admin, admin.getString(R.string.done)))
        val article = server.server.conference("expo").getAsJsonArray("articles").last().asJsonObject
        assertEquals("Doors open at 8", article.get("title").asString)
        // The photo was uploaded, so the stored article points to the server's uploads path.
        assertTrue(article.get("photo").asString.contains("/uploads/"))

        admin.finish()
        // The editor's result is handed back to the main activity by hand, which makes the news
        // list reload and show the new title.
        shadowOf(main).receiveResult(started.intent, shadowOf(admin).resultCode, null)
        assertTrue(AppRun.idleUntil { "Doors open at 8" in titles(news) })
    }
}
