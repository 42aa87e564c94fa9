// Stand-in for RSS-Parser 2.x (com.prof18.rssparser:rssparser, package com.prof.rssparser), which
// the registry does not serve; it holds only the members the app calls.
package com.prof.rssparser

/** Result of [Parser.execute]: exactly one of the two is called per run. */
interface OnTaskCompleted {
    fun onTaskCompleted(channel: Channel)

    fun onError(e: Exception)
}
