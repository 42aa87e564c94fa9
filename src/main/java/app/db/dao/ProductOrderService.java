/*
 * Keeps one conference's shop in its own Room database and calls the shop endpoints. Each request
 * method builds a URL (the conference API, the base API with this slug, or the signed-in user path
 * from userUrl), then fetch or send enqueues it with a ResponseCallback. On success that callback
 * writes any products in the answer when its store flag is set, then delivers the body. Otherwise
 * it hands the response to handleResponse together with a runnable that repeats the same request.
 * storeProducts applies inserts and deletions in one transaction and saves sync versions only when
 * the slug is the current conference.
 */
package app.db.dao;

import android.content.Context;
import android.text.TextUtils;

import androidx.room.Room;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.conference.ApiClient;
import app.conference.AppConfig2;
import app.model.Product;
import app.model.SyncVersions;
import app.network.auth.ResultCallback;
import app.utils.AppUtils;
import pl.elnobex.mkonferencja.MKApp;

/**
 * Shop client of one conference (slug): keeps products and categories in its ProductDatabase and
 * places orders and auction bids. Paths follow the other content endpoints: the product list under
 * the conference API, orders and bids under the signed-in user.
 */
public class ProductOrderService extends ApiClient {

    /**
     * Opened once in the constructor under the name "product_" plus the slug, so each conference
     * gets its own database file.
     */
    public final ProductDatabase database;

    public final String slug;

    /**
     * The slug picks the database file here and is also placed into every user URL from userUrl
     * and into the URL of downloadProducts.
     */
    public ProductOrderService(Context context, String slug) {
        super(context);
        this.slug = slug;
        // The detail screen and the push handler read single products on the main thread.
        this.database = Room.databaseBuilder(this.context, ProductDatabase.class, "product_" + slug)
                .allowMainThreadQueries()
                .build();
    }

    /**
     * Returns the same instance as the public field.
     */
    public ProductDatabase getDb() {
        return database;
    }

    /**
     * Reads only the local database, with no network call, on the calling thread, which the
     * builder allows to be the main thread.
     */
    public Product getProduct(int id) {
        return database.productDao().getProduct(id);
    }

    /** Products and categories changed since the stored versions, for the current conference. */
    public okhttp3.Call loadProducts(final ResultCallback<JSONObject> callback) {
        AppConfig2 config = MKApp.getInstance().getConfig();
        config.ensureConfigured();
        // Category version comes first and product version second. With stored versions 3 and 17
        // the path ends in "/product/3/17/products-integrated.json", so the server sends only
        // changes newer than those.
        String url = config.apiUrl + "/product/" + getConfigInt("PRODUCT_CATEGORY_VERSION") + '/'
                + getConfigInt("PRODUCT_VERSION") + "/products-integrated.json" + buildQueryParams();
        // The retry calls loadProducts again, which rebuilds the URL and so sends any versions
        // stored in the meantime.
        return fetch(url, callback, () -> loadProducts(callback));
    }

    /** Every product of this service's conference, which need not be the current one. */
    public okhttp3.Call downloadProducts(final ResultCallback<JSONObject> callback) {
        AppConfig2 config = MKApp.getInstance().getConfig();
        config.ensureConfigured();
        // Uses apiBaseUrl with this service's slug instead of apiUrl. Versions 0/0 ask for every
        // product, and storeProducts then keeps the stored versions unless this slug is the
        // current conference.
        String url = config.apiBaseUrl + '/' + slug + "/product/0/0/products-integrated.json" + buildQueryParams();
        return fetch(url, callback, () -> downloadProducts(callback));
    }

    /** One product with its current price and the user's bid. */
    public okhttp3.Call loadProduct(final int id, final ResultCallback<JSONObject> callback) {
        AppConfig2 config = MKApp.getInstance().getConfig();
        config.ensureConfigured();
        // The answer's "product" object is written by the single-product branch of storeProducts,
        // because fetch always stores.
        String url = config.apiUrl + "/product/" + id + "/product.json" + buildQueryParams();
        return fetch(url, callback, () -> loadProduct(id, callback));
    }

    /** An auction bid of the given price. */
    public void placeOrder(final int productId, final double price, final ResultCallback<JSONObject> callback) {
        // put with a double throws for NaN or an infinite price. The catch only prints it, and the
        // request is still sent with the fields set so far.
        JSONObject body = new JSONObject();
        try {
            body.put("product", productId);
            body.put("price", price);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // store is false, so a bid answer is delivered without being written to the database.
        send(userUrl("/product/bid.json"), body, false, callback, () -> placeOrder(productId, price, callback));
    }

    /** Orders a product; the address is empty for categories that do not ship. */
    public void orderProduct(final int productId, final String eventId, final String attribute, final String street,
                             final String postcode, final String city, final String phone,
                             final ResultCallback<JSONObject> callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("product", productId);
            body.put("eventId", eventId);
            body.put("attribute", attribute);
            body.put("street", street);
            body.put("postcode", postcode);
            body.put("city", city);
            body.put("phone", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // store is true here, unlike bids, ratings and order updates, so products carried in the
        // order answer reach the database before the callback runs.
        send(userUrl("/product/order.json"), body, true, callback,
                () -> orderProduct(productId, eventId, attribute, street, postcode, city, phone, callback));
    }

    public void submitRating(int id, double value, ResultCallback<JSONObject> callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("rate", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The product id goes into the path and only "rate" into the body. RatingRunnable is
        // passed as the retry.
        send(userUrl("/product/" + id + "/rate.json"), body, false, callback, new RatingRunnable(this, id, value, callback));
    }

    public void loadOrders(ResultCallback<JSONObject> callback) {
        // fetch always stores, so products in the orders answer are written too. The Call is not
        // returned, so the caller cannot cancel it.
        fetch(userUrl("/product/orders.json"), callback, new ResultRunnable(this, callback));
    }

    public void updateOrder(int id, String user, String device, String data, String address, String content,
                            ResultCallback<JSONObject> callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("user", user);
            body.put("device", device);
            body.put("data", data);
            body.put("address", address);
            body.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The order id is in the path and the five strings in the body. store is false, so nothing
        // is written locally.
        send(userUrl("/product/order/" + id + "/update.json"), body, false, callback,
                new UpdateRunnable(this, id, user, device, data, address, content, callback));
    }

    private String userUrl(String path) {
        AppConfig2 config = MKApp.getInstance().getConfig();
        config.ensureConfigured();
        // ensureConfigured runs before baseUrl is read. Slug "abc" and path "/product/bid.json"
        // give baseUrl + "/api/1/secured/user/abc/product/bid.json", followed by the query
        // parameters.
        return config.baseUrl + "/api/1/secured/user/" + slug + path + buildQueryParams();
    }

    /**
     * GET-style reads always pass store true. The Call is returned so a caller can cancel it.
     */
    private okhttp3.Call fetch(String url, final ResultCallback<JSONObject> callback, final Runnable retry) {
        okhttp3.Call call = newGetCall(url);
        call.enqueue(new ResponseCallback(callback, retry, true));
        return call;
    }

    /**
     * The store flag is chosen per request, unlike fetch.
     */
    private void send(String url, JSONObject body, boolean store, final ResultCallback<JSONObject> callback, Runnable retry) {
        newJsonCall(url, body).enqueue(new ResponseCallback(callback, retry, store));
    }

    /** Stores the products in a successful answer before the callback runs. */
    private final class ResponseCallback implements okhttp3.Callback {
        private final ResultCallback<JSONObject> callback;
        private final Runnable retry;
        /**
         * Decides whether storeProducts runs on a successful answer.
         */
        private final boolean store;

        ResponseCallback(ResultCallback<JSONObject> callback, Runnable retry, boolean store) {
            this.callback = callback;
            this.retry = retry;
            this.store = store;
        }

        @Override
        public void onResponse(okhttp3.Call call, okhttp3.Response response) {
            // The body is read before the status check so that both the success branch and
            // handleResponse get the same parsed object.
            JSONObject body = readJson(response);
            if (response.isSuccessful()) {
                if (store) {
                    // Runs on OkHttp's background callback thread and before deliverSuccess, so
                    // the callback already sees the updated rows.
                    storeProducts(body);
                }
                deliverSuccess(callback, body);
                return;
            }
            // The retry runnable goes to handleResponse with the parsed body, which decides what a
            // non-success status means.
            handleResponse(response, body, callback, retry);
        }

        @Override
        public void onFailure(okhttp3.Call call, IOException e) {
            // A transport failure only notifies the caller. No retry runnable is passed on this
            // path.
            notifyFailure(callback);
        }
    }

    /**
     * Writes "products", "product_categories" and a single "product"; status "d" deletes. Versions
     * are kept only for the current conference, whose stored versions loadProducts sends.
     */
    public void storeProducts(JSONObject json) {
        // Each SyncVersions collects the highest "version" seen in its array. Versions 5, 9 and 7
        // give maxVersion 9. versionKey is set only when at least one item with an id was read.
        SyncVersions productVersions = new SyncVersions();
        SyncVersions categoryVersions = new SyncVersions();
        List<Product> products = new ArrayList<>();
        List<Product> deletedProducts = new ArrayList<>();
        JSONArray productsJson = json.optJSONArray("products");
        if (productsJson != null) {
            for (int i = 0; i < productsJson.length(); i++) {
                JSONObject item = productsJson.optJSONObject(i);
                // Entries that are not objects or have no "id" are skipped and do not count toward
                // the version.
                if (item != null && item.has("id")) {
                    Product product = parseProduct(item);
                    (TextUtils.equals(AppUtils.optString(item, "status"), "d") ? deletedProducts : products).add(product);
                    productVersions.versionKey = "PRODUCT_VERSION";
                    productVersions.maxVersion = Math.max(productVersions.maxVersion, item.optInt("version"));
                }
            }
        }
        JSONObject single = json.optJSONObject("product");
        // The single product from loadProduct does not touch productVersions, so it never advances
        // the stored sync version.
        if (single != null && single.has("id")) {
            (TextUtils.equals(AppUtils.optString(single, "status"), "d") ? deletedProducts : products).add(parseProduct(single));
        }
        List<ProductCategory> categories = new ArrayList<>();
        List<ProductCategory> deletedCategories = new ArrayList<>();
        JSONArray categoriesJson = json.optJSONArray("product_categories");
        if (categoriesJson != null) {
            for (int i = 0; i < categoriesJson.length(); i++) {
                JSONObject item = categoriesJson.optJSONObject(i);
                if (item != null && item.has("id")) {
                    ProductCategory category = new ProductCategory();
                    category.id = item.optInt("id");
                    category.name = AppUtils.optString(item, "name");
                    category.photo = AppUtils.optString(item, "photo");
                    category.position = item.optInt("position");
                    // The JSON boolean is stored as 1 or 0.
                    category.needsAddress = item.optBoolean("needsAddress") ? 1 : 0;
                    (TextUtils.equals(AppUtils.optString(item, "status"), "d") ? deletedCategories : categories).add(category);
                    categoryVersions.versionKey = "PRODUCT_CATEGORY_VERSION";
                    categoryVersions.maxVersion = Math.max(categoryVersions.maxVersion, item.optInt("version"));
                }
            }
        }

        // These casts hold because ProductDatabase returns its ProductDaoImpl and CategoryDaoImpl
        // instances, whose adapters are used directly below.
        ProductDaoImpl productDao = (ProductDaoImpl) database.productDao();
        CategoryDaoImpl categoryDao = (CategoryDaoImpl) database.categoryDao();
        // All four writes commit together. Inserts run before deletions, so an id present in both
        // lists ends up deleted.
        database.runInTransaction(() -> {
            productDao.productInsertionAdapter.insert(products);
            productDao.productDeletionAdapter.handleMultiple(deletedProducts);
            categoryDao.categoryInsertionAdapter.insert(categories);
            categoryDao.categoryDeletionAdapter.handleMultiple(deletedCategories);
        });

        // Versions belong to the current conference, since loadProducts sends them. A
        // downloadProducts answer for another slug writes rows but leaves the stored versions
        // unchanged.
        if (TextUtils.equals(slug, MKApp.getInstance().getConfig().conferenceId)) {
            storeVersion(productVersions);
            storeVersion(categoryVersions);
        }
    }

    /**
     * Static so that other code can build a Product from JSON without a service. Missing numbers
     * become 0, missing booleans false, and strings whatever AppUtils.optString returns.
     */
    public static Product parseProduct(JSONObject item) {
        Product product = new Product();
        product.id = item.optInt("id");
        product.categoryId = item.optInt("product_category_id");
        product.name = AppUtils.optString(item, "name");
        product.description = AppUtils.optString(item, "description");
        product.position = item.optInt("position");
        product.photo = AppUtils.optString(item, "photo");
        product.video = AppUtils.optString(item, "video");
        product.currency = AppUtils.optString(item, "currency");
        product.attributes = AppUtils.optString(item, "attributes");
        product.price = item.optDouble("price", 0);
        product.start = item.optInt("start");
        product.end = item.optInt("end");
        product.canRegister = item.optBoolean("can_register");
        product.amountLimit = item.optInt("amountLimit");
        product.usedCounter = item.optInt("usedCounter");
        // registered and bid are kept as 1 or 0, while the other flags stay boolean.
        product.registered = item.optBoolean("registered") ? 1 : 0;
        product.auctionable = item.optBoolean("auctionable");
        product.auctionStartsAt = item.optInt("auctionStartsAt");
        product.auctionEndsAt = item.optInt("auctionEndsAt");
        product.auctionStartingPrice = item.optDouble("auctionStartingPrice", 0);
        product.auctionStep = item.optDouble("auctionStep", 0);
        product.auctionFinished = item.optBoolean("auctionFinished");
        product.auctionCurrentBid = item.optDouble("auctionCurrentBid", 0);
        product.bid = item.optBoolean("bid") ? 1 : 0;
        product.bidValue = item.optDouble("bidValue", 0);
        return product;
    }
}
