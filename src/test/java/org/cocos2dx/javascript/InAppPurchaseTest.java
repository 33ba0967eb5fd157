/*
 * Exercises the in-app purchase bridge on a Robolectric-built activity. Each test calls the static
 * InAppPurchase methods the way the script side does, then reads what they report: scripts sent to
 * the engine are read with take, and launched billing flows are read from BillingClient log lines
 * with flows. Setup clears the static helper and the static purchase list before calling init, so
 * no test sees another test's products or purchases. A purchase launches a flow only for a product
 * already fetched with getProducts. The main looper must be idled before launched flows and
 * acknowledgements show up.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseTest {
    /**
     * Script prefixes of the four result callbacks. take removes the prefix and the parentheses
     * around the argument.
     */
    private static final String PRODUCTS = "callbacks.InAppPurchase.onGetProductsResult";
    private static final String PURCHASE = "callbacks.InAppPurchase.onPurchaseResult";
    private static final String PURCHASES = "callbacks.InAppPurchase.onGetPurchasesResult";
    private static final String UNHANDLED = "callbacks.InAppPurchase.onGetUnhandledTransactionsResult";

    private AppActivity activity;

    @Before
    public void start() {
        // setup() runs the activity through create, start and resume. Tests later drain its engine
        // thread and read the activities it started.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The helper and the account's purchases are static: each test starts with none.
        ReflectionHelpers.setStaticField(InAppPurchase.class, "helper", null);
        ReflectionHelpers.<List<Purchase>>getStaticField(BillingClient.class, "purchases").clear();
        // Called after the reset, so the helper made here is a new one.
        InAppPurchase.init();
    }

    @Test
    public void canMakePaymentsAndInitKeepsOneHelper() {
        assertTrue(InAppPurchase.canMakePayments());
        Object helper = ReflectionHelpers.getStaticField(InAppPurchase.class, "helper");
        // A second init must keep the very same helper instance, which assertSame checks by
        // identity.
        InAppPurchase.init();
        assertSame(helper, ReflectionHelpers.getStaticField(InAppPurchase.class, "helper"));
    }

    @Test
    public void getProductsReportsTheKnownProductsOnly() throws Exception {
        // 'nothing' is not a known product, so the result object, keyed by product ID, holds only
        // 'premium'.
        InAppPurchase.getProducts("premium,nothing");
        JSONObject products = new JSONObject(take(PRODUCTS));
        assertEquals(1, products.length());
        JSONObject premium = products.getJSONObject("premium");
        assertEquals("premium", premium.getString("productId"));
        // Index 2 of the offer list is the trial offer, the one that purchase with offer 'trial'
        // launches in the later tests.
        assertEquals("premium-p1y-trial", premium.getJSONArray("subscriptionOfferDetails").getJSONObject(2).getString("offerIdToken"));
    }

    @Test
    public void purchaseLaunchesAFlowForFetchedProductsAndEndsUnpaid() throws Exception {
        // No getProducts has run yet, so purchase has no product to use. After the looper and the
        // engine thread are drained, no flow was logged and no script was sent.
        InAppPurchase.purchase("premium", "trial", "", "", 0);
        shadowOf(Looper.getMainLooper()).idle();
        EngineTestSupport.drainEngineThread(activity);
        assertTrue(flows().isEmpty());
        assertTrue(EngineTestSupport.scripts().isEmpty());

        InAppPurchase.getProducts("premium");
        take(PRODUCTS);
        // With the product fetched, the flow launches once the main looper idles. Nothing is paid
        // here, so the purchase result reports success false.
        InAppPurchase.purchase("premium", "trial", "", "", 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("billing flow premium offer premium-p1y-trial"), flows());
        assertEquals("{\"success\":false}", take(PURCHASE));
    }

    @Test
    public void offerChoiceAndReplacementParams() throws Exception {
        InAppPurchase.getProducts("premium,pass");
        take(PRODUCTS);
        // No offer asked: the yearly base plan wins over the first one (monthly).
        InAppPurchase.purchase("premium", "", "", "", 0);
        // No yearly or monthly base plan: the first base plan.
        InAppPurchase.purchase("pass", "", "", "", 0);
        // The last three arguments give the replaced product, its purchase token and a mode. The
        // logged flow shows them as 'replaces token-0 mode 2'.
        InAppPurchase.purchase("premium", "trial", "premium", "token-0", 2);
        shadowOf(Looper.getMainLooper()).idle();
        // Flows are logged in call order, one per purchase call.
        assertEquals(Arrays.asList("billing flow premium offer premium-p1y",
                "billing flow pass offer pass-p1w",
                "billing flow premium offer premium-p1y-trial replaces token-0 mode 2"), flows());
    }

    @Test
    public void aPaidFlowReportsOnlyPurchasedItems() throws Exception {
        InAppPurchase.InAppPurchaseHelper helper = ReflectionHelpers.getStaticField(InAppPurchase.class, "helper");
        // Response code 0 is the billing library's OK code.
        BillingResult ok = ReflectionHelpers.callConstructor(BillingResult.class, ClassParameter.from(int.class, 0));
        // Passes one pending and one purchased purchase straight to the listener. Only the
        // PURCHASED one may produce a result script.
        helper.onPurchasesUpdated(ok, Arrays.asList(purchase("GPA.0", "token-0", Purchase.PurchaseState.PENDING, false),
                purchase("GPA.1", "token-1", Purchase.PurchaseState.PURCHASED, false)));
        EngineTestSupport.drainEngineThread(activity);
        List<String> scripts = EngineTestSupport.scripts();
        assertEquals(1, scripts.size());
        // The script is the prefix, '(', the JSON and ')'. The JSON therefore starts one character
        // past the prefix and stops before the last character.
        JSONObject transaction = new JSONObject(scripts.get(0).substring(PURCHASE.length() + 1, scripts.get(0).length() - 1));
        assertTrue(transaction.getBoolean("success"));
        assertEquals("GPA.1", transaction.getString("transactionIdentifier"));
    }

    @Test
    public void purchasesUnhandledTransactionsAndFinishTransaction() throws Exception {
        InAppPurchase.getPurchases();
        // With no owned purchases, both queries report an empty JSON array.
        assertEquals("[]", take(PURCHASES));
        InAppPurchase.getUnhandledTransactions();
        assertEquals("[]", take(UNHANDLED));

        // Paid, by the test alone: one purchase still to acknowledge, one acknowledged.
        List<Purchase> owned = ReflectionHelpers.getStaticField(BillingClient.class, "purchases");
        owned.add(purchase("GPA.1", "token-1", Purchase.PurchaseState.PURCHASED, false));
        owned.add(purchase("GPA.2", "token-2", Purchase.PurchaseState.PURCHASED, true));
        // Both owned purchases come back in list order. Each carries its orderId as
        // transactionIdentifier, the first product ID, its token, the signature, the product list
        // and the raw JSON.
        InAppPurchase.getPurchases();
        JSONArray all = new JSONArray(take(PURCHASES));
        assertEquals(2, all.length());
        JSONObject first = all.getJSONObject(0);
        assertEquals("GPA.1", first.getString("transactionIdentifier"));
        assertEquals("premium", first.getString("productId"));
        assertEquals("token-1", first.getString("purchaseToken"));
        assertEquals("signature", first.getString("signature"));
        assertEquals("[\"premium\"]", first.getJSONArray("productIds").toString());
        assertEquals(owned.get(0).getOriginalJson(), first.getString("json"));

        // Only the unacknowledged purchase, GPA.1, counts as unhandled.
        InAppPurchase.getUnhandledTransactions();
        JSONArray unhandled = new JSONArray(take(UNHANDLED));
        assertEquals(1, unhandled.length());
        assertEquals("GPA.1", unhandled.getJSONObject(0).getString("transactionIdentifier"));

        // finishTransaction takes the order ID. The acknowledgement runs on the main looper, so
        // idling must come before the next query, which then finds nothing unhandled.
        InAppPurchase.finishTransaction("GPA.1");
        shadowOf(Looper.getMainLooper()).idle();
        InAppPurchase.getUnhandledTransactions();
        assertEquals("[]", take(UNHANDLED));
    }

    @Test
    public void openManageSubscriptionOpensThePageOfThisPackage() {
        InAppPurchase.openManageSubscription();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The subscriptions page carries the app's package name as its package query parameter.
        assertEquals("https://play.google.com/store/account/subscriptions?package=kr.epopsoft.word", intent.getDataString());
    }

    /** A purchase as the store would hold it once paid; only tests can make one. */
    private static Purchase purchase(String orderId, String token, int state, boolean acknowledged) throws Exception {
        // Builds the purchase's JSON with orderId, productIds, purchaseToken, purchaseState and
        // acknowledged. The signature is always the string 'signature'.
        String json = new JSONObject().put("orderId", orderId).put("productIds", new JSONArray().put("premium"))
                .put("purchaseToken", token).put("purchaseState", state).put("acknowledged", acknowledged).toString();
        return ReflectionHelpers.callConstructor(Purchase.class,
                ClassParameter.from(String.class, json), ClassParameter.from(String.class, "signature"));
    }

    /** Waits for the script with the prefix, returns its argument and forgets the scripts so far. */
    private static String take(String prefix) throws InterruptedException {
        String script = EngineTestSupport.awaitScript(prefix);
        // Clearing the log means a later take with the same prefix waits for a new script instead
        // of returning this one.
        ShadowLog.clear();
        // For example, 'callbacks.InAppPurchase.onGetPurchasesResult([])' gives '[]'.
        return script.substring(prefix.length() + 1, script.length() - 1);
    }

    /**
     * Each BillingClient log message is one launched flow. take clears the log, so this list holds
     * only the flows logged since the last take.
     */
    private static List<String> flows() {
        List<String> flows = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BillingClient")) {
            flows.add(item.msg);
        }
        return flows;
    }
}
