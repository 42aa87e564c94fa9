/*
 * Gathers the news form (selected category id, optional image file, title and comment), shows
 * progress and posts it through ArticleApi, with NewsSaveCallback handling the reply.
 */
package app.admin.callbacks

import app.conference.ArticleApi
import app.network.auth.ResultCallback
import app.utils.AppUtils
import java.io.File
import org.json.JSONObject
import pl.elnobex.mkonferencja.admin.AdminNewsActivity
import pl.mkonferencja.mowievents.R

class NewsSendAction(private val activity: AdminNewsActivity) : () -> Unit {
    override fun invoke() {
        val categoryIndex = activity.selectedCategoryIndex
        val category = activity.categories
        // Stays 0 when no categories have been loaded, so the post goes out with category id 0.
        var categoryId = 0
        val json = category?.getJSONObject(categoryIndex)
        if (json != null) {
            categoryId = json.getInt("id")
        }
        // With no image path the article is posted with a null file.
        val file = if (activity.imagePath != null) File(activity.imagePath!!) else null
        val title = AppUtils.getText(AdminNewsActivity.bindingOf(activity).titleInput)
        val comment = AppUtils.getText(AdminNewsActivity.bindingOf(activity).commentInput)
        activity.showProgress(activity.getString(R.string.sending))
        ArticleApi(activity).postArticle(
            activity.isNewArticle,
            file,
            title,
            comment,
            categoryId,
            NewsSaveCallback(activity) as ResultCallback<JSONObject>
        )
    }
}
