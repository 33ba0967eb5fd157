// Stand-in for Braze's notification subscription states (the SDK is not served here).
package com.braze.enums;

public enum NotificationSubscriptionType {
    OPTED_IN,
    SUBSCRIBED,
    UNSUBSCRIBED
}
