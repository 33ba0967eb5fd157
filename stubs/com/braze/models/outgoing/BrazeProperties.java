// Stand-in for Braze's event properties (the SDK is not served here).
package com.braze.models.outgoing;

import org.json.JSONObject;

public class BrazeProperties {
    private final JSONObject properties;

    public BrazeProperties(JSONObject properties) {
        this.properties = properties;
    }

    @Override
    public String toString() {
        return properties.toString();
    }
}
