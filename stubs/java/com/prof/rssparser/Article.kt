// Stand-in for RSS-Parser 2.x (com.prof18.rssparser:rssparser, package com.prof.rssparser), which
// the registry does not serve; it holds only the members the app calls.
package com.prof.rssparser

/** One feed item; fields the feed lacks stay null. */
class Article {
    var title: String? = null
    var description: String? = null
    var link: String? = null
    var image: String? = null
}
