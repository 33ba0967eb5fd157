// Stand-in for the Kakao SDK's token info (a sign-in service, not rebuilt here).
package com.kakao.sdk.user.model;

public class AccessTokenInfo {
    private final Long id;
    private final Long appId;
    private final Long expiresIn;

    public AccessTokenInfo(Long id, Long appId, Long expiresIn) {
        this.id = id;
        this.appId = appId;
        this.expiresIn = expiresIn;
    }

    /** The app's id at Kakao. */
    public Long getAppId() {
        return appId;
    }

    /** Seconds until the access token expires. */
    public Long getExpiresIn() {
        return expiresIn;
    }

    /** The user's id. */
    public Long getId() {
        return id;
    }
}
