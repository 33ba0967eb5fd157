// Stand-in for Braze's user (the SDK is not served here): records each attribute and profile
// change in the log.
package com.braze;

import com.braze.enums.Gender;
import com.braze.enums.Month;
import com.braze.enums.NotificationSubscriptionType;

import org.json.JSONArray;

public class BrazeUser {
    private final String userId;

    BrazeUser(String userId) {
        this.userId = userId;
    }

    /** Empty for the anonymous user. */
    public String getUserId() {
        return userId;
    }

    /**
     * Every setter only writes a log line through Braze.record, even while the SDK is disabled,
     * when the line is marked as dropped. The real user stores the value and sends it to Braze's
     * servers.
     */
    private void set(String what, Object value) {
        Braze.record("user " + userId + ": " + what + "=" + value);
    }

    public void setCustomUserAttribute(String key, JSONArray values) {
        set(key, values);
    }

    public void setCustomUserAttribute(String key, boolean value) {
        set(key, value);
    }

    public void setCustomUserAttribute(String key, float value) {
        set(key, value);
    }

    public void setCustomUserAttribute(String key, String value) {
        set(key, value);
    }

    public void setCustomUserAttributeToSecondsFromEpoch(String key, long secondsFromEpoch) {
        set(key, "epoch " + secondsFromEpoch);
    }

    public void unsetCustomUserAttribute(String key) {
        set(key, "(unset)");
    }

    public void setCountry(String country) {
        set("country", country);
    }

    public void setDateOfBirth(int year, Month month, int day) {
        set("dateOfBirth", year + " " + month + " " + day);
    }

    public void setEmail(String email) {
        set("email", email);
    }

    public void setEmailNotificationSubscriptionType(NotificationSubscriptionType type) {
        set("emailSubscription", type);
    }

    public void setFirstName(String firstName) {
        set("firstName", firstName);
    }

    public void setGender(Gender gender) {
        set("gender", gender);
    }

    public void setHomeCity(String homeCity) {
        set("homeCity", homeCity);
    }

    public void setLanguage(String language) {
        set("language", language);
    }

    public void setLastName(String lastName) {
        set("lastName", lastName);
    }

    public void setPhoneNumber(String phoneNumber) {
        set("phoneNumber", phoneNumber);
    }

    public void setPushNotificationSubscriptionType(NotificationSubscriptionType type) {
        set("pushSubscription", type);
    }
}
