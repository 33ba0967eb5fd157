// Stand-in for AppsFlyer's ad revenue record (the SDK is not served here).
package com.appsflyer;

/**
 * Unlike AppsFlyer's class, this stub has no getters; its fields show only through toString.
 */
public class AFAdRevenueData {
    private final String monetizationNetwork;
    private final MediationNetwork mediationNetwork;
    private final String currencyIso4217Code;
    private final double revenue;

    public AFAdRevenueData(String monetizationNetwork, MediationNetwork mediationNetwork, String currencyIso4217Code, double revenue) {
        this.monetizationNetwork = monetizationNetwork;
        this.mediationNetwork = mediationNetwork;
        this.currencyIso4217Code = currencyIso4217Code;
        this.revenue = revenue;
    }

    @Override
    public String toString() {
        return "revenue=" + revenue + " " + currencyIso4217Code + " network=" + monetizationNetwork
                + " mediation=" + mediationNetwork;
    }
}
