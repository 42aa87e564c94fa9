/*
 * Orders articles newest first by comparing their publishedAt values in reverse.
 */
package app.screens

import app.model.Article

object ArticleDateComparator : Comparator<Article> {

    override fun compare(t1: Article, t2: Article): Int {
        return t2.publishedAt.compareTo(t1.publishedAt)
    }
}
