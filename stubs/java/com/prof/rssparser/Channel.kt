// Stand-in for RSS-Parser 2.x (com.prof18.rssparser:rssparser, package com.prof.rssparser), which
// the registry does not serve; it holds only the members the app calls.
package com.prof.rssparser

/** A parsed feed: its items in document order. */
class Channel(val articles: List<Article>)
