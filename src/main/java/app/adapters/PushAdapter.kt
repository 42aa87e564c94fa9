/*
 * Shows Notification2 rows in item_push, keeping a ViewHolder in each row's tag. Null lists and
 * null entries are accepted: the count is 0, the id is 0, and a null entry binds with an empty
 * title and message and the date for timestamp 0. canPush is set by the owner and read on every
 * bind, so it applies to rows bound after the change.
 */
package app.adapters

import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import app.conference.DateFormats
import app.model.Notification2
import app.network.auth.UserApi
import app.utils.AppUtils
import pl.elnobex.mkonferencja.MKApp
import pl.mkonferencja.mowievents.R

/**
 * Rows of the notifications list: title, publication date and message. Users who can send
 * notifications also see the groups each one went to.
 */
class PushAdapter(var items: MutableList<Notification2?>?) : BaseAdapter() {

    var canPush = false

    class ViewHolder(view: View) {
        val titleView: TextView = view.findViewById(R.id.textViewTitle)
        val dateView: TextView = view.findViewById(R.id.textViewDate)
        val messageView: TextView = view.findViewById(R.id.textViewMessage)
        val groupView: TextView = view.findViewById(R.id.textViewGroupName)
    }

    override fun getCount(): Int = items?.size ?: 0

    override fun getItem(position: Int): Any? = items?.getOrNull(position)

    override fun getItemId(position: Int): Long = (items?.getOrNull(position)?.id ?: 0).toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(parent.context).inflate(R.layout.item_push, parent, false).also {
            val holder = ViewHolder(it)
            // Set once, at inflate time, so links in the message can be tapped; recycled rows keep
            // it.
            holder.messageView.movementMethod = LinkMovementMethod.getInstance()
            it.tag = holder
        }
        val holder = view.tag as ViewHolder
        val item = items?.getOrNull(position)

        holder.titleView.text = AppUtils.fromHtml(item?.title)
        // The title line is hidden when the title has no text.
        holder.titleView.visibility = if (AppUtils.hasText(item?.title)) View.VISIBLE else View.GONE
        // A missing entry or publishAt is formatted as timestamp 0.
        holder.dateView.text = DateFormats.formatTimestampWithZone(MKApp.instance!!.appConfig?.timezone, item?.publishAt ?: 0, DateFormats.dateTimeFormat, false)
        holder.messageView.text = AppUtils.fromHtml(item?.message)

        // Group names appear only when this user can push and the notification has group ids;
        // UserApi.getGroupNames builds the text from them.
        if (canPush && AppUtils.hasText(item?.groupIds)) {
            holder.groupView.visibility = View.VISIBLE
            holder.groupView.text = UserApi.getGroupNames(item?.groupIds)
        } else {
            holder.groupView.visibility = View.GONE
        }
        return view
    }
}
