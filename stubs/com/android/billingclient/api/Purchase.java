// Stand-in for Play Billing's Purchase (not served here): a purchase the account owns, read from its JSON.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject parsedJson;

    Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.parsedJson = new JSONObject(originalJson);
    }

    public String getOrderId() {
        return parsedJson.optString("orderId");
    }

    public List<String> getProducts() {
        List<String> products = new ArrayList<>();
        // This stub reads only productIds, while Play Billing also takes a single productId field.
        JSONArray ids = parsedJson.optJSONArray("productIds");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            products.add(ids.optString(i));
        }
        return products;
    }

    public String getPurchaseToken() {
        return parsedJson.optString("purchaseToken");
    }

    public String getSignature() {
        return signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public boolean isAcknowledged() {
        return parsedJson.optBoolean("acknowledged");
    }

    public int getPurchaseState() {
        // This stub returns the JSON value as is, or 0 when it is absent, while Play Billing maps
        // it to PURCHASED or PENDING.
        return parsedJson.optInt("purchaseState");
    }

    /** The same purchase, acknowledged. */
    Purchase acknowledged() throws JSONException {
        return new Purchase(new JSONObject(originalJson).put("acknowledged", true).toString(), signature);
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }
}
