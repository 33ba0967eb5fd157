// Stand-in for AppsFlyer's mediation network names (the SDK is not served here): the ones the app names.
package com.appsflyer;

public enum MediationNetwork {
    GOOGLE_ADMOB,
    CUSTOM_MEDIATION,
    DIRECT_MONETIZATION_NETWORK
}
