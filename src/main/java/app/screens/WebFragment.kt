/*
 * Hosts a pull-to-refresh WebView that loads webUrl and lets pages pick an image file through
 * ImagePicker. onCreateView binds the two required child views into content, and onViewCreated
 * configures the WebView, installs PageClient and ChromeClient, and starts the first load.
 * PageClient drives the refresh spinner from page start and finish, and sends mailto links to
 * another app. ChromeClient stores the page's file callback, which the picker callback later
 * answers with the chosen file URI or null.
 */
package app.screens

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.base.BaseFragment
import app.media.picker.ImagePicker
import app.ui.binding.WebPageBinding
import app.utils.AppUtils
import java.io.File
import java.util.UUID
import pl.mkonferencja.mowievents.R

class WebFragment : BaseFragment<WebPageBinding>() {

    var webUrl: String? = null

    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    private var imagePicker: ImagePicker? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_web, container, false)
        // missingId is advanced before each lookup so that the exception names the first view id
        // that was not found.
        var missingId = R.id.swipeRefreshLayoutWeb
        val refreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutWeb)
        if (refreshLayout != null) {
            missingId = R.id.webView
            val webView = view.findViewById<WebView>(R.id.webView)
            if (webView != null) {
                // The inflated root is cast to RelativeLayout, so any other root type throws
                // ClassCastException.
                WebPageBinding(view as RelativeLayout, refreshLayout, webView).let {
                    content = it
                    return it.rootView
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The output file name is a random UUID plus ".jpeg", chosen once each time the view is
        // created.
        imagePicker = ImagePicker.ofFragment(this, UUID.randomUUID().toString() + ".jpeg",
            callback = object : ImagePicker.Callback {
                // Answering with null tells the page that no file was chosen, and clearing the
                // field keeps the same callback from being answered twice.
                override fun onReset() {
                    filePathCallback?.onReceiveValue(null)
                    filePathCallback = null
                }

                override fun onImageReady(bitmap: Bitmap?, filePath: String) {
                    val uri = Uri.fromFile(File(filePath))
                    // The single file URI is wrapped in a one-element array, the form the
                    // ValueCallback expects.
                    val results = arrayListOf(uri).toTypedArray()
                    filePathCallback?.onReceiveValue(results)
                    filePathCallback = null
                }

                override fun onVideoReady(bitmap: Bitmap?, filePathImage: String, filePathVideo: String) {
                    AppUtils.processVideo(filePathImage, filePathVideo)
                }

                override fun onDismiss() {
                    filePathCallback?.onReceiveValue(null)
                    filePathCallback = null
                }

                override fun onStart() {}
                override fun onComplete() {}
                override fun onProgress(progress: Double) {}
            }
        )

        // If webUrl is unset, refresh and the first load both load an empty string.
        content?.refreshLayout?.setOnRefreshListener { content?.webView?.loadUrl(webUrl ?: "") }
        content?.webView?.settings?.javaScriptEnabled = true
        content?.webView?.settings?.domStorageEnabled = true
        content?.webView?.settings?.javaScriptCanOpenWindowsAutomatically = true
        // safeBrowsingEnabled was added in API 26, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 26) {
            content?.webView?.settings?.safeBrowsingEnabled = true
        }
        content?.webView?.webViewClient = PageClient()
        content?.webView?.webChromeClient = ChromeClient()
        // The spinner shows before the first load, and onPageFinished hides it.
        content?.refreshLayout?.isRefreshing = true
        content?.webView?.loadUrl(webUrl ?: "")
    }

    inner class PageClient : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            // Runs after every finished page to hide the element with id "android-app". If the
            // page has no such element, the script fails inside the page and nothing else changes.
            content?.webView?.loadUrl("javascript:(function(){ document.getElementById('android-app').style.display='none';})()")
            content?.refreshLayout?.isRefreshing = false
            super.onPageFinished(view, url)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            content?.refreshLayout?.isRefreshing = true
            super.onPageStarted(view, url, favicon)
        }

        /**
         * Only "mailto:" URLs are handed to an ACTION_VIEW intent and kept out of the WebView. All
         * other URLs get the default handling.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            return if (request?.url?.toString()?.startsWith("mailto:") == true) {
                view?.context?.startActivity(Intent(Intent.ACTION_VIEW, request.url))
                true
            } else {
                super.shouldOverrideUrlLoading(view, request)
            }
        }
    }

    inner class ChromeClient : WebChromeClient() {
        override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
            // Any earlier callback that was never answered gets null before it is replaced, so no
            // request is left pending. Returning true tells the WebView that the result will come
            // through the stored callback.
            this@WebFragment.filePathCallback?.onReceiveValue(null)
            this@WebFragment.filePathCallback = filePathCallback
            imagePicker?.showPickerDialog()
            return true
        }
    }

    companion object {
    }
}
