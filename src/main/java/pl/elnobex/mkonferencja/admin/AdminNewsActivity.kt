/*
 * Builds an article form from the activity_admin_news layout, wraps its views in a
 * SpinnerFormBinding, then fetches the categories through ArticleApi with a NewsCategoriesCallback
 * while a progress indicator shows. The photo picker, the category spinner and the save button
 * only update this activity's public fields (imagePath, isNewArticle, selectedCategoryIndex). The
 * send itself is handed to NewsSendAction, which runs once the user confirms the alert. Those
 * fields, resetForm and the binding are public, so the callback objects built with this activity
 * can reach them, and finish turns resetForm into the activity result.
 */
package pl.elnobex.mkonferencja.admin

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Spinner
import app.admin.callbacks.NewsCategoriesCallback
import app.admin.callbacks.NewsSendAction
import app.base.BaseActivity
import app.conference.ArticleApi
import app.media.picker.ImagePicker
import app.network.auth.ResultCallback
import app.ui.binding.SpinnerFormBinding
import app.utils.AppUtils
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textfield.TextInputEditText
import org.json.JSONArray
import org.json.JSONObject
import pl.mkonferencja.mowievents.R

/**
 * Lets an admin publish an article: category, title, text and an optional photo, posted to the
 * admin article endpoint. Returns RESULT_OK once something was published, so the news list
 * refreshes.
 */
class AdminNewsActivity : BaseActivity() {

    /**
     * Set in onCreate; reading it before that throws, as it is lateinit.
     */
    lateinit var binding: SpinnerFormBinding

    /** The categories shown in the spinner, in spinner order. */
    var categories: JSONArray? = null
    var selectedCategoryIndex = 0

    /** The picked photo's file; isNewArticle tells that it is still to be sent. */
    var imagePath: String? = null
    var isNewArticle = false

    /** Set after a successful post. */
    var resetForm = false

    private var imagePicker: ImagePicker? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated without a parent; the cast needs the layout's root view to be a RelativeLayout,
        // or it throws ClassCastException.
        val root = layoutInflater.inflate(R.layout.activity_admin_news, null, false) as RelativeLayout
        binding = SpinnerFormBinding(
            root,
            root.findViewById<MaterialButton>(R.id.saveButton),
            root.findViewById<MaterialCardView>(R.id.newsContentCard),
            root.findViewById<EditText>(R.id.newsContentInput),
            root.findViewById<TextInputEditText>(R.id.newsTitleInput),
            root.findViewById<MaterialButton>(R.id.setDateButton),
            root.findViewById<ImageView>(R.id.imageViewNewsPhoto),
            root.findViewById<RelativeLayout>(R.id.layout),
            root.findViewById<Spinner>(R.id.spinner)
        )
        setContentView(binding.rootLayout)
        title = getString(R.string.admin_news_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Only onImageReady acts: it records the file path, marks the photo as still to send and
        // shows the bitmap; the other callbacks are left empty.
        imagePicker = ImagePicker.ofActivity(this, "news_photo.jpeg", callback = object : ImagePicker.Callback {
            override fun onImageReady(bitmap: Bitmap?, filePath: String) {
                imagePath = filePath
                isNewArticle = true
                binding.imageView.setImageBitmap(bitmap)
            }

            override fun onVideoReady(previewBitmap: Bitmap?, sourceFilePath: String, destFilePath: String) {}
            override fun onDismiss() {}
            override fun onStart() {}
            override fun onComplete() {}
            override fun onProgress(ratio: Double) {}
            override fun onReset() {}
        })
        binding.imageView.setOnClickListener { imagePicker?.showPickerDialog() }

        binding.spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The spinner position is used as an index into categories, which holds them in
                // the same order.
                selectedCategoryIndex = position
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // With no selection the first category, index 0, is used.
                selectedCategoryIndex = 0
            }
        }

        // Without an app config the button keeps its default tint.
        getAppConfig()?.let { AppUtils.tintButton(binding.primaryButton, it.accentColor) }
        binding.primaryButton.setOnClickListener {
            // Nothing is sent on tap; NewsSendAction runs only on the positive answer.
            AppUtils.showAlert(this, message = getString(R.string.alert_send_article), negativeText = getString(R.string.no),
                positiveText = getString(R.string.yes), onPositive = NewsSendAction(this))
        }

        showProgress(getString(R.string.loading))
        @Suppress("UNCHECKED_CAST")
        ArticleApi(this).fetchArticles(NewsCategoriesCallback(this) as ResultCallback<JSONObject>)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else super.onOptionsItemSelected(item)
    }

    override fun finish() {
        // setResult has to come before super.finish, as the result is handed back when the
        // activity finishes.
        if (resetForm) setResult(Activity.RESULT_OK)
        super.finish()
        overridePendingTransition(R.anim.slide_from_left_to_center, R.anim.slide_from_center_to_right)
    }

    companion object {
        @JvmStatic
        fun bindingOf(activity: AdminNewsActivity): SpinnerFormBinding = activity.binding
    }
}
