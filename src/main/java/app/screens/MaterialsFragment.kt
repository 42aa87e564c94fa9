/*
 * Lists downloadable conference materials from the local SQLite `Material` table in a
 * `FileListAdapter`, and refreshes that table from the server on pull-to-refresh. `onViewCreated`
 * builds the adapter around the shared `materials` list. `loadDataFromDb` then replaces the list
 * on the IO dispatcher and hands the new list to the adapter on the main thread. Tapping or
 * sharing a material opens its local file through a `FileProvider` URI. A file that is not on disk
 * yet is first downloaded behind a progress dialog that can be cancelled. Materials flagged
 * `onlyLogged == 1` are blocked until the user is logged in.
 */
package app.screens

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapters.FileListAdapter
import app.base.BaseFragment
import app.base.HorizontalProgressDialog
import app.conference.ApiClient
import app.conference.ConferenceSync
import app.conference.MaterialDownloader as FilesDownloadManager
import app.model.Material
import app.network.auth.ResultCallback
import app.network.auth.UserApi
import app.ui.binding.EmptyTextBinding
import app.ui.binding.ListRefreshBinding
import app.utils.AppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import pl.elnobex.mkonferencja.MKApp
import pl.mkonferencja.mowievents.R

class MaterialsFragment : BaseFragment<ListRefreshBinding>(), FileListAdapter.FileActionListener {

    var materials: ArrayList<Material>? = null
    private var adapter: FileListAdapter? = null
    private var hasLoaded = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_materials, container, false)
        // Each required child view is checked before the binding is built, so a layout without it
        // fails here with the view's resource name.
        if (root.findViewById<TextView>(R.id.empty) == null) throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.empty))
        if (root.findViewById<ListView>(R.id.listViewMaterials) == null) throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.listViewMaterials))
        if (root.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutMaterials) == null) throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.swipeRefreshLayoutMaterials))
        // The same empty-state `TextView` fills both slots of `EmptyTextBinding`.
        content = ListRefreshBinding(root as FrameLayout, EmptyTextBinding(root.findViewById(R.id.empty), root.findViewById(R.id.empty)), root.findViewById(R.id.listViewMaterials), root.findViewById(R.id.swipeRefreshLayoutMaterials))
        return content?.frameRoot
    }

    override fun loadDataFromDb(): Job {
        return lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                val db = MKApp.instance!!.database.readableDatabase
                // Only materials shown in the general list that have a non-empty `url` are read,
                // ordered by `position`.
                val cursor = db.rawQuery("SELECT id, name, url, onlyLogged, size FROM Material WHERE showInGeneral = 1 AND (url IS NOT NULL AND url != '') ORDER BY position", null)
                // On an empty result the cursor is already after the last row, so the loop is
                // skipped and `materials` becomes an empty list.
                cursor.moveToFirst()
                val list = ArrayList<Material>()
                while (!cursor.isAfterLast) {
                    val m = Material()
                    m.id = cursor.getInt(0)
                    m.name = cursor.getString(1)
                    m.url = cursor.getString(2)
                    m.onlyLogged = cursor.getInt(3)
                    m.size = cursor.getString(4)
                    list.add(m)
                    cursor.moveToNext()
                }
                cursor.close()
                materials = list
            }
            // The IO block has finished, so the code runs on the lifecycle scope's thread again.
            // The fragment may have been detached during the query, which is why `activity` is
            // checked.
            if (activity != null) {
                try {
                    if (materials?.size == 0) {
                        content?.toolbarInclude?.textView?.visibility = View.VISIBLE
                    } else {
                        content?.toolbarInclude?.textView?.visibility = View.GONE
                    }
                    // The adapter still holds the previous list, so the freshly built one must be
                    // assigned before notifying.
                    adapter?.items = materials
                    adapter?.notifyDataSetChanged()
                } catch (e: Exception) {
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        content?.toolbarInclude?.textView?.setText(R.string.empty_materials)
        // A list that is already set means data exists from an earlier view. In that case loading
        // is skipped and pull-to-refresh is disabled.
        if (materials == null) {
            materials = ArrayList()
        } else {
            hasLoaded = true
        }
        adapter = FileListAdapter(materials, this, context)
        content?.listView?.adapter = adapter
        content?.listView?.onItemClickListener = AdapterView.OnItemClickListener { _: AdapterView<*>?, _: View?, position: Int, _: Long ->
            val mat = materials?.getOrNull(position)
            if (mat != null) downloadAndOpen(mat)
        }
        content?.refreshLayout?.setColorSchemeColors(userSettings?.accentColor ?: Color.BLACK)
        content?.refreshLayout?.setOnRefreshListener { refreshFromServer() }
        if (!hasLoaded) {
            loadData()
            refreshFromServer()
        } else {
            content?.refreshLayout?.isEnabled = false
        }
    }

    override fun onShareClick(material: Material) {
        val userApi = UserApi(context)
        // A login-only material cannot be shared by a guest.
        if (material.onlyLogged == 1 && !userApi.isLoggedIn()) {
            AppUtils.showAlert(this, getString(R.string.alert_material_logged))
            return
        }
        // With no local copy there is nothing to attach yet, so the material is downloaded instead
        // of shared.
        val file = FilesDownloadManager.getFile(context, material, "")
        if (!file.exists()) {
            downloadAndOpen(material)
            return
        }
        val share = Intent(Intent.ACTION_SEND)
        // The authority string must match the app's declared `FileProvider`, otherwise
        // `getUriForFile` throws.
        val uri = FileProvider.getUriForFile(requireContext(), "pl.mkonferencja.mowievents.provider", file)
        share.putExtra(Intent.EXTRA_STREAM, uri)
        val mime = MimeTypeMap.getSingleton()
        // The MIME type comes from the URL's extension, for example `.../agenda.pdf` gives `pdf`
        // and then `application/pdf`. An unknown extension yields a null type.
        val ext = MimeTypeMap.getFileExtensionFromUrl(material.url)
        share.setDataAndType(uri, mime.getMimeTypeFromExtension(ext))
        startActivity(Intent.createChooser(share, getString(R.string.share)))
    }

    override fun onItemAction(material: Material, view: View?) {
        downloadAndOpen(material)
    }

    fun downloadAndOpen(material: Material) {
        val userApi = UserApi(context)
        if (material.onlyLogged == 1 && !userApi.isLoggedIn()) {
            AppUtils.showAlert(this, getString(R.string.alert_material_logged))
            return
        }
        val file = FilesDownloadManager.getFile(context, material, "")
        if (file.exists()) {
            MKApp.instance!!.logManager.addEvent(15, 3, 2, material.id)
            val open = Intent(Intent.ACTION_VIEW)
            val mime = MimeTypeMap.getSingleton()
            val ext = MimeTypeMap.getFileExtensionFromUrl(material.url)
            val f = FilesDownloadManager.getFile(context, material, "")
            val uri = FileProvider.getUriForFile(requireActivity(), "pl.mkonferencja.mowievents.provider", f!!)
            // This grants the viewer app read access to the content URI. Without it, the viewer
            // could not open the file.
            open.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            open.setDataAndType(uri, mime.getMimeTypeFromExtension(ext))
            try {
                startActivity(open, null)
            } catch (ex: ActivityNotFoundException) {
                activity?.let { AppUtils.showToast(it, getString(R.string.no_file_handler)) }
            }
            return
        }
        // The downloader takes a list, so the single material is wrapped in one.
        val toDownload = ArrayList<Material>()
        toDownload.add(material)
        val downloader = FilesDownloadManager(context)
        val progress = HorizontalProgressDialog.newInstance(
                material.name,
                getString(R.string.cancel),
                CancelListener(downloader)
        )
        // Back press cannot close the dialog, so only its cancel button, through `CancelListener`,
        // stops the download.
        progress.setCancelable(false)
        try {
            // A failure to show the dialog is swallowed and the download still runs.
            progress.show(childFragmentManager, "ProgressDialog")
        } catch (e: Exception) {
        }
        downloader.startDownload(object : FilesDownloadManager.DownloadListener {
            override fun onProgress(percent: Int, fileName: String?) {
                progress.progressBar?.progress = percent
                progress.setLoadingText(fileName ?: "")
            }

            // After the download the file is not opened automatically. The adapter is only told to
            // redraw.
            override fun onFinished(anyWarning: Boolean) {
                try {
                    progress.dismiss()
                } catch (e: Exception) {
                }
                adapter?.notifyDataSetChanged()
            }
        }, toDownload)
    }

    fun refreshFromServer() {
        // Posting delays the spinner until the layout has been processed.
        content?.refreshLayout?.post { content?.refreshLayout?.isRefreshing = true }
        // `pendingTask` holds the running sync and is cleared in both callbacks.
        pendingTask = ConferenceSync(requireActivity()).syncMaterials(UserApi.getGroupsArray(), object : ResultCallback<JSONObject?> {
            override fun onSuccess(result: JSONObject?) {
                pendingTask = null
                if (activity != null) {
                    // A null result skips the reload, but the spinner is still stopped.
                    if (result != null) {
                        loadData()
                    }
                    content?.refreshLayout?.isRefreshing = false
                }
            }

            override fun onError(error: ApiClient.ApiResponse) {
                pendingTask = null
                if (activity != null) {
                    content?.refreshLayout?.isRefreshing = false
                    // On failure the empty text depends on whatever list is currently loaded.
                    if (materials?.size == 0) {
                        content?.toolbarInclude?.textView?.visibility = View.VISIBLE
                    } else {
                        content?.toolbarInclude?.textView?.visibility = View.GONE
                    }
                }
            }
        })
    }

    private class CancelListener(private val downloader: FilesDownloadManager) : HorizontalProgressDialog.OnConfirmListener {
        override fun onConfirm() {
            // Passing `true` allows the running download task to be interrupted.
            downloader.downloadTask.cancel(true)
        }
    }

    companion object {}
}
