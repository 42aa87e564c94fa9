/*
 * Shows the conference shop as a swipe-to-refresh list that holds either product categories or
 * products. A refresh comes from resume, the swipe gesture or a "refresh-products" local
 * broadcast; it asks ProductOrderService to fetch products and, on a non-null result, calls
 * loadData. getDataFromDb reads categories and products from the local database on the IO
 * dispatcher, then hands them to ProductAdapter on the main thread. The fields products,
 * productCategories and selectedCategoryId are shared between that load and the item click
 * handler, which uses them to open either a category screen or a product detail screen.
 */
package app.screens

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.base.BaseFragment
import app.adapters.ProductAdapter
import app.conference.ApiClient
import app.conference.ConferenceDatabase
import app.network.auth.ResultCallback
import app.model.Product
import app.db.dao.ProductCategory
import app.db.dao.ProductOrderService
import app.ui.binding.ActivitiesFragmentBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.ActivitiesActivity
import pl.elnobex.mkonferencja.activities.ProductDetailActivity
import app.utils.AppUtils

class ShopFragment : BaseFragment<ActivitiesFragmentBinding>() {

    companion object {
        // True while the shop screen is resumed
        @JvmField
        var isResumed: Boolean = false
    }

    /**
     * Created in onViewCreated; its database is closed in onDetach, so loads after detach find no
     * usable database.
     */
    private var shopRepository: ProductOrderService? = null
    private var adapter: ProductAdapter? = null
    /**
     * Replaced as a whole by getDataFromDb and indexed by list position in the click handler.
     */
    private var products: ArrayList<Product?>? = null
    private var productCategories: ArrayList<ProductCategory?>? = null
    /**
     * -1 means no category chosen. getDataFromDb sets it to the sole category's id when exactly
     * one category exists.
     */
    var selectedCategoryId: Int = -1

    /**
     * Registered for the "refresh-products" action in onViewCreated and unregistered in onDetach.
     */
    private val refreshReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            refreshProducts()
        }
    }

    /**
     * Picks what to load from the category count. With zero categories it loads all products. With
     * one category it selects that category and loads its products. With several and none
     * selected, products keeps its previous value and the adapter shows categories instead.
     */
    override fun getDataFromDb(): Job {
        return lifecycleScope.launch {
            val loaded = withContext(Dispatchers.IO) {
                // Runs on the IO dispatcher; the view updates below happen after withContext
                // returns, back on the scope's main thread. Locals here, so the lists the click
                // handler indexes change only together with the adapter.
                var productCategories = this@ShopFragment.productCategories
                var products = this@ShopFragment.products
                // Categories are re-read on every load, so a category added since the last load
                // changes which branch below runs.
                productCategories = shopRepository?.database?.categoryDao()?.getAll() as ArrayList<ProductCategory?>?

                if (productCategories != null && productCategories!!.size == 0) {
                    products = shopRepository?.database?.productDao()?.getAll() as ArrayList<Product?>?
                }

                if (productCategories != null && productCategories!!.size == 1) {
                    val cat = productCategories!![0]
                    selectedCategoryId = cat?.id ?: -1
                }

                // Also true when selectedCategoryId was set before this load, so a chosen category
                // keeps being filtered on later refreshes.
                if (selectedCategoryId != -1) {
                    products = shopRepository?.database?.productDao()?.getAll(selectedCategoryId) as ArrayList<Product?>?
                }
                Pair(productCategories, products)
            }
            productCategories = loaded.first
            products = loaded.second

            // Skips all view work once the fragment is no longer attached to an activity.
            if (getActivity() != null) {
                // The empty text shows only when there are zero categories and no products. A null
                // category list counts as not empty and hides it.
                if (productCategories != null && productCategories!!.size == 0 && products.isNullOrEmpty()) {
                    content?.emptyState?.textView?.setVisibility(View.VISIBLE)
                } else {
                    content?.emptyState?.textView?.setVisibility(View.GONE)
                }
                if (adapter != null) {
                    // The adapter shows categories only when no category is chosen and categories
                    // exist, matching the branch used in the click handler.
                    adapter!!.showCategories = (selectedCategoryId == -1 && productCategories?.size != 0)
                    adapter!!.items = products
                    adapter!!.categories = productCategories
                    adapter?.notifyDataSetChanged()
                }
                // Stops the spinner that refreshProducts started, whichever branch ran above.
                content?.swipeRefresh?.isRefreshing = false
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding = ActivitiesFragmentBinding.inflate(inflater, container, false)
        content = binding
        return binding.getRoot()
    }

    fun refreshProducts() {
        // Posted so the spinner is set from the view's message queue rather than immediately, for
        // example before the layout has been measured.
        content?.swipeRefresh?.post(Runnable {
            content?.swipeRefresh?.isRefreshing = true
        })

        // The call is kept in pendingRequest while in flight, and both callbacks clear it. A null
        // result stops the spinner without reloading local data.
        pendingRequest = shopRepository?.loadProducts(object : ResultCallback<JSONObject?> {
            override fun onSuccess(result: JSONObject?) {
                pendingRequest = null
                if (getActivity() != null) {
                    if (result != null) {
                        loadData()
                    } else {
                        content?.swipeRefresh?.isRefreshing = false
                    }
                }
            }

            override fun onError(error: ApiClient.ApiResponse) {
                pendingRequest = null
                if (getActivity() != null) {
                    content?.swipeRefresh?.isRefreshing = false
                }
            }
        })
    }

    override fun onDetach() {
        super.onDetach()
        // Pairs with the repository created in onViewCreated; the receiver is also removed here,
        // so no broadcast reaches a detached fragment.
        shopRepository?.database?.close()
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(refreshReceiver)
    }

    override fun onPause() {
        super.onPause()
        ShopFragment.isResumed = false
    }

    override fun onResume() {
        super.onResume()
        // Every resume triggers a network refresh, in addition to the initial loadData in
        // onViewCreated.
        refreshProducts()
        ShopFragment.isResumed = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Depends on MKApp.instance already being set; the !! throws otherwise.
        shopRepository = ProductOrderService(context, MKApp.instance!!.config.conferenceId)

        val settings = getUserSettings()
        // The literal colour is used when there are no settings or no accent colour.
        content?.swipeRefresh?.setColorSchemeColors(settings?.accentColor ?: -16777216)
        content?.emptyState?.textView?.setText(R.string.empty)
        content?.swipeRefresh?.setOnRefreshListener { refreshProducts() }

        // Starts with empty lists, so the list is blank until getDataFromDb fills it.
        adapter = ProductAdapter(true, ArrayList(), ArrayList(), getActivity())
        content?.list?.setAdapter(adapter)

        var showHeader = false

        val conference = ConferenceDatabase.getConference()
        // The header is added only when a conference exists, no category is chosen and its
        // products description is non-empty.
        if (conference != null
            && selectedCategoryId == -1
            && !TextUtils.isEmpty(conference.productsDescription)
        ) {
            showHeader = true
            val headerText = View.inflate(getActivity(), R.layout.item_category_header, null) as TextView
            headerText.text = AppUtils.stripHtml(conference.productsDescription)
            content?.list?.addHeaderView(headerText)
        }

        val finalShowHeader = showHeader

        content?.list?.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {

                // ListView counts header views in position, so a tap on the header is ignored.
                if (finalShowHeader && position == 0) return

                // For example, with a header, a tap at position 3 maps to list index 2.
                val headerOffset = if (finalShowHeader) 1 else 0

                // Mirrors the adapter's showCategories rule, so the index refers to the same list
                // that is on screen.
                if (selectedCategoryId < 0 && productCategories?.size != 0) {
                    val category = productCategories!![position - headerOffset]!!
                    if (getActivity() != null) {
                        val intent = Intent(getActivity(), ActivitiesActivity::class.java)
                        intent.putExtra("title", category.name)
                        intent.putExtra("categoryId", category.id)
                        // The category screen is opened with type 1 and the category's id and
                        // name.
                        intent.putExtra("type", 1)
                        startActivity(intent, null)
                        getActivity()?.overridePendingTransition(
                            R.anim.slide_in_right,
                            R.anim.slide_from_center_to_left
                        )
                    }
                } else {
                    val product = products!![position - headerOffset]
                    // Logs the product view with the product's id before the detail screen opens.
                    MKApp.instance!!.logManager.addEvent(22, 3, 2, product!!.id)

                    if (getActivity() != null) {
                        val intent = Intent(getActivity(), ProductDetailActivity::class.java)
                        // Passing a Product as an extra requires it to be Serializable or
                        // Parcelable.
                        intent.putExtra("product", product)
                        startActivity(intent, null)
                        getActivity()?.overridePendingTransition(
                            R.anim.slide_in_right,
                            R.anim.slide_from_center_to_left
                        )
                    }
                }
            }
        })

        loadData()
        // Unregistering first keeps a second view creation on the same fragment from registering
        // the receiver twice.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(refreshReceiver)
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(refreshReceiver, IntentFilter("refresh-products"))
    }
}
