// Stand-in for the Kakao SDK's error (a sign-in service, not rebuilt here).
package com.kakao.sdk.common.model;

public class KakaoSdkError extends RuntimeException {
    private final boolean invalidToken;

    public KakaoSdkError(String message, boolean invalidToken) {
        super(message);
        this.invalidToken = invalidToken;
    }

    /** Whether the token is missing or expired, so that only a new login helps. */
    public boolean isInvalidTokenError() {
        return invalidToken;
    }
}
