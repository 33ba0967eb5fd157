// Stand-in for the Kakao SDK's user (a sign-in service, not rebuilt here).
package com.kakao.sdk.user.model;

import java.util.Date;
import java.util.Map;

public class User {
    private final Long id;
    private final Account kakaoAccount;
    private final Date connectedAt;
    private final Map<String, String> properties;

    public User(Long id, Account kakaoAccount, Date connectedAt, Map<String, String> properties) {
        this.id = id;
        this.kakaoAccount = kakaoAccount;
        this.connectedAt = connectedAt;
        this.properties = properties;
    }

    public Date getConnectedAt() {
        return connectedAt;
    }

    /** Whether the user signed up: only apps that sign users up by hand are told. */
    public Boolean getHasSignedUp() {
        return null;
    }

    public Long getId() {
        return id;
    }

    public Account getKakaoAccount() {
        return kakaoAccount;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    /** When the user was last synched: only apps that sign users up by hand are told. */
    public Date getSynchedAt() {
        return null;
    }
}
