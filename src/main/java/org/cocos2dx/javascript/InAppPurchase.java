/*
 * Connects the JS side of a Cocos app to Google Play Billing for subscriptions. Most static entry
 * points forward to one lazily created InAppPurchaseHelper, which owns the BillingClient, opens
 * the connection on demand and caches the ProductDetails from each product query so that purchase
 * can find them later. Results are not returned directly: product and purchase queries and
 * purchase updates are turned into JSON and delivered by JSCallback.invokeMethod to an
 * InAppPurchase.on… method. Call order matters: myActivity must be set before init, init must run
 * before the helper-backed calls, and getProducts must have returned a product before purchase can
 * buy it.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.lib.JSCallback;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchase {
    private static final String TAG = "InAppPurchase";

    /**
     * Used to build the BillingClient, to launch the billing flow and to open the subscriptions
     * page; it is never assigned in this class.
     */
    public static AppActivity myActivity;
    /**
     * One helper is shared by all static calls; it is null until init runs, and init never
     * replaces it once created.
     */
    private static InAppPurchaseHelper helper;

    /**
     * Always reports true, without checking the billing connection or the device.
     */
    public static boolean canMakePayments() {
        return true;
    }
    /**
     * Splits a comma-separated id list, so "gold,silver" becomes [gold, silver]; nothing is
     * trimmed, so "gold, silver" queries " silver" with its leading space. The reply arrives later
     * through onGetProductsResult.
     */
    public static void getProducts(String productIdsString) {
        List<String> productIds = Arrays.asList(productIdsString.split(","));
        helper.queryProductDetailsAsync(productIds);
    }
    public static void purchase(String productId, String subscriptionOfferId, String oldProductId, String oldPurchaseToken, int replacementMode) {
        helper.purchase(productId, subscriptionOfferId, oldProductId, oldPurchaseToken, replacementMode);
    }
    /**
     * Creates the helper only on the first call, so repeated calls keep the same BillingClient and
     * product cache.
     */
    public static void init() {
        if (helper == null) {
            helper = new InAppPurchaseHelper();
            Log.d(TAG, "init");
        }
    }
    /**
     * Opens the Play Store subscriptions page for this app's package through an ACTION_VIEW
     * intent; no billing connection is needed.
     */
    public static void openManageSubscription() {
        Uri uri = Uri.parse("https://play.google.com/store/account/subscriptions?package=" + myActivity.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        myActivity.startActivity(intent);
    }
    /**
     * Both this call and getUnhandledTransactions run the same subscription query; the flag only
     * filters out acknowledged purchases and picks the JS callback name.
     */
    public static void getPurchases() {
        helper.getPurchases(false);
    }
    public static void getUnhandledTransactions() {
        helper.getPurchases(true);
    }
    /**
     * The identifier is matched against each purchase's order id, which serializeTransaction sends
     * as transactionIdentifier.
     */
    public static void finishTransaction(String transactionIdentifier) {
        helper.acknowledgePurchase(transactionIdentifier);
    }
    /**
     * Owns the billing connection and the product cache. It also receives purchase updates,
     * because the constructor registers it as the client's PurchasesUpdatedListener.
     */
    static public class InAppPurchaseHelper implements PurchasesUpdatedListener {
        private BillingClient billingClient;
        /**
         * Filled only by queryProductDetailsAsync and keyed by product id; a later query for the
         * same id replaces the stored details.
         */
        private HashMap<String, ProductDetails> products = new HashMap<String, ProductDetails>();
        /**
         * Set on a successful setup and cleared on disconnect; executeServiceRequest reads it to
         * decide whether to connect first.
         */
        private boolean isServiceConnected;

        public InAppPurchaseHelper() {
            // Pending purchases are enabled here for one-time products only.
            billingClient = BillingClient.newBuilder(InAppPurchase.myActivity)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                    .setListener(this)
                    .build();
        }

        /**
         * Connects asynchronously, and executeOnSuccess runs only when setup reports OK. On any
         * other code the flag is not changed and the runnable is dropped, so no JS callback fires
         * for that request.
         */
        public void startServiceConnection(Runnable executeOnSuccess) {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                        isServiceConnected = true;
                        if (executeOnSuccess != null)
                            executeOnSuccess.run();
                    }
                }
                @Override
                public void onBillingServiceDisconnected() {
                    // Clearing the flag makes the next request reconnect instead of calling a
                    // disconnected client.
                    isServiceConnected = false;
                }
            });
        }

        /**
         * Runs the request at once when connected; otherwise it is deferred until
         * startServiceConnection succeeds. Two requests made while disconnected each start their
         * own connection.
         */
        private void executeServiceRequest(Runnable runnable) {
            if (isServiceConnected) {
                runnable.run();
            } else {
                startServiceConnection(runnable);
            }
        }

        public void queryProductDetailsAsync(List<String> productIds) {
            executeServiceRequest(new Runnable() {
                @Override
                public void run() {
                    // Every id is requested as a subscription (SUBS). This local list shadows the
                    // products field, which is why the cache is written through
                    // InAppPurchaseHelper.this.products below.
                    List<QueryProductDetailsParams.Product> products = new ArrayList<>();
                    for (String productId : productIds) {
                        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(productId)
                                .setProductType(BillingClient.ProductType.SUBS)
                                .build();
                        products.add(product);
                    }

                    QueryProductDetailsParams queryProductDetailsParams =
                            QueryProductDetailsParams.newBuilder()
                                    .setProductList(products)
                                    .build();

                    billingClient.queryProductDetailsAsync(
                            queryProductDetailsParams,
                            new ProductDetailsResponseListener() {
                                public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull QueryProductDetailsResult queryProductDetailsResult) {
                                    JSONObject result = new JSONObject();
                                    // 0 is BillingResponseCode.OK. On any other code the result
                                    // stays empty, so JS receives "{}".
                                    if (billingResult.getResponseCode() == 0) {
                                        for (ProductDetails details : queryProductDetailsResult.getProductDetailsList()) {
                                            InAppPurchaseHelper.this.products.put(details.getProductId(), details);
                                            try {
                                                result.put(details.getProductId(), serializeProduct(details));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    ArrayList<String> args = new ArrayList<>();
                                    args.add(result.toString());
                                    // Always exactly one argument: the JSON text mapping each
                                    // returned product id to its details. Ids that Play did not
                                    // return are simply absent.
                                    JSCallback.invokeMethod("InAppPurchase.onGetProductsResult", args);
                                }
                            });
                }
            });
        }

        public void purchase(String productId, String offerId, String oldProductId, String oldPurchaseToken, int replacementMode) {
            // Only products cached by an earlier getProducts can be bought; an unknown id returns
            // without any JS callback.
            if (!this.products.containsKey(productId)) {
                return;
            }

            ProductDetails details = this.products.get(productId);
            List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();


            // Default is the base plan without offer id, preferring a yearly or monthly plan
            String defaultOfferToken = null;
            String selectedOfferToken = null;

            // The first base plan (offer id null) becomes the default, and any later base plan
            // with id "p1y" or "p1m" overwrites it, so the last such plan wins. For example, base
            // plans weekly, p1m and p1y in that order give the p1y token; a product with only a
            // weekly plan uses weekly.
            for (ProductDetails.SubscriptionOfferDetails offer : offers) {
                if (offer.getOfferId() == null) {
                    if (defaultOfferToken == null) {
                        defaultOfferToken = offer.getOfferToken();
                    }
                    if ("p1y".equals(offer.getBasePlanId()) || "p1m".equals(offer.getBasePlanId())) {
                        defaultOfferToken = offer.getOfferToken();
                    }
                }

                // An empty offerId never selects an offer; otherwise the last offer with exactly
                // that id is taken.
                if (!offerId.isEmpty() && offerId.equals(offer.getOfferId())) {
                    selectedOfferToken = offer.getOfferToken();
                }
            }

            // With no match the default base plan is bought; if the product has no base plan, the
            // token stays null.
            if (selectedOfferToken == null) {
                selectedOfferToken = defaultOfferToken;
            }

            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(details)
                            .setOfferToken(selectedOfferToken)
                            .build());
            executeServiceRequest(new Runnable() {
                @Override
                public void run() {
                    BillingFlowParams.Builder builder = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList);
                    // A plan change is requested only when both the old product id and the old
                    // token are non-empty. oldProductId is only checked here, while the token and
                    // replacementMode are passed to Play.
                    if (!oldProductId.isEmpty() && !oldPurchaseToken.isEmpty()) {
                        builder.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                .setOldPurchaseToken(oldPurchaseToken)
                                .setSubscriptionReplacementMode(replacementMode)
                                .build());
                    }
                    // The outcome is not returned here; Play reports it to onPurchasesUpdated.
                    billingClient.launchBillingFlow(myActivity, builder.build());
                }
            });
        }

        /**
         * Queries owned subscriptions only. A non-OK response sends "[]", the same as when no
         * purchases exist.
         */
        private void getPurchases(boolean unhandledOnly) {
            executeServiceRequest(new Runnable() {
                @Override
                public void run() {
                    billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
                            JSONArray transactions = new JSONArray();
                            if (billingResult.getResponseCode() == 0) {
                                for (Purchase purchase : purchases) {
                                    // For example, with one acknowledged purchase and one new
                                    // purchase, getPurchases sends two entries and
                                    // getUnhandledTransactions sends one.
                                    if (unhandledOnly && purchase.isAcknowledged())
                                        continue;

                                    // Each entry uses the success form of serializeTransaction,
                                    // with order id, token, signature and raw JSON.
                                    transactions.put(serializeTransaction(purchase, true));
                                }
                            }
                            ArrayList<String> args = new ArrayList<>();
                            args.add(transactions.toString());
                            JSCallback.invokeMethod("InAppPurchase." + (unhandledOnly ? "onGetUnhandledTransactionsResult" : "onGetPurchasesResult"), args);
                        }
                    });
                }
            });
        }

        /**
         * Queries current subscriptions again to turn the order id back into a purchase token,
         * then acknowledges each unacknowledged purchase with that order id. The acknowledgement
         * result is ignored and nothing is sent to JS; a later getUnhandledTransactions shows
         * whether the purchase is still open.
         */
        private void acknowledgePurchase(String transactionIdentifier) {
            executeServiceRequest(new Runnable() {
                @Override
                public void run() {
                    // Two catch blocks are needed: this outer one covers starting the query, and
                    // the inner one covers the callback, which runs later outside this try.
                    try {
                        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), new PurchasesResponseListener() {
                                    @Override
                                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
                                        try {
                                            if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                                                for (Purchase item : purchases) {
                                                    // A purchase that is already acknowledged is not
                                                    // sent again.
                                                    if (item.getOrderId().equals(transactionIdentifier) && !item.isAcknowledged()) {
                                                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                                                AcknowledgePurchaseParams.newBuilder()
                                                                        .setPurchaseToken(item.getPurchaseToken())
                                                                        .build();
                                                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                                                            @Override
                                                            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            Helper.sendErrorReport("finishTransaction", e);
                                        }
                                    }
                                });
                    } catch (Exception e) {
                        Helper.sendErrorReport("finishTransaction", e);
                    }
                }
            });
        }

        /**
         * An OK response with a list reports each purchase in PURCHASED state as its own success
         * event, and purchases in any other state, such as pending, send nothing. Any other
         * response code, or a null list, sends one failure event with no purchase data.
         */
        @Override
        public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
            boolean success = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
            if (success && purchases != null) {
                for (Purchase purchase : purchases) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        onPurchaseResult(purchase, true);
                    }
                }
            } else {
                onPurchaseResult(null, false);
            }
        }

        /**
         * Takes the text of details.toString() from a fixed offset up to the first "',
         * parsedJson=" marker and parses that slice as JSON. A JSONException gives an empty
         * object.
         */
        private JSONObject serializeProduct(ProductDetails details) {
            try {
                String json = details.toString();
                String jsonToParse = json.substring(27, json.indexOf("\', parsedJson="));
                return new JSONObject(jsonToParse);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return new JSONObject();
        }

        /**
         * When success is false, only {"success":false} is written and purchase is never read,
         * which is why onPurchasesUpdated can pass null. productId is the first of the purchase's
         * product ids, and the full list also goes into productIds.
         */
        private JSONObject serializeTransaction(Purchase purchase, boolean success) {
            JSONObject transaction = new JSONObject();
            try {
                transaction.put("success", success);
                if (success) {
                    transaction.put("transactionIdentifier", purchase.getOrderId());
                    transaction.put("productId", purchase.getProducts().get(0));
                    transaction.put("purchaseToken", purchase.getPurchaseToken());
                    transaction.put("signature", purchase.getSignature());
                    transaction.put("productIds", new JSONArray(purchase.getProducts()));
                    transaction.put("json", purchase.getOriginalJson());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return transaction;
        }

        /**
         * Sends one transaction per call, so an update that holds several purchases produces
         * several onPurchaseResult calls.
         */
        private void onPurchaseResult(Purchase purchase, boolean success) {
            JSONObject transaction = serializeTransaction(purchase, success);
            ArrayList<String> args = new ArrayList<>();
            args.add(transaction.toString());
            JSCallback.invokeMethod("InAppPurchase.onPurchaseResult", args);
        }
    }
}
