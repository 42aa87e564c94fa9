// Stand-in for RSS-Parser 2.x (com.prof18.rssparser:rssparser, package com.prof.rssparser), which
// the registry does not serve; it holds only the members the app calls.
package com.prof.rssparser

import android.util.Xml
import okhttp3.OkHttpClient
import okhttp3.Request
import org.xmlpull.v1.XmlPullParser
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Downloads an RSS 2.0 or Atom feed and hands the parsed [Channel] to the listener set by
 * [onFinish]. Work runs on the parser's own single-thread executor, so the listener is called from
 * that thread.
 */
class Parser {
    private var onComplete: OnTaskCompleted? = null
    private var executorService: ExecutorService? = null

    fun onFinish(onComplete: OnTaskCompleted) {
        this.onComplete = onComplete
    }

    fun execute(url: String) {
        val executor = executorService ?: Executors.newSingleThreadExecutor().also { executorService = it }
        executor.execute {
            val channel = try {
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    if (!response.isSuccessful) {
                        throw IOException("HTTP ${response.code} for $url")
                    }
                    response.body!!.byteStream().use { parse(it) }
                }
            } catch (e: Exception) {
                onComplete?.onError(e)
                null
            }
            channel?.let { onComplete?.onTaskCompleted(it) }
        }
    }

    companion object {
        private val client = OkHttpClient()
        private val IMG_SRC = Regex("<img[^>]+src\\s*=\\s*[\"']([^\"']+)[\"']", RegexOption.IGNORE_CASE)

        /** Reads the items of an RSS 2.0 feed or the entries of an Atom feed. */
        internal fun parse(input: InputStream): Channel {
            val parser = Xml.newPullParser()
            // Prefixed names ("content:encoded", "media:content") stay as they are written.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
            parser.setInput(input, null)
            val articles = ArrayList<Article>()
            var article: Article? = null
            var event = parser.eventType
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    val name = parser.name.lowercase()
                    if (name == "item" || name == "entry") {
                        article = Article()
                    } else if (article != null) {
                        readField(parser, name, article)
                    }
                } else if (event == XmlPullParser.END_TAG && article != null) {
                    val name = parser.name.lowercase()
                    if (name == "item" || name == "entry") {
                        if (article.image == null) {
                            article.image = article.description?.let { IMG_SRC.find(it)?.groupValues?.get(1) }
                        }
                        articles.add(article)
                        article = null
                    }
                }
                event = parser.next()
            }
            return Channel(articles)
        }

        private fun readField(parser: XmlPullParser, name: String, article: Article) {
            when (name) {
                "title" -> article.title = readText(parser)
                "link" -> {
                    // Atom gives the address in href; only the alternate (or unmarked) link is the page.
                    val href = parser.getAttributeValue(null, "href")
                    if (href == null) {
                        article.link = readText(parser)
                    } else {
                        val rel = parser.getAttributeValue(null, "rel")
                        if (rel == null || rel == "alternate") article.link = href
                    }
                }
                "description", "summary" -> article.description = readText(parser)
                "content:encoded", "content" -> {
                    val content = readText(parser)
                    if (article.description.isNullOrEmpty()) article.description = content
                }
                "enclosure", "media:content", "media:thumbnail" -> {
                    val type = parser.getAttributeValue(null, "type")
                    val url = parser.getAttributeValue(null, "url")
                    if (article.image == null && url != null && (type == null || type.startsWith("image"))) {
                        article.image = url
                    }
                }
                "itunes:image" -> if (article.image == null) article.image = parser.getAttributeValue(null, "href")
            }
        }

        /** Text of the current element, nested markup included as text; ends on its end tag. */
        private fun readText(parser: XmlPullParser): String {
            val text = StringBuilder()
            var depth = 1
            while (depth > 0) {
                when (parser.next()) {
                    XmlPullParser.START_TAG -> depth++
                    XmlPullParser.END_TAG -> depth--
                    XmlPullParser.TEXT, XmlPullParser.CDSECT -> text.append(parser.text)
                    XmlPullParser.END_DOCUMENT -> throw IOException("Feed ends inside <${parser.name}>")
                }
            }
            return text.toString().trim()
        }
    }
}
