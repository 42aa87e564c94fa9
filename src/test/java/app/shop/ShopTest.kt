/*
 * Exercises the activities module, the shop, the registration poll and the payment screen by
 * tapping real list rows and dialogs. It checks both the screens and the JSON that the server rule
 * holds for expo. Tests edit that JSON through expo, before or during a run, to set an order
 * limit, block the shop, add products or workshops, or close registration. names reads row labels
 * from the list's adapter, unwrapping a header adapter. tap uses those labels to find a row, click
 * it and open the activity it starts. product chains two taps, from the shop through a category to
 * a product.
 */
package app.shop

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.HeaderViewListAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.adapters.ActivitiesAdapter
import app.adapters.ProductAdapter
import app.news.MediaRun
import app.screens.ActivitiesFragment
import app.screens.ShopFragment
import app.testing.AppRun
import app.testing.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.elnobex.mkonferencja.activities.ActivitiesActivity
import pl.elnobex.mkonferencja.activities.ActivityDetailActivity
import pl.elnobex.mkonferencja.activities.MainActivity
import pl.elnobex.mkonferencja.activities.PaymentActivity
import pl.elnobex.mkonferencja.activities.ProductDetailActivity
import pl.elnobex.mkonferencja.fragments.PollFragment
import pl.mkonferencja.mowievents.R

/** Activities, the shop, event registration and the ticket payment against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ShopTest {
    @get:Rule val server = StandInServer()

    private val expo get() = server.server.conference("expo")

    /** The names of the list's rows, as its adapter shows them. */
    private fun names(list: ListView): List<String?> = when (val a = (list.adapter as? HeaderViewListAdapter)?.wrappedAdapter ?: list.adapter) {
        is ProductAdapter -> if (a.showCategories) a.categories.orEmpty().map { it?.name } else a.items.orEmpty().map { it?.name }
        is ActivitiesAdapter -> if (a.showCategories) a.categories.orEmpty().map { it.name } else a.activities.orEmpty().map { it.name }
        else -> emptyList()
    }

    /** Waits for [wanted] in the list and taps it; returns the activity the tap started. */
    private fun tap(from: AppCompatActivity, list: ListView, wanted: String): android.app.Activity {
        assertTrue(wanted, AppRun.idleUntil { wanted in names(list) })
        // ListView positions count header views before the adapter's rows, so the header count is
        // added. For example, with one header the name at index 2 is clicked at position 3.
        val position = names(list).indexOf(wanted) + list.headerViewsCount
        // The clicked view is built by the adapter for that position, so the row does not need to
        // be on screen.
        list.performItemClick(list.adapter.getView(position, null, list), position, 0)
        // next returns null when nothing starts before its timeout, and the !! turns that into a
        // failure.
        return AppRun.next(from)!!
    }

    /**
     * Only these two fragment types expose a list through content. The !! fails while content is
     * null, and any other fragment fails with its description.
     */
    private fun list(f: Fragment?) = when (f) {
        is ShopFragment -> f.content!!.list
        is ActivitiesFragment -> f.content!!.list
        else -> throw AssertionError("no list in $f")
    }

    private fun product(main: MainActivity, category: String, product: String): ProductDetailActivity {
        // The cast fails unless module 22 is shown as a ShopFragment. A category tap opens an
        // ActivitiesActivity that hosts its own ShopFragment listing that category's products.
        val shop = MediaRun.module(main, 22) as ShopFragment
        val byCategory = tap(main, list(shop), category) as ActivitiesActivity
        val products = list(byCategory.supportFragmentManager.fragments.first { it is ShopFragment })
        return tap(byCategory, products, product) as ProductDetailActivity
    }

    private fun pick(item: String) {
        // Elvis binds tighter than the comparison, so a missing or hidden alert counts as zero
        // items and the wait goes on.
        assertTrue(AppRun.idleUntil { MediaRun.alert()?.takeIf { it.isShowing }?.listView?.adapter?.count ?: 0 > 0 })
        val items = MediaRun.alert()!!.listView
        // Items are matched by their toString, and first throws if none equals item. The click
        // passes a null view.
        items.performItemClick(null, (0 until items.adapter.count).first { items.adapter.getItem(it).toString() == item }, 0)
        // Runs the main-thread work posted by the selection before the caller continues.
        AppRun.pump()
    }

    @Test
    fun signUpForAnActivity() {
        val main = MediaRun.main("ola.nowak@example.com", "participant1")
        val activities = MediaRun.module(main, 21) as ActivitiesFragment
        // Old town walk is expected to be full: its button shows the activity-limit error and is
        // disabled.
        val full = tap(main, list(activities), "Old town walk") as ActivityDetailActivity
        assertEquals(main.getString(R.string.error_activity_limit), full.binding.buttonRegisterActivity.text.toString())
        assertFalse(full.binding.buttonRegisterActivity.isEnabled)

        val run = tap(main, list(activities), "Morning run") as ActivityDetailActivity
        assertTrue(run.binding.buttonRegisterActivity.isEnabled)
        run.binding.buttonRegisterActivity.performClick()
        // Registration goes through a confirmation dialog. The button changes to the chosen label
        // only once the reply has been handled, hence the wait.
        MediaRun.confirm()
        assertTrue(AppRun.idleUntil { run.binding.buttonRegisterActivity.text == run.getString(R.string.choosed) })
        assertFalse(run.binding.buttonRegisterActivity.isEnabled)
        // The server's record for the first activity must now list the registration in its
        // _registered array.
        assertTrue(expo.getAsJsonArray("activities")[0].asJsonObject.getAsJsonArray("_registered").toString().contains("101"))
    }

    @Test
    fun activitiesAndProductsWithoutCategoriesAreListed() {
        // With both category lists removed, the adapters list items directly, so the rows tapped
        // below are an activity name and a product name.
        expo.remove("activity_categories")
        expo.remove("product_categories")
        val main = MediaRun.main("ola.nowak@example.com", "participant1")
        assertTrue(tap(main, list(MediaRun.module(main, 21) as Fragment), "Morning run") is ActivityDetailActivity)
        assertTrue(tap(main, list(MediaRun.module(main, 22) as Fragment), "Event T-shirt") is ProductDetailActivity)
    }

    @Test
    fun buyAProductWithAShippingAddressUpToTheMaximum() {
        // A max_products_nb of 1 allows a single order, so the second product below is refused.
        expo.getAsJsonObject("config").addProperty("max_products_nb", 1)
        val products = expo.getAsJsonArray("products")
        // The mug is a deep copy of the first product with id 3, a new name and attributes set to
        // the string [], so the shirt's data stays untouched.
        products.add(products[0].deepCopy().asJsonObject.apply { addProperty("id", 3); addProperty("name", "Event mug"); addProperty("attributes", "[]") })
        val main = MediaRun.main("ola.nowak@example.com", "participant1")
        val shirt = product(main, "Merchandise", "Event T-shirt")
        assertEquals(shirt.getString(R.string.order_product), shirt.binding.buttonRegisterActivity.text.toString())
        shirt.binding.buttonRegisterActivity.performClick()
        AppRun.pump()
        // The attribute list appears after the order tap. M is picked and then confirmed, which
        // leads to the address form.
        pick("M")
        MediaRun.confirm()
        // the category ships, so the address is asked for
        assertTrue(AppRun.idleUntil { MediaRun.alert()?.findViewById<EditText>(R.id.editTextStreet) != null })
        val form = MediaRun.alert()!!
        form.findViewById<EditText>(R.id.editTextStreet)!!.setText("Main Street 1")
        form.findViewById<EditText>(R.id.editTextPostal)!!.setText("30-001")
        form.findViewById<EditText>(R.id.editTextCity)!!.setText("Krakow")
        form.findViewById<EditText>(R.id.editTextPhone)!!.setText("+48 600 000 000")
        MediaRun.confirm()
        assertTrue(MediaRun.shows(shirt, shirt.getString(R.string.alert_product_ordered)))
        assertEquals(shirt.getString(R.string.choosed), shirt.binding.buttonRegisterActivity.text.toString())
        // The first stored order carries the city typed in the form and the attribute picked from
        // the list.
        val order = expo.getAsJsonArray("product_orders")[0].asJsonObject
        assertEquals("Krakow", order.get("city").asString)
        assertEquals("M", order.get("attribute").asString)

        // The shirt screen is closed, and the mug is reached through a fresh category tap from the
        // main screen.
        shirt.finish()
        val mug = product(main, "Merchandise", "Event mug")
        mug.binding.buttonRegisterActivity.performClick()
        // One order is already placed and the limit is 1, so the mug is refused and the server
        // still holds exactly one order.
        assertTrue(MediaRun.shows(mug, mug.getString(R.string.error_products_limit)))
        assertEquals(1, expo.getAsJsonArray("product_orders").size())
    }

    @Test
    fun blockedShopTakesNoOrders() {
        // products_blocked is set before the app starts, so the product screen shows the blocked
        // message and disables its button.
        expo.getAsJsonObject("config").addProperty("products_blocked", true)
        val main = MediaRun.main("ola.nowak@example.com", "participant1")
        val shirt = product(main, "Merchandise", "Event T-shirt")
        assertEquals(shirt.getString(R.string.error_products_blocked), shirt.binding.buttonRegisterActivity.text.toString())
        assertFalse(shirt.binding.buttonRegisterActivity.isEnabled)
    }

    @Test
    fun bidUnderTheHighestBidIsRefused() {
        val main = MediaRun.main("ola.nowak@example.com", "participant1")
        val poster = product(main, "Charity auction", "Signed poster")
        // The poster is the second product, at index 1, in the server data. That is where the
        // outside bid is written and the new bid is read back.
        assertEquals(poster.getString(R.string.bid), poster.binding.buttonRegisterActivity.text.toString())
        // someone else bids meanwhile
        expo.getAsJsonArray("products")[1].asJsonObject.addProperty("auctionCurrentBid", 150)

        // Each bid taps the button, types the value into the input dialog and confirms twice,
        // since a second dialog follows the first.
        fun bid(value: String) {
            poster.binding.buttonRegisterActivity.performClick()
            AppRun.pump()
            // typed digit by digit into the cleared field
            MediaRun.alert()!!.findViewById<EditText>(R.id.editTextInput)!!.apply { setText(""); value.forEach { append(it.toString()) } }
            MediaRun.confirm()
            MediaRun.confirm()
        }
        // 100 is under the 150 that was written to the server after the screen opened, so it is
        // refused. The later bid of 160 is above it and is stored.
        bid("100")
        assertTrue(MediaRun.shows(poster, poster.getString(R.string.error_auction_wrong_price)))
        MediaRun.alert()!!.dismiss()
        bid("160")
        // The info view shows the new amount only after the reply is handled, so the test waits
        // for it.
        assertTrue(AppRun.idleUntil { poster.binding.infoView.text.contains("160") })
        assertEquals(160.0, expo.getAsJsonArray("products")[1].asJsonObject.get("auctionCurrentBid").asDouble, 0.0)
    }

    /**
     * The fragment is reached as module 24. The wait for "step 1 of 2" makes sure callers start on
     * the first step with its fields in place.
     */
    private fun registration(main: MainActivity): Pair<PollFragment, View> {
        val poll = MediaRun.module(main, 24) as PollFragment
        val root = poll.requireView()
        assertTrue(AppRun.idleUntil { root.findViewById<TextView>(R.id.textViewPollStep)!!.text == poll.getString(R.string.registration_step, 1, 2) })
        return poll to root
    }

    /**
     * Collects every EditText under the fields container depth-first, in view order. Index 0 is
     * the first field, which the server later stores as firstName.
     */
    private fun inputs(root: View) = root.findViewById<android.view.ViewGroup>(R.id.linearPollFields)!!.let { c ->
        ArrayList<EditText>().also { out -> fun walk(v: View) { if (v is EditText) out.add(v) else if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i)) }; walk(c) }
    }

    @Test
    fun registerAndPayForTheTicketWithWorkshops() {
        // two more paid workshops, so that four can be ticked
        val agenda = expo.getAsJsonArray("agenda_items")
        // Each copy of agenda item 2 lasts an hour, and the copies start 7200 seconds apart. For
        // 906, start_ts is 1810198800 + 6 × 7200 = 1810242000 and end_ts is 1810245600; for 907,
        // start_ts is 1810249200.
        for (id in 906..907) agenda.add(agenda[2].deepCopy().asJsonObject.apply {
            addProperty("id", id)
            addProperty("title", "Workshop $id")
            addProperty("start_ts", 1810198800 + (id - 900) * 7200)
            addProperty("end_ts", 1810198800 + (id - 900) * 7200 + 3600)
        })
        val main = MediaRun.main("ola.nowak@example.com", "participant1")
        val (poll, root) = registration(main)
        // Next with the required field empty is refused with the fill-all-data message, and the
        // step stays at 1.
        root.findViewById<View>(R.id.buttonPollNext)!!.performClick()
        assertTrue(MediaRun.shows(main, poll.getString(R.string.fill_all_data)))
        inputs(root)[0].setText("Ola")
        root.findViewById<View>(R.id.buttonPollNext)!!.performClick()
        assertTrue(AppRun.idleUntil { root.findViewById<TextView>(R.id.textViewPollStep)!!.text == poll.getString(R.string.registration_step, 2, 2) })
        // The second step is passed with no input. The pay button then appears, and the server
        // holds the registration.
        root.findViewById<View>(R.id.buttonPollNext)!!.performClick()
        assertTrue(AppRun.idleUntil { root.findViewById<View>(R.id.buttonPollPay)!!.visibility == View.VISIBLE })
        assertEquals("Ola", expo.getAsJsonArray("registrations")[0].asJsonObject.getAsJsonObject("values").get("firstName").asString)

        root.findViewById<View>(R.id.buttonPollPay)!!.performClick()
        val pay = AppRun.next(main) as PaymentActivity
        assertTrue(AppRun.idleUntil { pay.views.isNotEmpty() })
        // Only rows with a visible checkbox can be ticked. The original workshop rows plus the two
        // copies make four.
        val open = pay.views.filter { it.findViewById<CheckBox>(R.id.chbFavorite)!!.visibility == View.VISIBLE }
        assertEquals(4, open.size)
        // Ticking all four runs into the workshop limit: one tap is refused with an error, three
        // stay checked, and the summary shows 700 PLN for them.
        open.forEach { it.performClick() }
        assertTrue(MediaRun.shows(pay, pay.getString(R.string.error_workshops_limit)))
        assertEquals(3, open.count { it.findViewById<CheckBox>(R.id.chbFavorite)!!.isChecked })
        assertEquals(pay.getString(R.string.summary_price, "700 PLN"), pay.binding.textViewSummary.text.toString())

        // Pay asks for confirmation. The screen then finishes and starts a view intent for the
        // payment page, whose URL ends with the token of the order stored on the server.
        pay.binding.buttonPay.performClick()
        AppRun.pump()
        MediaRun.confirm()
        val browser = AppRun.idleUntil { pay.isFinishing }
        assertTrue(browser)
        val redirect = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, redirect.action)
        val order = expo.getAsJsonArray("orders")[0].asJsonObject
        assertTrue(redirect.dataString!!.endsWith("/payment/" + order.get("token").asString))
        // The order is unpaid because the page is never visited, and its amount matches the 700 in
        // the summary.
        assertEquals("unpaid", order.get("status").asString)
        assertEquals(700, order.get("amount").asInt)
    }

    @Test
    fun aFailedRegistrationStepStaysOnItsStep() {
        val main = MediaRun.main("ola.nowak@example.com", "participant1")
        val (poll, root) = registration(main)
        inputs(root)[0].setText("Ola")
        // Registration is closed on the server after the field is filled but before Next, so the
        // step request fails.
        expo.getAsJsonObject("registration").addProperty("open", false)
        root.findViewById<View>(R.id.buttonPollNext)!!.performClick()
        assertTrue(MediaRun.shows(main, poll.getString(R.string.error)))
        // After the failure the fragment stays on step 1, and the typed value is kept rather than
        // cleared.
        assertEquals(poll.getString(R.string.registration_step, 1, 2), root.findViewById<TextView>(R.id.textViewPollStep)!!.text.toString())
        assertEquals("Ola", inputs(root)[0].text.toString())
    }
}
