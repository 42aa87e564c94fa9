/*
 * Shows one Product from the intent and drives either ordering or bidding. updateViews draws the
 * current product and the button state. A tap on the button opens BidDialog for an auction; for
 * other items it checks the per-user limit, asks for a variant and a confirmation, and the
 * confirmation's yes is handled by ProductDetailAction. loadProduct checks on IO whether the
 * product's category needs a shipping address; orderProduct then sends the order through
 * ProductOrderService, redraws the returned product and stores it. A "refresh-products" local
 * broadcast carrying this product's id reloads it through ProductPriceCallback.
 */
package pl.elnobex.mkonferencja.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.base.BaseActivity
import app.conference.ApiClient
import app.db.dao.ProductDao
import app.db.dao.ProductDaoImpl
import app.db.dao.ProductOrderService
import app.conference.ImageLoader
import app.dialogs.BidDialog
import app.dialogs.StoreAddressDialog
import app.model.Product
import app.network.auth.ResultCallback
import app.ui.callbacks.ProductAddressHandler
import app.ui.callbacks.ProductDetailAction
import app.ui.callbacks.ProductIntentBuilder
import app.ui.callbacks.ProductPaymentCallback
import app.ui.callbacks.ProductPriceCallback
import app.utils.AppUtils
import app.utils.showAlert
import app.utils.showMessage
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import pl.elnobex.mkonferencja.MKApp
import pl.mkonferencja.mowievents.R

/**
 * One shop product (the "product" extra): ordering, with a shipping address where its category
 * needs one, or bidding when it is an auction lot.
 */
class ProductDetailActivity : BaseActivity() {

    companion object {
        /** True while the screen is resumed; pushes about auctions then refresh it in place. */
        @JvmField
        var isActive = false

        /** Asks for the shipping address, prefilled with the last one entered. */
        fun showAddressForm(activity: ProductDetailActivity, product: Product, eventId: String) {
            // With no config store no dialog opens, and the order goes no further.
            val form = activity.appConfig?.configStore ?: return
            val handler = ProductAddressHandler(activity, form, product, eventId)
            val dialog = StoreAddressDialog()
            dialog.message = activity.getString(R.string.fill_all_data)
            // The prefill comes from the "street", "postcode", "city" and "phone" keys of the
            // config store, with "" as the default.
            dialog.street = form.getString("street", "")
            dialog.postalCode = form.getString("postcode", "")
            dialog.city = form.getString("city", "")
            dialog.phone = form.getString("phone", "")
            // Null fields from the dialog reach the handler as empty strings, so the handler never
            // receives null.
            dialog.onConfirm = { street, postcode, city, phone ->
                handler(street ?: "", postcode ?: "", city ?: "", phone ?: "")
            }
            dialog.show(activity.supportFragmentManager, "address")
        }
    }

    lateinit var binding: ActivityDetailActivity.Binding
    var product: Product? = null
    /**
     * Created in onCreate for the current conference; its database is closed in onDestroy.
     */
    var orderService: ProductOrderService? = null
    /**
     * Null when orderService or its database is null, so every use is null-checked with ?.
     */
    var productDao: ProductDao? = null
    /** The price sent with the next bid. */
    var price = 0.0
    /** The bid entered in the dialog, waiting for confirmation. */
    var bidPrice = 0.0

    /**
     * Registered for "refresh-products" in onCreate and removed in onDestroy, so it also fires
     * while the screen is paused.
     */
    private val refreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val current = product ?: return
            // Only a broadcast whose "id" matches the shown product reloads it; a null intent
            // compares null with the id and is ignored.
            if (intent?.getIntExtra("id", 0) == current.id) {
                showProgressById(R.string.in_progress)
                orderService?.loadProduct(current.id, ProductPriceCallback(this@ProductDetailActivity))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDetailActivity.Binding(LayoutInflater.from(this).inflate(R.layout.activity_item_detail, null))
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.details)

        // When the extra is missing or is not a Product, product stays null, and updateViews and
        // the button do nothing.
        product = intent.getSerializableExtra("product") as? Product
        orderService = ProductOrderService(this, MKApp.instance.config.conferenceId)
        productDao = orderService?.database?.productDao()

        binding.imageView.setOnClickListener {
            val intent = Intent(this, GalleryDetailActivity::class.java)
            // ProductIntentBuilder fills the intent for GalleryDetailActivity before it is
            // started.
            ProductIntentBuilder(this).invoke(intent)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in_right, R.anim.empty)
        }
        binding.buttonRegisterActivity.setOnClickListener { onButtonClick() }
        // With false, the first draw only shows the product and writes nothing to the database.
        updateViews(false)
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, IntentFilter("refresh-products"))
    }

    override fun onResume() {
        super.onResume()
        isActive = true
    }

    override fun onPause() {
        super.onPause()
        isActive = false
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver)
        orderService?.database?.close()
        super.onDestroy()
    }

    /**
     * Shows the product; with [store] true the product as it is now is written to the shop
     * database as well, so the list shows the same state.
     */
    fun updateViews(store: Boolean) {
        val item = product ?: return
        if (store) {
            // The insert goes through ProductDaoImpl's insertion adapter; if productDao is any
            // other ProductDao, the cast gives null and nothing is stored.
            val dao = productDao as? ProductDaoImpl
            // The write runs on the IO dispatcher, and the views below are set without waiting for
            // it.
            lifecycleScope.launch(Dispatchers.IO) { dao?.productInsertionAdapter?.insert(item) }
        }
        binding.nameView.text = AppUtils.fromHtml(item.name)
        binding.descriptionView.text = AppUtils.fromHtml(item.description)
        if (AppUtils.isEmpty(item.photo)) {
            binding.imageView.visibility = View.GONE
        } else {
            binding.imageView.visibility = View.VISIBLE
            ImageLoader.loadImageNoFade(binding.imageView, item.photo)
        }
        val button = binding.buttonRegisterActivity
        // Visibility and enabled state are reset first, because each branch below changes only
        // what it needs.
        button.visibility = View.VISIBLE
        button.isEnabled = true
        if (item.auctionable) {
            // Current Unix time in seconds, compared with auctionEndsAt.
            val now = (System.currentTimeMillis() / 1000).toInt()
            // Before the first bid the price is 0, so the starting price is shown instead; e.g.
            // price 0 with a start of 50 shows 50.
            val shownPrice = if (item.price > 0) item.price else item.auctionStartingPrice
            // An auctionEndsAt below 1 means no end time, so only auctionFinished ends such an
            // auction; with auctionEndsAt 1000 and now 1001 the auction has ended.
            if (item.auctionFinished || (item.auctionEndsAt >= 1 && now > item.auctionEndsAt)) {
                binding.infoView.text = getString(R.string.auction_finished) + "\n" + getString(R.string.price, shownPrice, item.currency)
                button.visibility = View.GONE
            } else {
                binding.infoView.text = getString(R.string.auction) + "\n" +
                        getString(if (item.price == 0.0) R.string.actual_price_start else R.string.actual_price, shownPrice, item.currency)
                button.text = getString(R.string.bid)
            }
            // Auction items stop here, so the order rules below never apply to them.
            return
        }
        binding.infoView.text = getString(R.string.price, item.price, item.currency) + "\n" +
                getString(R.string.available) + " " + (item.amountLimit - item.usedCounter) + "/" + item.amountLimit
        // The branches are checked in order, so an ordered product shows the chosen label even
        // when ordering is blocked or sold out.
        when {
            item.registered == 1 -> {
                button.text = getString(R.string.choosed)
                button.isEnabled = false
            }
            !item.canRegister -> button.visibility = View.GONE
            appConfig?.productsBlocked == true -> {
                button.text = getString(R.string.error_products_blocked)
                button.isEnabled = false
            }
            // An amountLimit of 0 counts as sold out, as does usage reaching the limit: a limit of
            // 5 with 5 used leaves 0 and disables ordering.
            item.amountLimit == 0 || item.amountLimit - item.usedCounter <= 0 -> {
                button.text = getString(R.string.alert_product_limit)
                button.isEnabled = false
            }
            else -> button.text = getString(R.string.order_product)
        }
    }

    private fun onButtonClick() {
        val item = product ?: return
        if (item.auctionable) {
            val dialog = BidDialog()
            // The dialog gets the starting price, the current bid and the bid step; its result
            // goes to ProductPaymentCallback.
            dialog.defaultBid = item.auctionStartingPrice
            dialog.currentBid = item.auctionCurrentBid
            dialog.bidStep = item.auctionStep
            dialog.bidListener = ProductPaymentCallback(this)
            dialog.show(supportFragmentManager, "bid")
            return
        }
        lifecycleScope.launch {
            // The number of products a user may order is limited by the config; 0 means no limit.
            val max = appConfig?.maxProductsNb ?: 0
            // Counts the products marked registered in the local shop database, read on IO.
            val ordered = withContext(Dispatchers.IO) { productDao?.getAll()?.count { it.registered == 1 } ?: 0 }
            // The range 1..ordered never contains max 0, so 0 sets no limit; with max 3 and 3
            // ordered, the range holds 3 and the order is refused.
            if (max in 1..ordered) {
                showMessage(getString(R.string.error_products_limit))
                return@launch
            }
            val variants = attributes(item)
            // Without variants the order goes straight to confirmation, and attrId keeps its
            // previous value.
            if (variants.isEmpty()) {
                confirmOrder(item)
            } else {
                MaterialAlertDialogBuilder(this@ProductDetailActivity)
                    .setTitle(R.string.choose)
                    .setItems(variants.toTypedArray()) { _, which ->
                        item.attrId = which
                        confirmOrder(item)
                    }
                    .show()
            }
        }
    }

    private fun attributes(item: Product): List<String> {
        val array = try {
            // Null or malformed attributes parse to an empty array, so such a product has no
            // variants.
            JSONArray(item.attributes ?: "")
        } catch (e: Exception) {
            JSONArray()
        }
        // Each entry is read with optString, so entries that are not strings are turned into
        // strings.
        return (0 until array.length()).map { array.optString(it) }
    }

    private fun confirmOrder(item: Product) {
        // A missing conferenceId reaches ProductDetailAction as "".
        showAlert(
            message = getString(R.string.alert_order_product),
            negativeText = getString(R.string.no),
            positiveText = getString(R.string.yes),
            onPositive = ProductDetailAction(this, item, MKApp.instance.config.conferenceId ?: "")
        )
    }

    /**
     * Starts an order of [item] for the event [key]: a category that ships asks for the address
     * first unless one is given.
     */
    fun loadProduct(item: Product?, key: String, street: String?, postcode: String?, city: String?, phone: String?) {
        item ?: return
        lifecycleScope.launch {
            val needsAddress = withContext(Dispatchers.IO) {
                // When no category has the product's categoryId, or there is no database, the
                // result is false and no address is asked for.
                orderService?.database?.categoryDao()?.getAll()?.firstOrNull { it.id == item.categoryId }?.needsAddress == 1
            }
            // Only a null street opens the form, so a call that carries an entered address, even
            // an empty one, goes straight to ordering.
            if (needsAddress && street == null) {
                showAddressForm(this@ProductDetailActivity, item, key)
            } else {
                orderProduct(item, key, street ?: "", postcode ?: "", city ?: "", phone ?: "")
            }
        }
    }

    fun orderProduct(product: Product, eventId: String, street: String, postcode: String, city: String, phone: String) {
        showProgressById(R.string.sending)
        // attrId indexes the variant list; an index out of range, as when there are no variants,
        // sends "".
        val attribute = attributes(product).getOrNull(product.attrId) ?: ""
        orderService?.orderProduct(product.id, eventId, attribute, street, postcode, city, phone, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject?) {
                dismissProgress()
                // A "product" object in the answer replaces the shown product; without one the old
                // product is redrawn. updateViews(true) then also writes it to the shop database.
                result?.optJSONObject("product")?.let { this@ProductDetailActivity.product = ProductOrderService.parseProduct(it) }
                updateViews(true)
                showMessage(getString(R.string.alert_product_ordered))
            }

            override fun onError(error: ApiClient.ApiResponse) {
                dismissProgress()
                // The error body is searched for the numeric substrings below in the order listed,
                // and the first match picks the message; with no body the connection error is
                // shown.
                val body = error.body?.toString()
                val msg = when {
                    body == null -> getString(R.string.error_connection)
                    body.contains("1012") -> getString(R.string.error_product_ordered)
                    body.contains("1031") -> getString(R.string.alert_product_limit)
                    body.contains("1037") -> getString(R.string.error_products_limit)
                    body.contains("1028") -> getString(R.string.error_products_blocked)
                    body.contains("952") -> getString(R.string.fill_all_data)
                    else -> getString(R.string.error)
                }
                AppUtils.showAlert(this@ProductDetailActivity, msg)
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else super.onOptionsItemSelected(item)
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_from_left_to_center, R.anim.slide_from_center_to_right)
    }
}
