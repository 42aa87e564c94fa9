/*
 * Builds a payment summary from the ticket JSON passed in the intent. It lists the ticket and
 * accompanying-person prices and, when workshops may be bought, adds a list of agenda items loaded
 * from the local database. onCreate reads the extras, shows progress and starts an agenda sync for
 * the user's groups with PaymentAgendaCallback. populate in the companion rebuilds the list and
 * fills totalPrice, workshopCount, views and agendaItems on the activity, and updateSummary and
 * updateOverlaps then read that state. populate only adds to the counters, so onPaymentRequestDone
 * zeroes them before calling it again.
 */
package pl.elnobex.mkonferencja.activities

import android.graphics.Color
import android.os.Bundle
import android.util.SparseBooleanArray
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import app.base.BaseActivity
import app.ui.callbacks.AgendaReloadCallback as PaymentAgendaCallback
import app.ui.callbacks.PaymentSubmitAction
import app.ui.callbacks.WorkshopCheckListener
import app.conference.ConferenceSync
import app.conference.DateFormats
import app.network.auth.UserApi
import app.model.AgendaItem
import app.utils.AppUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import app.ui.binding.ButtonPanelBinding
import pl.elnobex.mkonferencja.MKApp
import app.conference.accentColor
import java.util.Date

class PaymentActivity: BaseActivity() {
    /**
     * Comes from the "canBuyWorkshops" extra; when false, populate shows only the ticket rows and
     * skips the workshop list.
     */
    var canBuyWorkshops = false

    /**
     * Counts the registered workshops found by populate; updateSummary uses it as the key into the
     * ticket's "workshop" price object.
     */
    var workshopCount = 0
    /**
     * Holds the ticket and accompanying-person prices in PLN only; the workshop price is looked up
     * separately in updateSummary.
     */
    var totalPrice = 0

    /**
     * Stays null when the "ticket" extra has no text, and populate then leaves the pay button and
     * summary hidden.
     */
    var ticketJson: JSONObject? = null

    /**
     * Filled by populate; updateOverlaps dereferences it with !!, so it must not run before
     * populate has built the workshop list.
     */
    var agendaItems: ArrayList<AgendaItem>? = null

    /**
     * Set first in onCreate; every other member that touches the layout reads it.
     */
    lateinit var binding: ButtonPanelBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ButtonPanelBinding.inflate(layoutInflater)
        setContentView(binding.root)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // The summary and pay button stay hidden until populate finds a ticket to show.
        binding.textViewSummary.visibility = View.GONE
        binding.buttonPay.visibility = View.GONE
        AppUtils.tintButton(binding.buttonPay, accentColor())
        // Payment starts only through the alert's positive button, which runs PaymentSubmitAction.
        binding.buttonPay.setOnClickListener {
            AppUtils.showAlert(this,
                message = getString(R.string.alert_payment_next),
                negativeText = getString(R.string.cancel),
                positiveText = getString(R.string.confirm_payment),
                onPositive = PaymentSubmitAction(this))
        }

        canBuyWorkshops = intent.getBooleanExtra("canBuyWorkshops", false)
        val ticket = intent.getStringExtra("ticket")
        if (AppUtils.hasText(ticket)) {
            // JSONObject throws JSONException on malformed text, and it is not caught here.
            ticketJson = JSONObject(ticket!!)
        }

        showProgressById(R.string.loading)
        ConferenceSync(this).syncAgenda(UserApi.getGroupsArray(), PaymentAgendaCallback(this))
    }

    /**
     * Plays the slide-out animation on every finish, including the one from the home button.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_from_left_to_center, R.anim.slide_from_center_to_right)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    companion object {
        const val START_CODE = 0

        /** After a payment request: the choice is cleared and the list rebuilt from the agenda. */
        @JvmStatic
        fun onPaymentRequestDone(activity: PaymentActivity) {
            // populate adds each price and registration to these fields, so they are reset first;
            // without the reset the ticket price would be counted twice.
            activity.checkedItems.clear()
            activity.totalPrice = 0
            activity.workshopCount = 0
            populate(activity)
        }

        @JvmStatic
        fun populate(activity: PaymentActivity) {
            // Removes every earlier row, so each call draws the list from scratch.
            activity.binding.linearPayment.removeAllViews()

            if (activity.ticketJson != null) {
                activity.binding.buttonPay.visibility = View.VISIBLE
                val json = activity.ticketJson!!
                // optJSONObject gives null for a missing key, so an absent ticket or companion
                // simply adds no row, and a missing "price" counts as 0.
                json.optJSONObject("ticket")?.let { ticket ->
                    val price = ticket.optInt("price")
                    activity.totalPrice += price
                    activity.addDataRow(activity.binding.linearPayment, ticket.optString("name"), "$price PLN")
                }
                json.optJSONObject("accompanyingPerson")?.let { accompanyingPerson ->
                    val price = accompanyingPerson.optInt("price")
                    activity.totalPrice += price
                    activity.addDataRow(activity.binding.linearPayment, accompanyingPerson.optString("name"), "$price PLN")
                }

                if (activity.canBuyWorkshops) {
                    activity.binding.linearPayment.apply {
                        addView(View.inflate(activity, R.layout.view_divider, null))
                        addView(View.inflate(activity, R.layout.item_reg_static, null).apply {
                            findViewById<TextView>(R.id.textViewRegStatic).apply {
                                text = "Wybierz do 3 warsztatów płatnych (cena według przyznanego rodzaju biletu).\n" +
                                        "UWAGA: warsztaty platynowych i złotych sponsorów P1.A, P1.B, P1.C, P1.D są " +
                                        "bezpłatne (poza formularzem), a zapisów można będzie dokonywać bezpośrednio u sponsorów."
                            }
                        })

                        // Clears the list so that updateOverlaps compares only the rows built in
                        // this pass.
                        activity.views.clear()
                        activity.agendaItems = MKApp.instance!!.database.loadAgendaItemsWithRoom()
                        var prevDate: Date? = null
                        // Each agenda item gets its own vertical wrapper, holding an optional date
                        // header and the item row.
                        for (itemPosition in 0 until activity.agendaItems!!.size) {
                            val agendaItem = activity.agendaItems!![itemPosition]
                            val layout = LinearLayout(activity).apply {
                                layoutParams = LinearLayout.LayoutParams(-1, -2)
                                orientation = LinearLayout.VERTICAL
                            }

                            // A date header starts every new day
                            if (prevDate == null || !AppUtils.isSameDay(prevDate, agendaItem.startDate)) {
                                val dateView = View.inflate(activity, R.layout.text_date2, null) as TextView
                                dateView.text = DateFormats.formatTimestampWithZone(activity.getTimeZone(),
                                    (agendaItem.startDate.time / 1000).toInt(), DateFormats.dayMonthFormat, false)
                                layout.addView(dateView)
                            }
                            prevDate = agendaItem.startDate

                            val child = View.inflate(activity, R.layout.item_agenda_child, null) as LinearLayout
                            activity.views.add(child)
                            // The tag carries the AgendaItem itself; updateOverlaps reads it back
                            // and compares it by identity.
                            child.tag = agendaItem
                            val checkBox: CheckBox = child.findViewById(R.id.chbFavorite)
                            // The checkbox only shows state; clicks are handled by the listener on
                            // the whole row.
                            checkBox.isClickable = false
                            val textViewAgendaHour: TextView = child.findViewById(R.id.textViewAgendaHour)
                            val textViewAgendaDate: TextView = child.findViewById(R.id.textViewAgendaDate)
                            textViewAgendaDate.setBackgroundColor(accentColor())
                            val textViewAgendaText: TextView = child.findViewById(R.id.textViewAgendaText)
                            val txtAgendaRoom: TextView = child.findViewById(R.id.txtAgendaRoom)
                            val textViewSeats: TextView = child.findViewById(R.id.textViewSeats)
                            val txtAgendaSpeakers: TextView = child.findViewById(R.id.txtAgendaSpeakers)
                            txtAgendaSpeakers.visibility = View.GONE
                            val imageButtonRegister: ImageButton = child.findViewById(R.id.imageButtonRegister)
                            imageButtonRegister.setColorFilter(accentColor())
                            imageButtonRegister.isClickable = false

                            // Stripping "#" first keeps a bare "#" from reaching Color.parseColor,
                            // which throws IllegalArgumentException on text it cannot parse.
                            if (AppUtils.hasText(agendaItem.categoryColor.replace("#", ""))) {
                                textViewAgendaDate.setBackgroundColor(Color.parseColor(agendaItem.categoryColor))
                            }

                            textViewAgendaText.text = AppUtils.stripHtml(agendaItem.title)
                            textViewAgendaHour.text = DateFormats.formatTimestampWithZone(activity.getTimeZone(),
                                (agendaItem.startDate.time / 1000).toInt(), DateFormats.timeFormat, false)

                            if (agendaItem.endDate != null) {
                                // Duration in whole minutes: 09:00 to 10:30 is 5,400,000 ms,
                                // /1000/60 = 90, shown through the "% d" format with a leading
                                // space as " 90min.".
                                val diff: Int = ((agendaItem.endDate!!.time - agendaItem.startDate.time) / 1000 / 60).toInt()
                                textViewAgendaDate.text = String.format("% dmin.", diff)
                                // INVISIBLE rather than GONE keeps the label's space, so
                                // zero-length rows stay aligned with the others.
                                if (diff == 0) textViewAgendaDate.visibility = View.INVISIBLE
                            }

                            if (agendaItem.room != null) txtAgendaRoom.text = agendaItem.room!!.name
                            // Free seats are the limit minus the used count; a limit of 30 with 30
                            // used gives 0, and the row is then left without a checkbox or click
                            // listener.
                            val available = agendaItem.amountLimit - agendaItem.usedCounter
                            textViewSeats.text = String.format("%s %d", activity.getString(R.string.available), available)
                            textViewSeats.visibility = View.VISIBLE

                            val id = agendaItem.id
                            var myAgendaItems: JSONArray? = null
                            try {
                                // The registered ids are read from the config store for each item;
                                // a parse failure is logged and leaves myAgendaItems null, so the
                                // item counts as not registered.
                                myAgendaItems = JSONArray(activity.getAppConfig()?.configStore?.getString("myAgendaItems", ""))
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                            var registered = false
                            if (myAgendaItems != null) {
                                for (j in 0 until myAgendaItems.length()) {
                                    // Entries are compared as ints, and optInt turns a non-numeric
                                    // entry into 0.
                                    if (myAgendaItems.optInt(j) == id) {
                                        registered = true
                                        break
                                    }
                                }
                            }

                            if (registered) {
                                agendaItem.inMyAgenda = true
                                imageButtonRegister.setImageResource(R.drawable.ic_registered)
                                imageButtonRegister.visibility = View.VISIBLE
                                checkBox.visibility = View.GONE
                                textViewSeats.setText(R.string.signed_in)
                                // Each registered workshop raises the count and refreshes the
                                // summary at once, so the workshop price follows the number found
                                // so far.
                                activity.workshopCount++
                                activity.updateSummary()
                            } else {
                                imageButtonRegister.visibility = View.GONE
                                checkBox.visibility = View.VISIBLE
                                // A full workshop cannot be ticked: its checkbox is hidden and any
                                // row listener is removed.
                                if (available <= 0) {
                                    checkBox.visibility = View.GONE
                                    child.setOnClickListener(null)
                                } else {
                                    // Rows with free seats get a WorkshopCheckListener built from
                                    // the row's checkbox and agenda item.
                                    child.setOnClickListener(WorkshopCheckListener(activity, checkBox, agendaItem))
                                }
                            }
                            layout.addView(child)

                            addView(layout)
                        }
                        // Runs after all rows exist, because it checks each registered item
                        // against every row in views.
                        activity.updateOverlaps()
                    }
                }

                activity.binding.textViewSummary.visibility = View.VISIBLE
                activity.updateSummary()
            }
        }
    }

    /**
     * Inflates a title/description row, strips HTML from both texts, appends it to the given
     * layout and returns it; a null layout throws at the !!.
     */
    fun addDataRow(layout: LinearLayout?, title: String, desc: String): View {
        return View.inflate(this, R.layout.item_reg_user_data, null).apply {
            findViewById<TextView>(R.id.textViewRegUserDataTitle).text = AppUtils.stripHtml(title)
            findViewById<TextView>(R.id.textViewRegUserDataDesc).text = AppUtils.stripHtml(desc)
            layout!!.addView(this)
        }
    }

    fun updateSummary() {
        // The price is looked up under the count written as text: with workshopCount 2 the key is
        // "2", and a missing "workshop" object or key gives 0. For a 500 ticket, a 200 companion
        // and "workshop":{"2":300}, the summary shows 1000 PLN.
        val workshopPrice: Int = ticketJson?.optJSONObject("workshop")?.optInt("" + workshopCount) ?: 0
        val price = totalPrice + workshopPrice
        binding.textViewSummary.text = getString(R.string.summary_price, "$price PLN")
    }

    // Dims items that start at the same time as an already registered workshop
    fun updateOverlaps() {
        // Every row is first restored to full opacity and made clickable, so rows that no longer
        // clash do not stay dimmed.
        views
            .onEach {
                it.alpha = 1f
                it.isClickable = true
            }
        agendaItems!!.forEach { agendaItem ->
            if (agendaItem.inMyAgenda) {
                views
                    .filterNot { it.tag === agendaItem }
                    .onEach { v ->
                        val agendaItemView = v.tag as AgendaItem
                        if (AppUtils.isSameDay(agendaItemView.startDate, agendaItem.startDate))
                            // Only an exact match of start milliseconds on the same day dims a
                            // row: a registered 10:00 item dims another 10:00 item, but one at
                            // 10:30 stays active.
                            if (agendaItem.startDate.time == agendaItemView.startDate.time) {
                                v.alpha = .5f
                                v.isClickable = false
                            }
                    }
            }
        }
    }

    /**
     * Keyed by int; inside this class it is only read through the two getters below and cleared in
     * onPaymentRequestDone.
     */
    val checkedItems = SparseBooleanArray()

    /** The workshops ticked for payment, by id; the same set as [checkedItems]. */
    val selectedWorkshops: SparseBooleanArray
        get() = checkedItems

    /**
     * Another name for the same checkedItems object, so any change through either name shows in
     * both.
     */
    val selectedItems: SparseBooleanArray
        get() = checkedItems

    /** The workshops counted for the price, registered and ticked; the same as [workshopCount]. */
    var selectedCount: Int
        get() = workshopCount
        set(value) {
            workshopCount = value
        }

    /** The ticket and companion prices; the same as [totalPrice]. */
    var selectedTotal: Int
        get() = totalPrice
        set(value) {
            totalPrice = value
        }

    /** Recomputes the price for the workshops now counted. */
    fun updateTotal() = updateSummary()

    /** Dims again the rows that clash with a registered workshop. */
    fun refreshSummary() = updateOverlaps()

    /**
     * Holds the workshop rows from the last populate pass, each tagged with its AgendaItem;
     * updateOverlaps walks this list.
     */
    val views = ArrayList<View>()
}
