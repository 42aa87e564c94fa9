/*
 * Renders navigation drawer entries from the public items list, which the adapter never fills
 * itself; getItemCount and binding read it directly. Each row resolves its icon by drawable name
 * and shows a lock badge for locked items when nobody is logged in. Colours come from the app
 * configuration, with colour resources as fallbacks, using a selected or a normal palette. Row
 * taps pass the MenuItem at the tapped position, or null, to the onItemClick lambda.
 * MenuDiffCallback compares two menu snapshots for DiffUtil.
 */
package app.adapters

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.network.auth.UserApi
import app.model.MenuItem2 as MenuItem
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp

class MenuAdapter(private val onItemClick: (item: MenuItem?) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val items: MutableList<MenuItem> = ArrayList()
    /**
     * Created once with the application context. MKApp.instance must exist when the adapter is
     * built.
     */
    val prefs = UserApi(MKApp.instance!!.applicationContext)

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_menu, parent, false)
        return MenuViewHolder(view)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(baseHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = baseHolder as MenuViewHolder
        // getOrNull yields null for a position past the end. Every use below is null-safe, and
        // such an item counts as neither locked nor selected.
        val menuItem = items.getOrNull(position)

        holder.titleView.setText(menuItem?.title)
        // getIdentifier looks the icon up by its name string among drawables. An unknown name
        // yields 0, for which setImageResource shows no image.
        holder.iconView.setImageResource(
            holder.container.resources.getIdentifier(
                menuItem?.icon, "drawable", holder.container.context.packageName
            )
        )

        // The lock shows only for a locked item while no one is logged in. Every other case hides
        // it, which also clears state left over from a recycled row.
        if (menuItem != null && menuItem.locked) {
            if (prefs.isLoggedIn()) {
                holder.securedIcon.visibility = View.GONE
            } else {
                holder.securedIcon.visibility = View.VISIBLE
            }
        } else {
            holder.securedIcon.visibility = View.GONE
        }

        // Each colour prefers the appConfig value and falls back to the bundled resource when the
        // config or that field is null.
        holder.bottomLine.setBackgroundColor(
            MKApp.instance!!.appConfig?.drawerDividerColor ?: ContextCompat.getColor(
                MKApp.instance!!, R.color.drawer_divider
            )
        )

        // Selected rows get the highlighted text colour, background, bgLine colour and icon tint.
        // The else branch sets each of these too, so recycled rows lose an earlier highlight.
        if (menuItem != null && menuItem.selected) {
            holder.titleView.setTextColor(
                MKApp.instance!!.appConfig?.drawerTextSelectedColor ?: ContextCompat.getColor(
                    MKApp.instance!!, R.color.drawer_text_selected
                )
            )
            holder.container.setBackgroundColor(
                MKApp.instance!!.appConfig?.drawerItemSelectedColor ?: ContextCompat.getColor(
                    MKApp.instance!!, R.color.drawer_item_selected
                )
            )
            holder.bgLine.setBackgroundColor(
                MKApp.instance!!.appConfig?.drawerLineColor ?: ContextCompat.getColor(
                    MKApp.instance!!, R.color.drawer_line
                )
            )
            holder.iconView.colorFilter = PorterDuffColorFilter(
                MKApp.instance!!.appConfig?.drawerIconSelectedColor ?: ContextCompat.getColor(
                    MKApp.instance!!, R.color.drawer_icon_selected
                ), PorterDuff.Mode.SRC_ATOP
            )
        } else {
            holder.titleView.setTextColor(
                MKApp.instance!!.appConfig?.drawerTextColor ?: ContextCompat.getColor(
                    MKApp.instance!!, R.color.drawer_text
                )
            )
            holder.container.setBackgroundColor(
                MKApp.instance!!.appConfig?.drawerBgColor ?: ContextCompat.getColor(
                    MKApp.instance!!, R.color.drawer_background
                )
            )

            // Clearing the background leaves bgLine without colour on unselected rows, since only
            // the selected branch gives it one.
            holder.bgLine.background = null

            holder.iconView.colorFilter = PorterDuffColorFilter(
                MKApp.instance!!.appConfig?.drawerIconColor ?: ContextCompat.getColor(
                    MKApp.instance!!, R.color.drawer_icon
                ), PorterDuff.Mode.SRC_ATOP
            )
        }
    }

    inner class MenuViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val container: View = v
        val titleView = v.findViewById<TextView>(R.id.textViewMenuTitle)!!
        val iconView = v.findViewById<ImageView>(R.id.imageViewIcon)!!
        val securedIcon = v.findViewById<ImageView>(R.id.imageViewSecured)!!
        val bgLine = v.findViewById<FrameLayout>(R.id.frameBgLine)!!
        val bottomLine = v.findViewById<FrameLayout>(R.id.frameBottomLine)!!

        init {
            container.setOnClickListener {
                // Taps during removal or before layout have no position and are ignored.
                if (bindingAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                onItemClick(items.getOrNull(bindingAdapterPosition))
            }
        }
    }

    /**
     * areItemsTheSame treats two entries as the same when title, icon, type and option all match.
     * areContentsTheSame then compares title, icon and selected, so for matched entries only a
     * change in selected marks the row as changed. For example, moving the selection from one
     * entry to another reports two changed rows and no moves. Since title and icon appear in both
     * checks, any other difference makes the entries count as different items, not as changed
     * ones.
     */
    class MenuDiffCallback(
        private val oldList: List<MenuItem>,
        private val newList: List<MenuItem>
    ) : DiffUtil.Callback() {

        override fun getOldListSize(): Int {
            return oldList.size
        }

        override fun getNewListSize(): Int {
            return newList.size
        }

        override fun areItemsTheSame(
            oldItemPosition: Int, newItemPosition: Int
        ): Boolean {
            return (oldList[oldItemPosition].title == newList[newItemPosition].title
                    && oldList[oldItemPosition].icon == newList[newItemPosition].icon
                    && oldList[oldItemPosition].type == newList[newItemPosition].type
                    && oldList[oldItemPosition].option == newList[newItemPosition].option)
        }

        override fun areContentsTheSame(
            oldItemPosition: Int, newItemPosition: Int
        ): Boolean {
            return (oldList[oldItemPosition].title == newList[newItemPosition].title
                    && oldList[oldItemPosition].icon == newList[newItemPosition].icon
                    && oldList[oldItemPosition].selected == newList[newItemPosition].selected)
        }
    }
}
