/*
 * Generic base fragment that holds a view binding of type T, one data-loading job, pending OkHttp
 * calls and a single blocking progress dialog. Each loadData cancels the previous job and starts
 * getDataFromDb, which subclasses supply by overriding it or loadDataFromDb. onDestroyView
 * dismisses the dialog and cancels the job and calls, while the binding is kept until onDetach.
 * shareImage downloads an image off the main thread, then either opens a document picker, whose
 * result the launcher registered in onViewCreated writes as JPEG, or opens a share chooser for a
 * cached copy.
 */
package app.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.MimeTypeMap
import android.view.Menu
import android.view.MenuInflater
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.appcompat.widget.SearchView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pl.mkonferencja.mowievents.R
import app.utils.AppUtils
import app.conference.AppConfig
import app.conference.ConferenceSync
import pl.elnobex.mkonferencja.MKApp
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.URL
import app.utils.log

@Suppress("DEPRECATION")
open class BaseFragment<T> : Fragment() {
    /**
     * Holds the job from the last loadData so the next call and onDestroyView can cancel it.
     */
    private var dataJob: Job? = null
    /**
     * Set by subclasses and cleared only in onDetach, so it outlives the view between
     * onDestroyView and onDetach.
     */
    var content: T? = null

    /** The view binding of the subclass's layout; the same holder as [content]. */
    var binding: T?
        get() = content
        set(value) {
            content = value
        }

    private var progressDialog: ProgressDialog? = null

    /**
     * Subclasses park in-flight calls here so that onDestroyView can cancel them.
     */
    var pendingTask: okhttp3.Call? = null
    var pendingRequest: okhttp3.Call? = null

    /** The request in flight, under the names some screens use; the same as [pendingRequest]. */
    var currentCall: okhttp3.Call?
        get() = pendingRequest
        set(value) {
            pendingRequest = value
        }

    var currentRequest: okhttp3.Call?
        get() = pendingRequest
        set(value) {
            pendingRequest = value
        }

    private var saveLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * Written by shareImage and read later by the save launcher's callback; shareImage resets it
     * to null first, so a failed download leaves it null.
     */
    private var sharedBitmap: Bitmap? = null

    /**
     * The save launcher exists only if this runs, so a subclass overriding onViewCreated without
     * calling super gets a null launcher and saving does nothing.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Writes the shared bitmap as JPEG into the document picked by the user
        saveLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val uriContent = result.data?.data
                if (uriContent != null) {
                    try {
                        // The bitmap decoded by shareImage is reused; it is gone if the fragment
                        // was recreated meanwhile. JPEG quality is 90 of 100.
                        val bitmap = sharedBitmap ?: return@registerForActivityResult
                        // A null stream from the resolver means nothing is written and no error is
                        // shown.
                        val stream = context?.contentResolver?.openOutputStream(uriContent)
                        if (stream != null) {
                            stream.use {
                                val outStream = ByteArrayOutputStream()
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream)
                                val inputData = outStream.toByteArray()
                                stream.write(inputData)
                            }
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                        // Only IOException is caught here; any other exception from compressing or
                        // writing propagates.
                        AppUtils.showError(this, getString(R.string.error))
                    }
                }
            }
        }
    }

    protected fun removeChildFragments() {
        // From onDestroy the child manager is already destroyed (and its fragments with it).
        if (childFragmentManager.isDestroyed) return
        // All children are removed in one transaction; commit() applies it later, not immediately.
        val ft = childFragmentManager.beginTransaction()
        for (i in childFragmentManager.fragments.indices) {
            ft.remove(childFragmentManager.fragments[i])
        }
        ft.commit()
    }

    /**
     * Both getters assume MKApp.instance is set; the !! throws NullPointerException if it is not.
     */
    fun getAppSettings() = MKApp.instance!!.conferenceSync
    fun getUserSettings() = MKApp.instance!!.appConfig

    val appSettings: ConferenceSync
        /**
         * The property's default JVM getter would be getAppSettings, clashing with the function
         * above, so it is renamed.
         */
        @JvmName("appSettings") get() = getAppSettings()

    val userSettings: AppConfig?
        @JvmName("userSettings") get() = getUserSettings()

    fun hideProgress() = dismissProgress()

    /** The list screens' search action: every change of the query is handed on, then the data reloads. */
    protected fun addSearchMenu(menu: Menu, inflater: MenuInflater, onQuery: (String) -> Unit) {
        inflater.inflate(R.menu.menu_search, menu)
        val searchView = menu.findItem(R.id.nav_search)?.actionView as? SearchView
        // If the menu item has no SearchView action view, no listener is attached and queries are
        // never reported.
        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(s: String): Boolean {
                onQuery(s)
                loadData()
                // Returning false leaves the SearchView's own default handling in place.
                return false
            }

            override fun onQueryTextSubmit(query: String): Boolean = false
        })
    }

    /** The name most screens load their data under; getDataFromDb runs it when overridden. */
    open fun loadDataFromDb(): Job? = null

    /**
     * When loadDataFromDb returns null, an empty job is launched so dataJob always holds a job to
     * cancel.
     */
    open fun getDataFromDb(): Job = loadDataFromDb() ?: lifecycleScope.launch {
    }

    /**
     * The timing covers only starting the job, not the load itself; a start above 2,000,000 ns is
     * logged, e.g. 3,500,000 ns logs as 3ms 3500000ns.
     */
    fun loadData() {
        val start = System.nanoTime()

        dataJob?.cancel()

        dataJob = getDataFromDb()

        val elapsed = System.nanoTime() - start
        if (elapsed > 2000000) {
            "GET DATA ${this.javaClass.simpleName} ${elapsed / 1000000}ms ${elapsed}ns".log()
        }
    }

    protected fun getTimeZoneId(): String {
        // Falls back to UTC when there is no user config or its timezone is null.
        return getUserSettings()?.timezone ?: "UTC"
    }

    val timeZoneId: String
        @JvmName("timeZoneId") get() = getTimeZoneId()

    fun getTimeZone(): String = getTimeZoneId()

    override fun onDestroyView() {
        super.onDestroyView()

        dismissProgress()

        dataJob?.cancel()
        if (pendingTask != null) {
            pendingTask?.cancel()
            pendingTask = null
        }

        if (pendingRequest != null) {
            pendingRequest?.cancel()
            pendingRequest = null
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the binding here lets the fragment release its views once it leaves the
        // activity.
        content = null
    }

    fun showProgress(message: String) {
        dismissProgress()
        try {
            // parentFragmentManager throws when the fragment is not attached; the catch below
            // swallows that, so no dialog appears.
            val fm: FragmentManager = parentFragmentManager

            progressDialog = ProgressDialog.newInstance(message)
            progressDialog?.isCancelable = false
            progressDialog?.show(fm, "Dialog")
        } catch (_: Exception) {

        }
    }

    fun showProgress(titleId: Int) {
        val a = getString(titleId)
        showProgress(a)
    }

    fun dismissProgress() {
        try {
            progressDialog?.dismiss()
            progressDialog = null
        } catch (_: Exception) {
        }
    }

    /**
     * Returns the coroutine in lifecycleScope, so leaving the fragment's lifecycle cancels the
     * download and the follow-up.
     */
    fun shareImage(context: Context?, url: String, isSave: Boolean): Job {
        return lifecycleScope.launch {
            showProgress(getString(R.string.in_progress))

            var file: File? = null
            sharedBitmap = null

            withContext(Dispatchers.IO) {
                try {
                    // Connect and read each time out after 5000 ms; only IOException is caught,
                    // and a stream that does not decode leaves sharedBitmap null, so neither
                    // branch below acts.
                    val inputStream: InputStream = URL(url).openConnection().apply { connectTimeout = 5000; readTimeout = 5000 }.inputStream

                    sharedBitmap = inputStream.use { BitmapFactory.decodeStream(it) }
                    file = AppUtils.getTempFile(context, "photo.jpeg")
                    AppUtils.saveBitmap(sharedBitmap, file)
                } catch (ignored: IOException) {
                }
            }

            // Reached after the IO block whether the download worked or its IOException was
            // swallowed.
            dismissProgress()

            if (isSave) {
                if (sharedBitmap != null) {
                    val intent = Intent(Intent.ACTION_CREATE_DOCUMENT)
                    intent.addCategory(Intent.CATEGORY_OPENABLE)
                    intent.type = "image/jpeg"
                    // The name is the text after the last slash, with .jpeg added unless it
                    // already ends in jpeg or jpg: a url ending /img/pic.png suggests
                    // pic.png.jpeg, and one ending /img/photo. suggests photo.jpeg. A slash only
                    // at index 0 is kept.
                    var filename = url
                    val i = filename.lastIndexOf('/')
                    if (i > 0) {
                        filename = filename.substring(i + 1)
                    }

                    if (!filename.endsWith("jpeg") && !filename.endsWith("jpg")) {
                        filename = if (filename.lastOrNull() != '.') filename + ".jpeg" else filename + "jpeg"
                    }

                    intent.putExtra(Intent.EXTRA_TITLE, filename)
                    // The picker's result goes to the callback registered in onViewCreated, which
                    // writes sharedBitmap to the chosen document.
                    saveLauncher?.launch(intent)
                }
            } else {

                if (sharedBitmap != null) {

                    val intent = Intent()
                    intent.action = Intent.ACTION_SEND

                    // FileProvider accepts the file only if this authority matches a provider
                    // declared for the app, with a path that covers the temp file.
                    val uri: Uri = FileProvider.getUriForFile(requireContext(), "pl.mkonferencja.mowievents.provider", file!!)

                    intent.putExtra(Intent.EXTRA_STREAM, uri)
                    val mime = MimeTypeMap.getSingleton()
                    intent.setDataAndType(uri, mime.getMimeTypeFromExtension("jpeg"))

                    // Uses the context passed in, not the fragment's own; if that context is null,
                    // no chooser opens.
                    context?.startActivity(Intent.createChooser(intent, context.getString(R.string.share)))
                }
            }
        }
    }
}
