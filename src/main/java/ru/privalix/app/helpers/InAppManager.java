/*
 * Sells the app's one-time products and subscriptions through Google Play Billing from one shared
 * instance. The static initializer fetches the product catalog from the app's server, stores it in
 * inapps, then builds and connects the BillingClient. Once setup succeeds it re-checks owned
 * one-time products, sets initialized and replays the load requests queued in loadCallbacks. load
 * turns a catalog filter into a price-sorted product-details query, and purchase opens the Play
 * purchase screen. Finished purchases reach handlePurchase through onPurchasesUpdated or
 * onPurchasesQueried; it logs analytics, sends the token to the server, then acknowledges
 * subscriptions and consumes everything else.
 */
package ru.privalix.app.helpers;

import android.content.Context;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import ru.privalix.app.R;
import ru.privalix.app.api.MobileApiClient;
import ru.privalix.app.models.InApp;

public final class InAppManager implements PurchasesUpdatedListener {
    /**
     * Passed to the billing builder as the purchases listener and used for the purchase query
     * callbacks, so every billing callback lands on this one object.
     */
    public static final InAppManager INSTANCE = new InAppManager();
    /**
     * Server catalog, filled once in the inApp success callback and read by loadDetails and
     * handlePurchase; it stays empty until the server answers.
     */
    private static final ArrayList<InApp> inapps = new ArrayList<>();
    /**
     * Assigned only inside the catalog success callback, so it stays null if the catalog request
     * fails or no context exists; every caller checks for null and skips the billing call.
     */
    private static BillingClient billingClient = null;
    /**
     * Becomes true only after billing setup reports OK; until then load queues its requests
     * instead of querying.
     */
    static boolean initialized = false;
    /**
     * Load requests made before setup finished, replayed in arrival order and then cleared once
     * setup succeeds; a failed setup leaves them waiting.
     */
    static final ArrayList<InAppCallback> loadCallbacks = new ArrayList<>();

    static {
        // Runs once, on first use of the class; without an application context at that moment the
        // catalog is never requested and billing is never set up.
        ApplicationHelper application = ApplicationHelper.Companion.getInstance();
        Context ctx = application != null ? application.getApplicationContext() : null;
        if (ctx != null) {
            MobileApiClient.inApp(new MobileApiClient.InAppResponse() {
                @Override
                public void onFailure(String[] errors) {
                    // A catalog failure only shows a snackbar; billing is not set up, so later
                    // load calls keep queuing.
                    ApplicationHelper instance = ApplicationHelper.Companion.getInstance();
                    NotificationHelper.Companion.snackbar(instance != null ? instance.getActivity() : null, R.id.content, errors);
                }

                @Override
                public void onSuccess(ArrayList<InApp> inapps) {
                    for (InApp inapp : inapps) {
                        InAppManager.inapps.add(inapp);
                    }
                    // Pending purchases are enabled so purchases still awaiting payment can be
                    // delivered later; each update goes to INSTANCE.onPurchasesUpdated.
                    billingClient = BillingClient.newBuilder(ctx).setListener(INSTANCE).enablePendingPurchases().build();
                    final BillingClientStateListener listener = new BillingClientStateListener() {
                        @Override
                        public void onBillingSetupFinished(BillingResult billingResult) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                if (billingClient != null) {
                                    // Picks up one-time products that are already owned, so any
                                    // that were never verified or consumed get handled at startup;
                                    // only the INAPP type is queried here.
                                    billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), INSTANCE::onPurchasesQueried);
                                }
                                // The flag is set before the replay so load calls made from then
                                // on go straight to loadDetails.
                                initialized = true;
                                for (InAppCallback callback : loadCallbacks) {
                                    INSTANCE.loadDetails(callback.getModel(), callback.getPattern(), callback.getCallback());
                                }
                                loadCallbacks.clear();
                            }
                        }

                        @Override
                        public void onBillingServiceDisconnected() {

                        }
                    };
                    if (billingClient != null) {
                        billingClient.startConnection(listener);
                    }
                }
            });
        }
    }

    private InAppManager() {
    }

    /**
     * Subscriptions go through here; Play Billing expects every purchase to be acknowledged or
     * consumed, and each token is acknowledged by its own asynchronous call.
     */
    private void acknowledgePurchases(List<? extends Purchase> purchases) {
        for (Purchase purchase : purchases) {
            final AcknowledgePurchaseParams build = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            if (billingClient != null) {
                billingClient.acknowledgePurchase(build, InAppManager::onAcknowledgeResult);
            }
        }
    }

    /**
     * The acknowledge result is ignored.
     */
    private static void onAcknowledgeResult(BillingResult it) {
    }

    /**
     * Consuming a one-time product's token lets the same product be bought again; each consume is
     * its own asynchronous call and its result is ignored.
     */
    private void consumePurchases(List<? extends Purchase> purchases) {
        for (Purchase purchase : purchases) {
            final ConsumeParams build = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            if (billingClient != null) {
                billingClient.consumeAsync(build, InAppManager::onConsumeResult);
            }
        }
    }

    private static void onConsumeResult(BillingResult billingResult, String str) {

    }

    /**
     * Repeats the startup query of owned one-time products on demand, with results handled by
     * onPurchasesQueried.
     */
    void getPurchasedItems() {
        if (billingClient != null) {
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), INSTANCE::onPurchasesQueried);
        }
    }

    /**
     * Only PURCHASED entries are processed; pending ones are skipped here and arrive later through
     * onPurchasesUpdated once their state changes.
     */
    private void onPurchasesQueried(BillingResult billingResult, List<Purchase> list) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            for (Purchase purchase : list) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    handlePurchase(purchase);
                }
            }
        }
    }

    /**
     * Order is: generic success event, server verification, model-specific events, then
     * acknowledge or consume.
     */
    private void handlePurchase(Purchase purchase) {
        Map<String, String> eventParams = new HashMap<String, String>() {{
            put("payment_system", "Google In-App");
            put("payment_sku", purchase.getProducts().get(0));
        }};
        AnalyticsHelper.trackEvent("purchase_success", eventParams);

        // An empty product list shows the localized error text and returns before verification,
        // acknowledgement or consumption.
        if (purchase.getProducts().isEmpty()) {
            ApplicationHelper instance = ApplicationHelper.Companion.getInstance();
            Toast.makeText(instance != null ? instance.getActivity() : null, LanguagePages.get("error"), Toast.LENGTH_LONG).show();
            return;
        }
        // Verification is asynchronous, and the acknowledge or consume below runs without waiting
        // for its result; only a failure is shown, as a snackbar.
        MobileApiClient.verifyPurchase(purchase.getProducts().get(0), purchase.getPurchaseToken(), new MobileApiClient.VerifyPurchaseResponse() {
            @Override
            public void onFailure(String[] errors) {
                ApplicationHelper instance = ApplicationHelper.Companion.getInstance();
                NotificationHelper.Companion.snackbar(instance != null ? instance.getActivity() : null, R.id.content, errors);
            }

            @Override
            public void onSuccess() {

            }
        });

        // Wrapped in a list because the acknowledge and consume helpers take lists.
        final ArrayList<Purchase> purchases = new ArrayList<>();
        purchases.add(purchase);
        // Looks for the first catalog entry whose sku equals the purchased product id; its model
        // picks the extra analytics event and how the purchase is finished. Example: product
        // "stealthmode" with model "service" logs purchase_stealth, breaks out of the loop and is
        // consumed.
        for (InApp it : inapps) {
            if (!Objects.equals(it.getSku(), purchase.getProducts().get(0)))
                continue;
            String model = it.getModel();
            // Models other than "service" and "subscription" add no event but still lead to
            // consumption.
            if (model != null) switch (model) {
                case "service": {
                    String sku = purchase.getProducts().get(0);
                    // Service skus not listed below log only the generic success event.
                    if (sku != null) switch (sku) {
                        case "featured": {

                            Map<String, String> eventParams2 = new HashMap<String, String>() {{
                                put("payment_system", "Google In-App");
                                put("payment_sku", purchase.getProducts().get(0));
                            }};
                            AnalyticsHelper.trackEvent("purchase_featured_users", eventParams2);
                            break;

                        }
                        case "highlightinsearch": {

                            Map<String, String> eventParams3 = new HashMap<String, String>() {{
                                put("payment_system", "Google In-App");
                                put("payment_sku", purchase.getProducts().get(0));
                            }};
                            AnalyticsHelper.trackEvent("purchase_highlight", eventParams3);
                            break;

                        }
                        case "liftupinsearch": {

                            Map<String, String> eventParams4 = new HashMap<String, String>() {{
                                put("payment_system", "Google In-App");
                                put("payment_sku", purchase.getProducts().get(0));
                            }};
                            AnalyticsHelper.trackEvent("purchase_lift_up", eventParams4);
                            break;

                        }
                        case "profileactivity": {

                            Map<String, String> eventParams5 = new HashMap<String, String>() {{
                                put("payment_system", "Google In-App");
                                put("payment_sku", purchase.getProducts().get(0));
                            }};
                            AnalyticsHelper.trackEvent("purchase_activity", eventParams5);
                            break;

                        }
                        case "profiledeletion": {

                            Map<String, String> eventParams6 = new HashMap<String, String>() {{
                                put("payment_system", "Google In-App");
                                put("payment_sku", purchase.getProducts().get(0));
                            }};
                            AnalyticsHelper.trackEvent("purchase_profile_delete", eventParams6);
                            break;

                        }
                        case "adminapproval": {

                            Map<String, String> eventParams7 = new HashMap<String, String>() {{
                                put("payment_system", "Google In-App");
                                put("payment_sku", purchase.getProducts().get(0));
                            }};
                            AnalyticsHelper.trackEvent("purchase_admin_approval", eventParams7);
                            break;

                        }
                        case "stealthmode": {

                            Map<String, String> eventParams8 = new HashMap<String, String>() {{
                                put("payment_system", "Google In-App");
                                put("payment_sku", purchase.getProducts().get(0));
                            }};
                            AnalyticsHelper.trackEvent("purchase_stealth", eventParams8);
                            break;

                        }
                    }
                    break;
                }
                // A subscription purchase logs two events, a first recurring payment and a
                // membership.
                case "subscription": {
                    Map<String, String> eventParams10 = new HashMap<String, String>() {{
                        put("payment_system", "Google In-App");
                        put("payment_sku", purchase.getProducts().get(0));
                    }};
                    AnalyticsHelper.trackEvent("purchase_recurring_first", eventParams10);

                    Map<String, String> eventParams9 = new HashMap<String, String>() {{
                        put("payment_system", "Google In-App");
                        put("payment_sku", purchase.getProducts().get(0));
                    }};
                    AnalyticsHelper.trackEvent("purchase_membership", eventParams9);
                }
            }
            // Subscriptions are acknowledged rather than consumed and return here, so
            // consumePurchases is skipped.
            if ("subscription".equals(it.getModel())) {
                acknowledgePurchases(purchases);
                return;
            }
            break;
        }
        // Reached after a non-subscription match or when no catalog entry matches, so unknown
        // products are consumed too.
        consumePurchases(purchases);
    }

    /**
     * Builds the product query from catalog entries of the given model. For "subscription" the
     * pattern filters on group period id and for "service" on service gid; an empty pattern keeps
     * every entry of the model. Example: model "service" with pattern ["5"] keeps only service
     * entries whose gid is "5".
     */
    void loadDetails(final String model, final List<String> pattern, final LoadResponse callback) {
        final ArrayList<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (final InApp inapp : inapps) {
            if (!Objects.equals(inapp.getModel(), model))
                continue;
            if (Objects.equals(model, "subscription") && !pattern.isEmpty() && !(pattern.contains(inapp.getGroupPeriodId()))) {
                continue;
            }
            if (Objects.equals(model, "service") && !pattern.isEmpty() && !(pattern.contains(inapp.getServiceGid())))
                continue;
            QueryProductDetailsParams.Product.Builder builder = QueryProductDetailsParams.Product.newBuilder();
            String sku = inapp.getSku();
            // Entries without a sku cannot be queried and are skipped.
            if (sku == null) {
                continue;
            }
            // Only the "subscription" model is queried as SUBS; every other model is queried as
            // INAPP.
            products.add(builder
                    .setProductId(sku)
                    .setProductType("subscription".equals(model) ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP)
                    .build());
        }
        QueryProductDetailsParams.Builder queryProductDetailsParamsBuilder = QueryProductDetailsParams.newBuilder().setProductList(products);
        if (billingClient != null) {
            billingClient.queryProductDetailsAsync(queryProductDetailsParamsBuilder.build(), (billingResult, productDetailsList) -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    ArrayList<ProductDetails> sorted = new ArrayList<>(productDetailsList);
                    // Sorted by ascending price as read by PriceComparator for this model;
                    // Collections.sort is stable, so equal prices keep the order Play returned.
                    if (sorted.size() > 1) {
                        Collections.sort(sorted, new PriceComparator(model));
                    }

                    // Pairs each sorted detail with the first catalog entry of the same sku, so
                    // the two lists match index by index only while every returned product has a
                    // catalog entry.
                    ArrayList<InApp> inapps2 = new ArrayList<>();
                    for (ProductDetails productDetails : sorted) {
                        for (InApp inapp : inapps) {
                            if (Objects.equals(productDetails.getProductId(), inapp.getSku())) {
                                inapps2.add(inapp);
                                break;
                            }
                        }
                    }
                    callback.onLoad(sorted, inapps2);
                } else {
                    ApplicationHelper instance = ApplicationHelper.Companion.getInstance();
                    Toast.makeText(instance != null ? instance.getActivity() : null, "Failed to query inventory", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Public entry point: runs the query now if billing is ready, otherwise queues the arguments
     * for replay after setup.
     */
    public final void load(String model, List<String> pattern, LoadResponse callback) {
        if (initialized) {
            loadDetails(model, pattern, callback);
        } else {
            loadCallbacks.add(new InAppCallback(model, pattern, callback));
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    handlePurchase(purchase);
                }
            }
        }
    }

    /**
     * Does nothing without a current activity, because the purchase screen must be launched from
     * one.
     */
    public final void purchase(ProductDetails productDetails) {
        ApplicationHelper instance = ApplicationHelper.Companion.getInstance();
        if (instance == null) {
            return;
        }
        AppCompatActivity activity = instance.getActivity();
        if (activity == null) {
            return;
        }

        Map<String, String> eventParams = new HashMap<String, String>() {{
            put("payment_system", "Google In-App");
            put("sku", productDetails.getProductId());
        }};
        AnalyticsHelper.trackEvent("purchase_attempt", eventParams);
        try {
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList;
            // A subscription must name an offer; the first offer's token is used, and if it is
            // missing the method returns without launching.
            if (Objects.equals(productDetails.getProductType(), BillingClient.ProductType.SUBS)) {
                final List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = productDetails.getSubscriptionOfferDetails();
                if (subscriptionOfferDetails == null) return;
                ProductDetails.SubscriptionOfferDetails offerDetails = subscriptionOfferDetails.get(0);
                if (offerDetails == null) return;
                String offerToken = offerDetails.getOfferToken();
                if (offerToken == null) return;
                productDetailsParamsList = Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).setOfferToken(offerToken).build());
            } else {
                productDetailsParamsList = Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());
            }

            BillingFlowParams flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();

            BillingResult billingResult = null;
            if (billingClient != null) {
                billingResult = billingClient.launchBillingFlow(activity, flowParams);
            }
            // A missing client counts as a failed launch and shows the same error text as a non-OK
            // result.
            if (billingResult == null || billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                ApplicationHelper current = ApplicationHelper.Companion.getInstance();
                Toast.makeText(current != null ? current.getActivity() : null, LanguagePages.get("error"), Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * inapps holds the sorted product details and allInApps the matching catalog entries in the
     * same order.
     */
    public interface LoadResponse {
        void onLoad(List<ProductDetails> inapps, List<InApp> allInApps);
    }

    /**
     * Holds the arguments of a load call made before billing setup finished, until the setup
     * callback replays it.
     */
    public static final class InAppCallback {
        private String model;
        private List<String> pattern;
        private LoadResponse callback;

        public InAppCallback(String model, List<String> pattern, LoadResponse callback) {
            this.model = model;
            this.pattern = pattern;
            this.callback = callback;
        }

        public final void setCallback(LoadResponse callback) {
            this.callback = callback;
        }

        public final void setModel(String model) {
            this.model = model;
        }

        public final void setPattern(List<String> pattern) {
            this.pattern = pattern;
        }

        public final LoadResponse getCallback() {
            return callback;
        }

        public final String getModel() {
            return model;
        }

        public final List<String> getPattern() {
            return pattern;
        }
    }
}
