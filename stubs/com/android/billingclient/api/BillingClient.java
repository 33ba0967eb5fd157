// Stand-in for Play Billing's client (not served here): sells its own small catalogue and answers unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    private static final String TAG = "BillingClient";

    /** The store's subscriptions: base plans (no offer id) and offers on them, each with its token. */
    private static final String[] CATALOGUE = {
        "{\"productId\":\"premium\",\"type\":\"subs\",\"title\":\"Premium\",\"description\":\"Every word list, no ads\","
            + "\"subscriptionOfferDetails\":["
            + "{\"basePlanId\":\"p1m\",\"offerIdToken\":\"premium-p1m\",\"pricingPhases\":[{\"billingPeriod\":\"P1M\",\"formattedPrice\":\"$4.99\",\"priceAmountMicros\":4990000,\"priceCurrencyCode\":\"USD\"}]},"
            + "{\"basePlanId\":\"p1y\",\"offerIdToken\":\"premium-p1y\",\"pricingPhases\":[{\"billingPeriod\":\"P1Y\",\"formattedPrice\":\"$39.99\",\"priceAmountMicros\":39990000,\"priceCurrencyCode\":\"USD\"}]},"
            + "{\"basePlanId\":\"p1y\",\"offerId\":\"trial\",\"offerIdToken\":\"premium-p1y-trial\",\"pricingPhases\":[{\"billingPeriod\":\"P1W\",\"formattedPrice\":\"Free\",\"priceAmountMicros\":0,\"priceCurrencyCode\":\"USD\"},"
            + "{\"billingPeriod\":\"P1Y\",\"formattedPrice\":\"$39.99\",\"priceAmountMicros\":39990000,\"priceCurrencyCode\":\"USD\"}]}]}",
        "{\"productId\":\"pass\",\"type\":\"subs\",\"title\":\"Study pass\",\"description\":\"Every word list\","
            + "\"subscriptionOfferDetails\":["
            + "{\"basePlanId\":\"p1w\",\"offerIdToken\":\"pass-p1w\",\"pricingPhases\":[{\"billingPeriod\":\"P1W\",\"formattedPrice\":\"$1.99\",\"priceAmountMicros\":1990000,\"priceCurrencyCode\":\"USD\"}]},"
            + "{\"basePlanId\":\"p3m\",\"offerIdToken\":\"pass-p3m\",\"pricingPhases\":[{\"billingPeriod\":\"P3M\",\"formattedPrice\":\"$12.99\",\"priceAmountMicros\":12990000,\"priceCurrencyCode\":\"USD\"}]}]}",
    };

    /** The purchases the account owns. Nothing here adds one: nobody pays. */
    private static final List<Purchase> purchases = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // This stub always answers OK and never calls onBillingServiceDisconnected, while Play
        // Billing's connection can fail or drop.
        mainHandler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            for (ProductDetails details : catalogue()) {
                if (details.getProductId().equals(product.productId) && details.getProductType().equals(product.productType)) {
                    found.add(details);
                }
            }
        }
        // Answers come from the fixed catalogue above, matched by id and type, rather than from
        // Google Play.
        mainHandler.post(() -> responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), new QueryProductDetailsResult(found)));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        StringBuilder flow = new StringBuilder("billing flow");
        for (BillingFlowParams.ProductDetailsParams product : params.productDetailsParamsList) {
            flow.append(' ').append(product.productDetails.getProductId()).append(" offer ").append(product.offerToken);
        }
        if (params.subscriptionUpdateParams != null) {
            flow.append(" replaces ").append(params.subscriptionUpdateParams.oldPurchaseToken)
                    .append(" mode ").append(params.subscriptionUpdateParams.replacementMode);
        }
        Log.i(TAG, flow.toString());
        // Nobody can pay here: the flow closes without a purchase.
        mainHandler.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        // This stub returns OK after only logging the flow, while Play Billing shows the purchase
        // screen to the user.
        return new BillingResult(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> owned = new ArrayList<>();
        synchronized (purchases) {
            for (Purchase purchase : purchases) {
                if (isOfType(purchase, params.productType)) {
                    owned.add(purchase);
                }
            }
        }
        mainHandler.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), owned));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (purchases) {
            for (int i = 0; i < purchases.size(); i++) {
                if (purchases.get(i).getPurchaseToken().equals(params.purchaseToken)) {
                    try {
                        purchases.set(i, purchases.get(i).acknowledged());
                        code = BillingResponseCode.OK;
                    } catch (JSONException e) {
                        code = BillingResponseCode.ERROR;
                    }
                }
            }
        }
        BillingResult result = new BillingResult(code);
        mainHandler.post(() -> responseListener.onAcknowledgePurchaseResponse(result));
    }

    private static boolean isOfType(Purchase purchase, String productType) {
        for (ProductDetails details : catalogue()) {
            if (purchase.getProducts().contains(details.getProductId()) && details.getProductType().equals(productType)) {
                return true;
            }
        }
        return false;
    }

    private static List<ProductDetails> catalogue() {
        List<ProductDetails> products = new ArrayList<>();
        try {
            for (String json : CATALOGUE) {
                products.add(new ProductDetails(json));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return products;
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            // The params are ignored here.
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            // This stub builds with no listener and without pending purchases enabled, while Play
            // Billing's build throws in those cases.
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 6;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }
}
