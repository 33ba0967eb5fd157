// Stand-in for Play Billing (not served here): a product of the store's catalogue, read from its JSON.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ProductDetails {
    private final String jsonString;
    private final JSONObject parsedJson;
    private final List<SubscriptionOfferDetails> subscriptionOfferDetails = new ArrayList<>();

    ProductDetails(String jsonString) throws JSONException {
        this.jsonString = jsonString;
        this.parsedJson = new JSONObject(jsonString);
        JSONArray offers = parsedJson.optJSONArray("subscriptionOfferDetails");
        for (int i = 0; offers != null && i < offers.length(); i++) {
            subscriptionOfferDetails.add(new SubscriptionOfferDetails(offers.getJSONObject(i)));
        }
    }

    public String getProductId() {
        return parsedJson.optString("productId");
    }

    String getProductType() {
        return parsedJson.optString("type");
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOfferDetails;
    }

    @Override
    public String toString() {
        return "ProductDetails{jsonString='" + jsonString + "', parsedJson=" + parsedJson + "}";
    }

    /** A base plan (no offer id) or an offer on it; its token names it in a billing flow. */
    public static class SubscriptionOfferDetails {
        private final JSONObject json;

        SubscriptionOfferDetails(JSONObject json) {
            this.json = json;
        }

        public String getBasePlanId() {
            return json.optString("basePlanId");
        }

        public String getOfferId() {
            return json.has("offerId") ? json.optString("offerId") : null;
        }

        public String getOfferToken() {
            return json.optString("offerIdToken");
        }
    }
}
