/*
 * Shows one conference article passed in through the intent: its title, a date subtitle, HTML
 * descriptions with clickable links, a photo that opens a gallery, and a play button that picks a
 * video screen or the browser depending on the link. onCreate does all setup in order: it inflates
 * and checks the views, builds the binding, reads the extras, fills the views, wires click
 * listeners, then applies colors from the app config. For categories marked voteable it adds a
 * vote button, which markAsVoted disables when stored votes or a fresh server read (reloadArticle)
 * already hold this article, and which is also disabled outside the category's vote window. The
 * fields article, binding and isCheckingVideo are shared by onCreate, the click listeners and the
 * helper methods, and binding must be set before markAsVoted runs.
 */
package pl.elnobex.mkonferencja.activities

import android.animation.ObjectAnimator
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.graphics.ColorUtils
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import app.base.BaseActivity
import app.ui.callbacks.NewsDetailIntentExtras
import app.ui.callbacks.VideoUrlChecker
import app.ui.callbacks.VoteArticleAction
import app.conference.ApiClient
import app.conference.ConferenceDatabase
import app.conference.ConferenceSync
import app.conference.DateFormats
import app.conference.ImageLoader
import app.conference.ImageLoader.loadImage
import app.network.auth.ResultCallback
import app.network.auth.UserApi
import app.ui.binding.ToolbarBinding2
import app.model.Article
import app.model.ArticleCategory
import app.ui.util.ActionAnimatorListener
import app.utils.AppUtils.isEmpty
import app.utils.AppUtils.openBrowser
import app.utils.AppUtils.tintButton
import app.utils.fromHtml
import app.utils.log
import app.utils.showAlert
import pl.mkonferencja.mowievents.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class NewsDetailActivity : BaseActivity() {
    /**
     * Handler bound to the main thread's looper, so anything posted through it runs on the UI
     * thread.
     */
    val handler = Handler(Looper.getMainLooper())

    /**
     * Set true when the play button starts a VideoUrlChecker thread, so further taps show the
     * progress again but do not start a second checker.
     */
    var isCheckingVideo = false
    /**
     * Read from the "tag_article" extra in onCreate; stays null when the extra is missing or is
     * not an Article, and then only the photo, link and branding setup apply.
     */
    var article: Article? = null

    /**
     * Assigned only in onCreate; reading it earlier, for example through markAsVoted, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ToolbarBinding2

    /**
     * NewsDetailIntentExtras, built from the activity, fills the gallery intent before it starts;
     * the new screen slides in from the right while this one uses R.anim.empty.
     */
    fun openGallery(activity: NewsDetailActivity) {
        val sharedIntent = NewsDetailIntentExtras(activity)
        val intent = Intent(activity, GalleryDetailActivity::class.java)
        sharedIntent.invoke(intent)
        activity.startActivity(intent, null)
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.empty)
    }

    /**
     * The video address travels under the "url" extra key, which VideoActivity must read with the
     * same key.
     */
    fun openVideo(activity: NewsDetailActivity, url: String) {
        val intent = Intent(activity, VideoActivity::class.java)
        intent.putExtra("url", url)
        activity.startActivity(intent, null)
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
    }

    /**
     * Shared end state for a vote: called from onCreate when stored votes already contain the
     * article and from reloadArticle after a successful server read.
     */
    fun markAsVoted() {
        binding.buttonVote.isEnabled = false
        binding.buttonVote.setText(getString(R.string.is_voted))
    }

    /**
     * Reads the user's votes from the server again and marks this article when it is among them.
     */
    fun reloadArticle() {
        ConferenceSync.fetchVotes(ConferenceSync(this), object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject?) {
                // When the response has no "my_votes" array, or result is null, containsId
                // receives null instead of an array.
                if (article != null && UserApi(this@NewsDetailActivity).containsId(article!!.id, result?.optJSONArray("my_votes"))) {
                    markAsVoted()
                }
            }

            override fun onError(error: ApiClient.ApiResponse) {
                // The button keeps its state; the next screen start reads the stored votes again.
                error.message?.log()
            }
        })
    }

    /**
     * Runs the reverse slide for every close, including the toolbar home button, so leaving
     * mirrors the entering animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_from_left_to_center, R.anim.slide_from_center_to_right)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflated without a parent; the view becomes the root later through setContentView.
        val contentView = layoutInflater.inflate(R.layout.activity_news_detail, null, false)
        // a view missing from the layout is reported by its resource name
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + contentView.resources.getResourceName(id))
        // Each lookup falls back to missingView, which throws with the resource name, so the
        // binding never holds a null view.
        val buttonVote = contentView.findViewById<MaterialButton>(R.id.buttonVote) ?: missingView(R.id.buttonVote)
        val imageButtonNewsFullscreen = contentView.findViewById<AppCompatImageButton>(R.id.imageButtonNewsFullscreen) ?: missingView(R.id.imageButtonNewsFullscreen)
        val imageButtonPlay = contentView.findViewById<ImageButton>(R.id.imageButtonPlay) ?: missingView(R.id.imageButtonPlay)
        val imageViewLogoSmall = contentView.findViewById<ImageView>(R.id.imageViewLogoSmall) ?: missingView(R.id.imageViewLogoSmall)
        val imgTimerWhite = contentView.findViewById<ImageView>(R.id.imgTimerWhite) ?: missingView(R.id.imgTimerWhite)
        val lvDetails = contentView.findViewById<LinearLayout>(R.id.lvDetails) ?: missingView(R.id.lvDetails)
        // The layout root itself is cast and passed twice to the binding, as its root and as the
        // coordinator; a different root type throws ClassCastException.
        val coordinatorLayout = contentView as CoordinatorLayout
        val relativeLayoutNews = contentView.findViewById<AppBarLayout>(R.id.relativeLayoutNews) ?: missingView(R.id.relativeLayoutNews)
        val relativeLayoutNewsInfo = contentView.findViewById<RelativeLayout>(R.id.relativeLayoutNewsInfo) ?: missingView(R.id.relativeLayoutNewsInfo)
        val textViewDetail = contentView.findViewById<TextView>(R.id.textViewDetail) ?: missingView(R.id.textViewDetail)
        val textViewShort = contentView.findViewById<TextView>(R.id.textViewShort) ?: missingView(R.id.textViewShort)
        val textViewSubtitle = contentView.findViewById<TextView>(R.id.textViewSubtitle) ?: missingView(R.id.textViewSubtitle)
        val textViewTitle = contentView.findViewById<TextView>(R.id.textViewTitle) ?: missingView(R.id.textViewTitle)
        val textViewVoteDates = contentView.findViewById<TextView>(R.id.textViewVoteDates) ?: missingView(R.id.textViewVoteDates)
        val toolbarNews = contentView.findViewById<MaterialToolbar>(R.id.toolbarNews) ?: missingView(R.id.toolbarNews)
        binding = ToolbarBinding2(
            coordinatorLayout,
            buttonVote, imageButtonNewsFullscreen, imageButtonPlay, imageViewLogoSmall, imgTimerWhite,
            lvDetails, coordinatorLayout, relativeLayoutNews, relativeLayoutNewsInfo, textViewDetail,
            textViewShort, textViewSubtitle, textViewTitle, textViewVoteDates, toolbarNews,
        )
        setContentView(binding.root)
        setTitle(getString(R.string.details))
        setSupportActionBar(binding.toolbarNews)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.elevation = 0f

        val intent = intent
        article = intent.getSerializableExtra("tag_article") as? Article
        val articleCategory = intent.getSerializableExtra("tag_article_category") as? ArticleCategory
        binding.imageViewLogoSmall.visibility = View.VISIBLE
        // The play button starts invisible and fades in later only when the article has a video.
        binding.imageButtonPlay.alpha = 0f
        binding.imageButtonNewsFullscreen.setColorFilter(Color.WHITE)

        binding.imageButtonNewsFullscreen.setOnClickListener { openGallery(this) }

        binding.imageViewLogoSmall.setOnClickListener { openGallery(this) }
        if (article != null) {
            // A category with showPublishedDate 0 hides the subtitle and timer icon. The subtitle text is still filled
            // in below, it is just not shown.
            if (articleCategory != null && articleCategory.showPublishedDate == 0) {
                binding.textViewSubtitle.visibility = View.GONE
                binding.imgTimerWhite.visibility = View.GONE
            }
            binding.textViewTitle.text = article?.title?.fromHtml()
            // The non-null assertion holds because this block runs only when article is not null;
            // the date is formatted in the app config's timezone.
            val formattedDate = DateFormats.formatTimestampWithZone(getAppConfig()?.timezone, article!!.publishedAt, DateFormats.dateTimeFormat, false)
            // With a category named "Keynotes", the subtitle reads like "<date>, Keynotes";
            // without a name it is the date alone.
            if (articleCategory != null && articleCategory.name.isNotEmpty()) {
                val all = "$formattedDate, ${articleCategory.name}"
                binding.textViewSubtitle.text = all.fromHtml()
            } else {
                binding.textViewSubtitle.text = formattedDate.fromHtml()
            }
            // Empty or null descriptions hide their text views instead of showing blank space.
            if (article?.description != null && article!!.description!!.isNotEmpty()) {
                binding.textViewDetail.text = article?.description?.fromHtml()
            } else {
                binding.textViewDetail.visibility = View.GONE
            }
            if (article?.shortDescription != null && article!!.shortDescription!!.isNotEmpty()) {
                binding.textViewShort.text = article?.shortDescription?.fromHtml()
            } else {
                binding.textViewShort.visibility = View.GONE
            }
            if (!TextUtils.isEmpty(article?.video)) {
                binding.imageButtonPlay.visibility = View.VISIBLE
                binding.imageButtonPlay.alpha = 0.5f
                binding.imageButtonPlay.setOnClickListener {
                    if (article!!.video.contains("vimeo")) {
                        val activity = this
                        val intent = Intent(activity, VideoWebActivity::class.java)
                        val url = article!!.video.replace("https://vimeo.com/", "https://player.vimeo.com/video/")
                        val extra = "<iframe src=\"$url\" width=\"100%\" height=\"100%\" frameborder=\"0\" allow=\"autoplay; fullscreen\" allowfullscreen></iframe>"
                        intent.putExtra("data", extra)
                        activity.startActivity(intent, null)
                        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
                    } else if (article!!.video.contains("youtube")) {
                        openBrowser(this, article!!.video)
                    } else {
                        // Without an alternative address the video plays directly; with one, a
                        // progress dialog is shown and a VideoUrlChecker thread decides the
                        // address in the background.
                        if (TextUtils.isEmpty(article?.videoAlt)) {
                            openVideo(this, article!!.video)
                        } else {
                            showProgressById(R.string.loading)
                            if (isCheckingVideo==false) {
                                isCheckingVideo = true
                                val thread = VideoUrlChecker(this)
                                thread.start()
                            }
                        }
                    }
                }
            } else {
                binding.imageButtonPlay.visibility = View.GONE
            }
            if (!TextUtils.isEmpty(article?.video)) {
                val playButton: View = binding.imageButtonPlay
                // Fades the play button's alpha to 0.5 over 700 ms after a 300 ms delay.
                val scaleAnimator = ObjectAnimator.ofFloat(playButton, "alpha", playButton.alpha, 0.5f)
                scaleAnimator.duration = 700
                scaleAnimator.startDelay = 300
                scaleAnimator.start()
                scaleAnimator.addListener(ActionAnimatorListener({}, {}))
            }
        }
        // An article with no photo hides both the image and the fullscreen button, which leaves
        // the gallery without an entry point.
        var finalArticleImageUrl: String? = if (article != null) article!!.photo else null
        if (isEmpty(finalArticleImageUrl)) {
            binding.imageViewLogoSmall.visibility = View.GONE
            binding.imageButtonNewsFullscreen.visibility = View.GONE
        } else {
            with(ImageLoader) {
                binding.imageViewLogoSmall.loadImage(finalArticleImageUrl)
            }
        }
        // LinkMovementMethod makes links in the HTML text tappable; without it spans would show
        // but not react.
        binding.textViewShort.movementMethod = LinkMovementMethod.getInstance()
        binding.textViewShort.isClickable = true
        binding.textViewDetail.movementMethod = LinkMovementMethod.getInstance()
        binding.textViewDetail.isClickable = true

        // voting
        if (articleCategory != null && articleCategory.voteable == 1) {
            binding.buttonVote.visibility = View.VISIBLE
            binding.buttonVote.setOnClickListener {
                val activity = this
                val articleId = article!!.id
                val userApi = UserApi(activity)
                // A guest gets an alert asking to log in; a logged-in user gets a yes/no
                // confirmation whose positive action runs VoteArticleAction for this article id.
                if (!userApi.isLoggedIn()) {
                    val msg = activity.getString(R.string.alert_chat_must_be_login)
                    activity.showAlert(msg)
                } else {
                    activity.showAlert(message = activity.getString(R.string.alert_payment_next), negativeText = activity.getString(R.string.no), positiveText = activity.getString(R.string.yes), onPositive = VoteArticleAction(activity, articleId))
                }
            }
            val userApi = UserApi(this)
            // The stored "myVotes" string defaults to empty, which JSONArray rejects with
            // JSONException, so a user with no stored votes gets null here.
            val myVotes = try {
                val votesString = getAppConfig()?.configStore?.getString("myVotes", "")
                JSONArray(votesString)
            } catch (e: JSONException) {
                e.printStackTrace()
                null
            }
            // Stored votes are checked locally first; reloadArticle can later mark the button from
            // fresh server data.
            if (userApi.isLoggedIn() && userApi.containsId(article!!.id, myVotes)) {
                markAsVoted()
            }

            // Vote times are Unix seconds compared with currentTimeMillis / 1000, and 0 means
            // unset. With start 1000, end 2000 and now 2500, the second condition holds, the
            // button is disabled and the "from–to" text still shows both dates.
            var votesAvailability = ""
            // Dates here use the device's default time zone, unlike the subtitle, which uses the
            // config timezone.
            val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
            if (articleCategory.voteStartsAt > 0 && articleCategory.voteEndsAt > 0) {
                if (articleCategory.voteStartsAt > System.currentTimeMillis() / 1000 || articleCategory.voteEndsAt < System.currentTimeMillis() / 1000) {
                    binding.buttonVote.isEnabled = false
                }
                // Multiplying by 1000L turns seconds into milliseconds as a Long, so large
                // timestamps do not overflow Int arithmetic.
                val s1 = formatter.format(Date(articleCategory.voteStartsAt * 1000L))
                val s2 = formatter.format(Date(articleCategory.voteEndsAt * 1000L))
                votesAvailability = getString(R.string.votes_from_to, s1, s2)
            } else if (articleCategory.voteStartsAt > 0 && articleCategory.voteEndsAt == 0) {
                if (articleCategory.voteStartsAt > System.currentTimeMillis() / 1000) {
                    binding.buttonVote.isEnabled = false
                }
                val s1 = formatter.format(Date(articleCategory.voteStartsAt * 1000L))
                votesAvailability = getString(R.string.votes_from, s1)
            } else if (articleCategory.voteStartsAt == 0 && articleCategory.voteEndsAt > 0) {
                if (articleCategory.voteEndsAt < System.currentTimeMillis() / 1000) {
                    binding.buttonVote.isEnabled = false
                }
                votesAvailability = getString(R.string.votes_to, formatter.format(Date(articleCategory.voteEndsAt * 1000L)))
            }
            // When both times are 0 no date text is produced and the vote dates view is not made
            // visible.
            if (!TextUtils.isEmpty(votesAvailability)) {
                binding.textViewVoteDates.visibility = View.VISIBLE
                binding.textViewVoteDates.text = votesAvailability
            }
        } else {
            binding.buttonVote.visibility = View.GONE
        }
        // branding
        val config = getAppConfig()
        // Without an app config the default layout colors remain.
        if (config!=null) {
            tintButton(binding.buttonVote, config.accentColor)
            binding.imageButtonPlay.background.setColorFilter(PorterDuffColorFilter(config.primaryColor, PorterDuff.Mode.SRC_ATOP))
            binding.lvDetails.setBackgroundColor(config.primaryColor)
            binding.relativeLayoutNews.setBackgroundColor(config.primaryColor)
            // Alpha 153 out of 255 gives the fullscreen button a 60 percent opaque primary-color
            // tint.
            binding.imageButtonNewsFullscreen.backgroundTintList = ColorStateList(arrayOf(intArrayOf(0)), intArrayOf(ColorUtils.setAlphaComponent(config.primaryColor, 153)))
            binding.toolbarNews.setBackgroundColor(config.primaryColor)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_agenda_details, menu)
        val config = getAppConfig()
        // The share item is hidden when there is no config or when module 105 is not enabled.
        if (config == null || !config.isModuleEnabled(105)) {
            // hide share action
            menu.findItem(R.id.action_share).setVisible(false)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        return when (id) {
            // The toolbar up arrow closes the screen through finish, so it gets the same exit
            // animation.
            android.R.id.home -> {
                finish()
                true
            }
            R.id.action_share -> {
                val share = Intent(Intent.ACTION_SEND)
                share.type = "text/plain"
                val conference = ConferenceDatabase.getConference()
                // The shared text is the conference name, a blank line and the article title,
                // followed by the short description as plain text when one exists; a null article
                // yields the word "null" as the title.
                var shareBody = "${conference.name}\n\n${article?.title}"
                if (article?.shortDescription==null || isEmpty(article?.shortDescription)) {
                    // add title only
                } else {
                    shareBody += "\n\n${article?.shortDescription?.fromHtml()}"
                }
                share.putExtra(Intent.EXTRA_TEXT, shareBody)
                startActivity(Intent.createChooser(share, getString(R.string.share)))
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    companion object
}
