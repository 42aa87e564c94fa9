/*
 * Shows a list of news articles in one of two modes, chosen by the companion factories: articles
 * read from the local database and filtered by category ids, an operator and a sort order, or
 * items fetched from a chosen RSS source. In database mode, loadDataFromDb queries on the IO
 * dispatcher and then fills NewsAdapter and an optional category description header; refreshFeed
 * syncs articles from the server and reloads on success. In RSS mode, the spinner picks a source
 * URL and fetchRssFeed parses it, posting results back through the main-thread handler. The search
 * box, swipe refresh and the admin add button all lead back into these load paths. A header row,
 * when present, shifts click positions by one.
 */
package app.screens

import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SearchView
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import app.base.BaseFragment
import app.adapters.NewsAdapter
import app.conference.ApiClient
import app.network.auth.ResultCallback
import app.network.auth.UserApi
import app.model.Article
import app.model.ArticleCategory
import app.ui.binding.EmptyTextBinding
import app.ui.binding.SpinnerListBinding
import app.utils.AppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.NewsDetailActivity
import pl.elnobex.mkonferencja.admin.AdminNewsActivity
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors

class NewsFragment : BaseFragment<SpinnerListBinding>() {
    private var adapter: NewsAdapter? = null
    private var categoryOperator: String? = null
    /**
     * Null or empty loads every article. A non-empty list is matched against ArticleCategory.id
     * under categoryOperator. With a non-empty list and any operator other than "==" or "!=", no
     * articles are loaded and the empty label shows.
     */
    private var categoryIds: ArrayList<Int>? = null
    /**
     * The filtered queries keep only ASC or DESC, in any case, and turn anything else into DESC.
     */
    private var sortOrder: String? = null
    private var headerView: TextView? = null
    /**
     * Set by the RSS factory; it moves click handling, refresh and loading from the database over
     * to the RSS feed.
     */
    var isExternalLinks = false
    var rssJson: String? = null
    /**
     * Parsed from rssJson in onViewCreated; each entry is read for its name and url keys.
     */
    var rssSources: JSONArray? = null
    /**
     * URL of the RSS source that fetchRssFeed downloads; nothing is fetched while it is null.
     */
    var selectedUrl: String? = null
    /**
     * Bound to the main looper so that RSS parser callbacks can update views.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    private var launcher: ActivityResultLauncher<Intent>? = null
    /**
     * Starts empty, so the LIKE pattern matches every article until the search box changes it.
     */
    private var searchQuery: String? = ""

    /**
     * True while the category header is in the list, so that list positions are one past adapter
     * indexes.
     */
    private var headerAdded = false
    /**
     * Lets the header be added once. It is reset when the description becomes empty, so a later
     * load can add it again.
     */
    private var showCategoryHeader = true

    /**
     * The menu item's settings: its ids are the categories, its condition the operator and its
     * order the sort order.
     */
    var ids: ArrayList<Int>?
        get() = categoryIds
        set(value) {
            categoryIds = value
        }

    /**
     * Compared with "==" and "!=" in loadDataFromDb to pick the filtered query.
     */
    var param: String?
        get() = categoryOperator
        set(value) {
            categoryOperator = value
        }

    var extraParam: String?
        get() = sortOrder
        set(value) {
            sortOrder = value
        }

    override fun loadDataFromDb(): Job {

        // Runs in lifecycleScope, so the load is cancelled with the fragment's lifecycle. The
        // database work runs on the IO dispatcher and the view updates run afterwards on the main
        // thread.
        return lifecycleScope.launch {
            var articles: ArrayList<Article>? = null
            var categories: ArrayList<ArticleCategory>? = null
            withContext(Dispatchers.IO) {

                // Throws if the application instance has not been set.
                val db = MKApp.instance!!.database

                // When categoryIds is null, the run block further down loads all articles instead.
                categoryIds?.let {

                    // ALL ARTICLES FOR ALL GROUPS
                    if (it.size == 0) {
                        articles = db.loadArticles(sortOrder, searchQuery)
                    }

                    // Keeps articles in any of the listed categories. For example, ids [3, 7]
                    // build "ArticleCategory.id = 3 OR  ArticleCategory.id = 7 OR  ", and cutting
                    // the last four characters leaves "ArticleCategory.id = 3 OR
                    // ArticleCategory.id = 7 ".
                    if (it.size > 0 && categoryOperator == "==") {
                        var order = "DESC"
                        if (!sortOrder.isNullOrEmpty()) {
                            // For example, "asc" becomes "ASC". The order word is placed straight
                            // into the SQL text, so only the two keywords are allowed through.
                            order = sortOrder!!.uppercase(Locale.getDefault())
                            if(order != "ASC" && order != "DESC") {
                                order = "DESC"
                            }
                        }

                        val where = StringBuilder()
                        for (i in 0 until it.size) {
                            where
                                .append("ArticleCategory.id = ")
                                .append(it[i])
                                .append(" OR  ")
                        }

                        // Wraps the query in wildcards so it matches anywhere in the lowercased
                        // title or descriptions; an empty query matches every row.
                        val like = "%%$searchQuery%%".lowercase(Locale.getDefault())

                        // publishedAt is compared in seconds: Date().time / 1000 turns, for
                        // example, 90500 ms into 90, so articles dated after now are left out.
                        val cursor = db.readableDatabase.rawQuery(
                            "SELECT " +
                                    "Article.id, title, " +
                                    "short_description, " +
                                    "description, " +
                                    "category_id, " +
                                    "photo, " +
                                    "publishedAt, " +
                                    "video, " +
                                    "videoAlt " +
                                    "FROM Article " +
                                    "LEFT JOIN ArticleCategory " +
                                    "ON Article.category_id = ArticleCategory.id " +
                                    "WHERE (" +
                                        where.substring(0, where.length - 4) +
                                    ") AND publishedAt <= ? " +
                                    "AND (LOWER(title) LIKE ? OR " +
                                    "LOWER(short_description) LIKE ? OR " +
                                    "LOWER(description) LIKE ?) " +
                                    "ORDER BY publishedAt $order",
                            arrayOf(
                                "" + Date().time / 1000L,
                                like, like, like)
                        )

                        // The column indexes below follow the SELECT order, so adding or moving a
                        // column means updating every getter.
                        articles = ArrayList()
                        // On an empty result, moveToFirst leaves isAfterLast true, so the loop
                        // body never runs and articles stays an empty list.
                        cursor.moveToFirst()
                        while (!cursor.isAfterLast) {
                            val article = Article()
                            article.id = cursor.getInt(0)
                            article.title = cursor.getString(1)

                            article.shortDescription = cursor.getString(2)
                            article.description = cursor.getString(3)
                            article.categoryId = cursor.getInt(4)
                            article.photo = cursor.getString(5)
                            article.publishedAt = cursor.getInt(6)
                            article.video = cursor.getString(7)
                            article.videoAlt = cursor.getString(8)

                            articles?.add(article)
                            cursor.moveToNext()
                        }
                        cursor.close()
                    }

                    // Excludes every listed category. For example, ids [3, 7] give
                    // "ArticleCategory.id != 3 AND ArticleCategory.id != 7 " after the trailing
                    // "AND " is cut. An article whose category_id has no matching category joins
                    // to a NULL id; the comparison is then not true, so that article is not
                    // returned.
                    if (it.size > 0 && categoryOperator == "!=") {
                        var order = "DESC"
                        if (!sortOrder.isNullOrEmpty()) {
                            // The uppercased value is kept only when it is ASC or DESC, which
                            // gives the same result as the "==" branch.
                            val o = sortOrder!!.uppercase(Locale.getDefault())
                            if(o == "ASC" || o == "DESC") {
                                order = o
                            }
                        }

                        val where = StringBuilder()
                        for (i in 0 until it.size) {
                            where
                                .append("ArticleCategory.id != ")
                                .append(it[i])
                                .append(" AND ")
                        }

                        val like = "%%$searchQuery%%".lowercase(Locale.getDefault())

                        // The condition here uses only AND, so it joins the date and search terms
                        // without extra parentheses.
                        val cursor = db.readableDatabase.rawQuery(
                            "SELECT " +
                                    "Article.id, title, " +
                                    "short_description, " +
                                    "description, " +
                                    "category_id, " +
                                    "photo, " +
                                    "publishedAt, " +
                                    "video, " +
                                    "videoAlt " +
                                    "FROM Article " +
                                    "LEFT JOIN ArticleCategory " +
                                    "ON Article.category_id = ArticleCategory.id " +
                                    "WHERE " +
                                        where.substring(0, where.length - 4) +
                                    " AND publishedAt <= ? " +
                                    "AND (LOWER(title) LIKE ? OR " +
                                    "LOWER(short_description) LIKE ? OR " +
                                    "LOWER(description) LIKE ?) " +
                                    "ORDER BY publishedAt $order",
                            arrayOf(
                                "" + Date().time / 1000L,
                                like, like, like)
                        )

                        articles = ArrayList()
                        cursor.moveToFirst()
                        while (!cursor.isAfterLast) {
                            val article = Article()
                            article.id = cursor.getInt(0)
                            article.title = cursor.getString(1)

                            article.shortDescription = cursor.getString(2)
                            article.description = cursor.getString(3)
                            article.categoryId = cursor.getInt(4)
                            article.photo = cursor.getString(5)
                            article.publishedAt = cursor.getInt(6)
                            article.video = cursor.getString(7)
                            article.videoAlt = cursor.getString(8)

                            articles?.add(article)
                            cursor.moveToNext()
                        }
                        cursor.close()
                    }
                } ?: run {
                    // With null category ids, all articles are loaded through the database helper,
                    // using the same sort order and search.
                    articles = db.loadArticles(sortOrder, searchQuery)
                }

                // load all categories for description display
                val cursor = db.readableDatabase.rawQuery(
                    "SELECT id, " +
                            "name, " +
                            "position, " +
                            "showPublishedDate, " +
                            "voteStartsAt, " +
                            "voteEndsAt, " +
                            "voteable, " +
                            "voteMax, " +
                            "groupIds, " +
                            "descriptionCategory " +
                            "FROM ArticleCategory " +
                            "ORDER BY position",
                    null
                )

                // All categories are read, ordered by position, whatever filter was applied; the
                // adapter and the header lookup below use them.
                categories = ArrayList()
                cursor.moveToFirst()
                while (!cursor.isAfterLast) {
                    val category = ArticleCategory()
                    category.id = cursor.getInt(0)
                    category.name = cursor.getString(1)
                    category.position = cursor.getInt(2)
                    category.showPublishedDate = cursor.getInt(3)
                    category.voteStartsAt = cursor.getInt(4)
                    category.voteEndsAt = cursor.getInt(5)
                    category.voteable = cursor.getInt(6)
                    category.voteMax = cursor.getInt(7)
                    category.groupIds = cursor.getString(8)
                    category.descriptionCategory = cursor.getString(9)
                    categories?.add(category)
                    cursor.moveToNext()
                }
                cursor.close()

            }


            // Skipped when the fragment has lost its activity during the query, and in RSS mode,
            // where fetchRssFeed fills the adapter instead.
            if (activity != null && !isExternalLinks) {
                var categoryList = ArrayList<ArticleCategory>()
                // With exactly one category id under "==", the header text comes from that
                // category. Otherwise it comes only from categories that the loaded articles
                // belong to.
                if (categoryIds?.size == 1 && categoryOperator == "==") {
                    categoryList.addAll(categories?.filter { it.id == categoryIds?.get(0) } ?: ArrayList())
                } else {
                    // A category is added once per matching article, so it can appear more than
                    // once; only the first entry with a description is used below.
                    articles?.forEach { article ->
                        categories?.forEach { cat ->
                            if (article.categoryId == cat.id) {
                                categoryList.add(cat)
                            }
                        }
                    }
                }

                // For example, with category A (no description) followed by B ("<b>Hi</b>"), B's
                // text is used.
                val description = categoryList.firstOrNull {
                    it.descriptionCategory != null
                }?.descriptionCategory
                // The header is added only when none is shown and the description has text. If one
                // is already shown and text is present, only its text changes below.
                if (showCategoryHeader && AppUtils.hasText(description)) {
                    showCategoryHeader = false
                    headerView = View.inflate(activity, R.layout.item_category_header, null) as TextView
                    content?.listView?.addHeaderView(headerView)
                    headerAdded = true
                } else if(description.isNullOrEmpty()) {
                    // An empty description removes the header and resets both flags, so clicks map
                    // positions straight to adapter indexes again.
                    content?.listView?.removeHeaderView(headerView)
                    headerView = null
                    showCategoryHeader = true
                    headerAdded = false
                }
                // headerView is null after removal, so nothing is set when there is no
                // description.
                headerView?.text = AppUtils.fromHtml(description)

                // The empty label shows only when there are no articles.
                if (articles.isNullOrEmpty()) {
                    content?.toolbarInclude?.textView?.visibility = View.VISIBLE
                } else {
                    content?.toolbarInclude?.textView?.visibility = View.INVISIBLE
                }
                // Both lists are set before rebuildItems and notifyDataSetChanged run.
                adapter?.categories = categories
                adapter?.articles = articles
                adapter?.rebuildItems()
                adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_search, menu)

        val item: MenuItem? = menu.findItem(R.id.nav_search)
        val searchView = item?.actionView as? SearchView
        // Each change to the text stores the query and reloads from the database. Returning false
        // leaves submit and change handling to SearchView as well.
        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String) = false

            override fun onQueryTextChange(newText: String): Boolean {
                searchQuery = newText
                loadData()
                return false
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Builds the binding by hand from the inflated layout. Each required view is looked up by
        // id, and a missing one throws with its resource name.
        val view = inflater.inflate(R.layout.fragment_news, container, false)

        val empt = view.findViewById<TextView>(R.id.empty)
            ?: throw missingView(view, R.id.empty)
        val b = EmptyTextBinding(empt, empt)
        val fabNewNews = view.findViewById<FloatingActionButton>(R.id.fabNewNews)
            ?: throw missingView(view, R.id.fabNewNews)
        val ln = view.findViewById<ListView>(R.id.listViewNews)
            ?: throw missingView(view, R.id.listViewNews)
        val s = view.findViewById<Spinner>(R.id.spinner)
            ?: throw missingView(view, R.id.spinner)
        val sp = view.findViewById<LinearLayout>(R.id.spinnerFrame)
            ?: throw missingView(view, R.id.spinnerFrame)
        val r = view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutNews)
            ?: throw missingView(view, R.id.swipeRefreshLayoutNews)

        // The layout root must be a RelativeLayout, or this cast throws.
        content = SpinnerListBinding(view as RelativeLayout, b, fabNewNews, ln, s, sp, r)
        // Needed so that onCreateOptionsMenu is called and the search item appears.
        setHasOptionsMenu(true)

        return content?.rootLayout
    }

    // error for a view the layout is required to contain
    private fun missingView(view: View, id: Int) =
        NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)

        // Registered in onViewCreated, before the fragment starts. An admin editor that returns
        // RESULT_OK triggers a new sync.
        launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                refreshFeed()
            }
        }

        content?.toolbarInclude?.textView?.setText(R.string.empty)

        // Filled later by loadDataFromDb or fetchRssFeed.
        adapter = NewsAdapter(
            context, null, null
        )

        content?.listView?.adapter = adapter

        if (isExternalLinks) {
            // Invalid or null JSON leaves rssSources null, and the spinner setup below is skipped.
            try {
                rssSources = JSONArray(rssJson)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            rssSources?.let {
                val user = getUserSettings()
                // The saved URL picks the initial spinner entry and is compared by exact text.
                val prefSelectedUrl = user?.configStore?.getString(
                    "rssSelectedUrl", "")

                var index = 0
                var selectedPos = index

                // Spinner labels come from each source's name, in array order.
                val a = arrayOfNulls<String>(it.length())
                while (index < it.length()) {
                    val name = it.optJSONObject(index)?.optString("name")
                    val url = it.optJSONObject(index)?.optString("url")
                    a[index] = name
                    if (TextUtils.equals(prefSelectedUrl, url)) {
                        selectedPos = index
                        selectedUrl = url
                    }
                    index++
                }

                val adap = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, a)
                content?.spinner?.adapter = adap
                if (it.length() != 0) {
                    content?.linearLayout?.visibility = View.VISIBLE
                    // With no saved match, the first source's URL is used while selectedPos stays
                    // 0, so the spinner and the URL agree.
                    if (selectedUrl.isNullOrEmpty()) {
                        it.optJSONObject(0)?.optString("url").also {
                            selectedUrl = it
                        }
                    }
                }
                // The selection is set without animation, before the listener is attached.
                selectedPos.let { it1 -> content?.spinner?.setSelection(it1, false) }
                content?.spinner?.onItemSelectedListener = RssSpinnerListener(this)
            }
        }

        content?.listView?.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                if (isExternalLinks) {
                    // In this mode no header is ever added, so the position is used directly as
                    // the article index.
                    val article = adapter?.articles?.get(position)
                    val mkApp = MKApp.instance!!
                    var color: Int = mkApp.appConfig?.primaryColor
                    ?: ContextCompat.getColor(mkApp, R.color.primary)
                    // Forces full alpha: OR with 0xFF000000 turns, for example, 0x3F51B5 into
                    // 0xFF3F51B5 for the toolbar colour.
                    color = color or -0x1000000
                    val customTabsIntent = Intent(Intent.ACTION_VIEW)
                    val defaultColors: CustomTabColorSchemeParams = CustomTabColorSchemeParams.Builder()
                        .build()
                    // Only the extras of a built Custom Tabs intent are taken; the intent itself
                    // is assembled by hand below.
                    val defaultColorSchemeBundle: Bundle = CustomTabsIntent.Builder().setDefaultColorSchemeParams(defaultColors).build().intent.extras ?: Bundle()
                    val toolbarColorBundle = Bundle()
                    toolbarColorBundle.putInt(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, color)
                    val animStart =
                        ActivityOptions.makeCustomAnimation(requireContext(), R.anim.slide_in_right, R.anim.slide_from_center_to_left).toBundle()
                    val animEnd =
                        ActivityOptions.makeCustomAnimation(requireContext(), R.anim.slide_from_left_to_center, R.anim.slide_from_center_to_right).toBundle()
                    customTabsIntent.putExtra(CustomTabsIntent.EXTRA_EXIT_ANIMATION_BUNDLE, animEnd)
                    // A Custom Tabs intent needs the EXTRA_SESSION key, even with a null binder,
                    // for a browser to open it as a tab.
                    if (!customTabsIntent.hasExtra(CustomTabsIntent.EXTRA_SESSION)) {
                        val bundle = Bundle()
                        bundle.putBinder(CustomTabsIntent.EXTRA_SESSION, null)
                        customTabsIntent.putExtras(bundle)
                    }
                    customTabsIntent.putExtra(
                        CustomTabsIntent.EXTRA_ENABLE_INSTANT_APPS, true)
                    customTabsIntent.putExtras(defaultColorSchemeBundle)
                    customTabsIntent.putExtras(toolbarColorBundle)
                    // 0 is the default share state value.
                    customTabsIntent.putExtra(
                        "androidx.browser.customtabs.extra.SHARE_STATE", 0)
                    // animStart is passed as the enter animation, while animEnd was added as the
                    // exit animation extra. A null link opens an empty URI.
                    requireContext().startActivity(customTabsIntent.apply {
                        data = Uri.parse(article?.link ?: "")
                    }, animStart)
                } else {
                    var index = position
                    // Position 0 is the header row when one is present, and tapping it does
                    // nothing.
                    if (headerAdded && index == 0) {
                        return@OnItemClickListener
                    } else if(headerAdded) {
                        index--
                    }
                    val article = adapter?.articleAt(index)
                    // The category is found through the article's categoryId in the adapter's map,
                    // and it is sent only when found.
                    val category = adapter?.let { newsAdapter ->
                        newsAdapter.articles?.get(index)?.let { newsAdapter.categoriesById[it.categoryId] }
                    }
                    // Logs the open with the article id, or 0 when there is no article.
                    MKApp.instance!!.logManager
                        .addEvent(2, 3, 2, article?.id ?: 0)
                    activity?.let { c ->
                        val i = Intent(c, NewsDetailActivity::class.java).apply {
                            putExtra("tag_article", article)
                            category?.let {
                                putExtra("tag_article_category", category)
                            }
                        }
                        startActivity(i, null)
                        activity?.overridePendingTransition(
                            R.anim.slide_in_right, R.anim.slide_from_center_to_left
                        )
                    }
                }
            }

        // The add button and the refresh spinner use the configured accent colour, falling back to
        // the accent2 resource.
        content?.addFab?.let {
            AppUtils.tintButton(
                it,
                MKApp.instance!!.appConfig?.accentColor
                ?: ContextCompat.getColor(MKApp.instance!!, R.color.accent2)
            )
        }
        content?.refreshLayout?.setColorSchemeColors(
            MKApp.instance!!.appConfig?.accentColor
            ?: ContextCompat.getColor(MKApp.instance!!, R.color.accent2)
        )

        // Pulling down starts a refresh for the current mode.
        content?.refreshLayout?.setOnRefreshListener {
            refreshFeed()
        }

        // Only admins in database mode see the add button. It opens the editor through launcher,
        // so a successful return refreshes the list.
        if (UserApi.isAdmin() && !isExternalLinks) {

            content?.apply {
                addFab.show()
                addFab.setOnClickListener {
                    launcher?.launch(Intent(activity, AdminNewsActivity::class.java),null)
                    activity?.overridePendingTransition(
                        R.anim.slide_in_right, R.anim.slide_from_center_to_left
                    )
                }
            }
        }
        // Database mode shows the stored articles first and then syncs through refreshFeed; RSS
        // mode only fetches.
        if (!isExternalLinks) {
            loadData()
        }
        refreshFeed()
    }

    private fun refreshFeed() {
        if (!isExternalLinks) {
            // The refreshing flag is set through post, so it runs from the view's message queue.
            content?.refreshLayout?.post { content?.refreshLayout?.isRefreshing = true }
            // pendingTask holds the running sync and is cleared in both callbacks. The request
            // passes the user's group array.
            pendingTask = getAppSettings().syncArticles(
                UserApi.getGroupsArray(),
                object : ResultCallback<JSONObject?> {
                    override fun onSuccess(response: JSONObject?) {
                        pendingTask = null
                        content?.refreshLayout?.isRefreshing = false
                        // Reloads only when the fragment is still attached and the response is not
                        // null; an error only stops the spinner.
                        activity?.let { fragmentParameterNotNull ->
                            response?.let { responseParameterNotNull ->
                                loadData()
                            }
                        }
                    }

                    override fun onError(error: ApiClient.ApiResponse) {
                        pendingTask = null
                        content?.refreshLayout?.isRefreshing = false
                    }
                },
            )
        } else {
            fetchRssFeed()
        }
    }

    fun fetchRssFeed() {
        selectedUrl?.let {
            // The spinner is disabled while a feed loads, so the source cannot change mid-fetch;
            // both callbacks enable it again.
            content?.refreshLayout?.post { content?.refreshLayout?.isRefreshing = true }
            content?.spinner?.isEnabled = false
            val parser = com.prof.rssparser.Parser()
            parser.onFinish(
                object : com.prof.rssparser.OnTaskCompleted {
                    override fun onError(e: java.lang.Exception) {
                        // Parser callbacks update views on the main thread through handler, and an
                        // error clears the list.
                        handler.post {
                            content?.spinner?.isEnabled = true
                            content?.refreshLayout?.isRefreshing = false
                            adapter?.articles = ArrayList()
                            adapter?.notifyDataSetChanged()
                        }
                    }

                    override fun onTaskCompleted(channel: com.prof.rssparser.Channel) {
                        val rssItems: List<com.prof.rssparser.Article> = channel.articles
                        val list: ArrayList<Article> = ArrayList()
                        for (i in rssItems.indices) {
                            val rssItem: com.prof.rssparser.Article = rssItems[i]
                            val article = Article()
                            // Every item gets publishedAt 0, so the comparator returns 0 for each
                            // pair and the stable sort keeps the feed's own order.
                            article.publishedAt = 0
                            article.title = rssItem.title
                            article.description = rssItem.description
                            article.link = rssItem.link
                            // If reading the image throws, the article keeps no photo and is still
                            // added.
                            try {
                                article.photo = rssItem.image
                            } catch (e: Exception) {
                            }
                            list.add(article)
                        }
                        handler.post {
                            content?.spinner?.isEnabled = true
                            Collections.sort(list, ArticleDateComparator)
                            content?.refreshLayout?.isRefreshing = false
                            // Shows the empty label when the feed had no items.
                            if (list.size == 0) {
                                content?.toolbarInclude?.textView?.visibility = View.VISIBLE
                            } else {
                                content?.toolbarInclude?.textView?.visibility = View.INVISIBLE
                            }
                            adapter?.articles = list
                            adapter?.notifyDataSetChanged()
                        }
                    }
                })
            // the feed is downloaded and parsed on the parser's own single-thread executor
            parser.execute(it)
        }
    }

    companion object {

        /**
         * Database mode: the filter fields are set before the fragment is attached, and
         * isExternalLinks stays false.
         */
        fun newInstance(categoryIds: ArrayList<Int>?,
                        sortOrder: String?,
                        categoryOperator: String?) = NewsFragment().apply {
            this.categoryOperator = categoryOperator
            this.categoryIds = categoryIds
            this.sortOrder = sortOrder
        }

        /**
         * RSS mode: rssJson holds the JSON array of sources that onViewCreated parses.
         */
        fun newInstance(rssJson: String?,
                        externalLinks: Boolean) = NewsFragment().apply {
            this.rssJson = rssJson
            this.isExternalLinks = externalLinks
        }
    }
}
