/*
 * Shows the conference contacts. onViewCreated wires an adapter whose photo tap opens a gallery
 * screen and whose action callback dials or emails. It then shows locally stored rows at once and
 * starts a server sync. loadDataFromDb reads the Contact table on the IO dispatcher, stores the
 * list in contacts, and then updates the empty text and the adapter. A successful sync that
 * returns a non-null result calls loadData again. pendingTask holds the running sync and is
 * cleared on both success and error.
 */
package app.screens

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.adapters.ContactAdapter
import app.base.BaseFragment
import app.conference.ApiClient
import app.model.Contact
import app.network.auth.ResultCallback
import app.network.auth.UserApi
import app.ui.binding.EmptyRecyclerListBinding
import app.ui.util.addLinearSpaceDecoration
import app.utils.AppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.GalleryDetailActivity

class ContactFragment : BaseFragment<EmptyRecyclerListBinding>() {

    /**
     * Null until the first database read; each read replaces it with a new list.
     */
    var contacts: ArrayList<Contact>? = null
    var adapter: ContactAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_contact, container, false)
        content = EmptyRecyclerListBinding.bind(view)
        return content!!.rootView
    }

    fun refreshContacts() {
        // The spinner change is posted to the layout's queue rather than set here, while both
        // callbacks below turn it off directly.
        content?.refreshLayout?.post {
            content?.refreshLayout?.isRefreshing = true
        }
        pendingTask = appSettings.syncContacts(UserApi.getGroupsArray(), object : ResultCallback<JSONObject?> {
            override fun onSuccess(result: JSONObject?) {
                pendingTask = null
                content?.refreshLayout?.isRefreshing = false
                // A null result or a detached fragment skips the reload and keeps the current
                // list.
                if (activity != null && result != null) loadData()
            }

            override fun onError(error: ApiClient.ApiResponse) {
                pendingTask = null
                content?.refreshLayout?.isRefreshing = false
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        content?.emptyView?.textView?.setText(R.string.empty_contact)
        content?.emptyView?.textView?.visibility = View.GONE
        content?.recyclerView?.addLinearSpaceDecoration()
        val app = MKApp.instance!!
        val accent = app.appConfig?.accentColor ?: ContextCompat.getColor(app, R.color.accent2)
        // contacts is usually still null at this point; rows reach the adapter later through
        // adapter.contacts in loadDataFromDb.
        adapter = ContactAdapter(accent, contacts, { picture, photo ->
            val activity = requireActivity()
            // The tapped picture view becomes the shared element named "gallery" for the
            // transition into GalleryDetailActivity.
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, picture, "gallery")
            val bundle = options.toBundle()
            val parent = this@ContactFragment.activity
            if (parent != null) {
                val intent = Intent(parent, GalleryDetailActivity::class.java)
                intent.putExtra("photo", photo)
                startActivity(intent, bundle)
                parent.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
            }
        }, { contact, type ->
            when (type) {
                // Type 0 dials and type 1 emails; any other type does nothing.
                0 -> AppUtils.callPhone(this@ContactFragment, contact.phone)
                1 -> AppUtils.sendEmail(this@ContactFragment, contact.email, "")
            }
        }
        )
        content?.recyclerView?.adapter = adapter

        val primaryColor = app.appConfig?.accentColor ?: ContextCompat.getColor(app, R.color.accent2)
        content?.refreshLayout?.setColorSchemeColors(*intArrayOf(primaryColor))
        content?.refreshLayout?.setOnRefreshListener { refreshContacts() }

        // Stored rows are shown before the sync so the list is filled while it runs.
        loadData()
        refreshContacts()
    }

    override fun loadDataFromDb() = lifecycleScope.launch {
        withContext(Dispatchers.IO) {
            val db = MKApp.instance!!.database.readableDatabase
            // Rows arrive sorted by position, and the getInt/getString indexes below must follow
            // this SELECT column order.
            val cursor = db.rawQuery("SELECT id, position, descriptionText, email, name, phone, photo, type, additionalDescription, groupIds FROM Contact ORDER BY position", null)
            // On an empty table isAfterLast is already true, so the loop adds nothing and the list
            // stays empty.
            cursor.moveToFirst()
            val contacts = ArrayList<Contact>()
            while (!cursor.isAfterLast) {
                val contact = Contact()
                contact.id = cursor.getInt(0)
                contact.position = cursor.getInt(1)
                contact.description = cursor.getString(2)
                contact.email = cursor.getString(3)
                contact.name = cursor.getString(4)
                contact.phone = cursor.getString(5)
                contact.photo = cursor.getString(6)
                contact.type = cursor.getInt(7)
                contact.additionalDescription = cursor.getString(8)
                contact.groupIds = cursor.getString(9)
                contacts.add(contact)
                cursor.moveToNext()
            }
            cursor.close()
            this@ContactFragment.contacts = contacts
        }

        // This runs only after the IO block has assigned contacts, and it is skipped once the
        // fragment is detached.
        if (activity != null) {
            // Only an empty list shows the empty text; a null contacts falls to the else branch
            // and hides it.
            if (contacts?.size == 0) {
                content?.emptyView?.textView?.visibility = View.VISIBLE
            } else {
                content?.emptyView?.textView?.visibility = View.GONE
            }
            adapter?.let {
                it.setShowGroups(UserApi.canPush())
                it.contacts = contacts
                it.notifyDataSetChanged()
            }
        }
    }

    companion object
}
