// Stand-in for the Kakao SDK's profile (a sign-in service, not rebuilt here).
package com.kakao.sdk.user.model;

public class Profile {
    private final String nickname;
    private final String profileImageUrl;
    private final String thumbnailImageUrl;
    private final Boolean isDefaultImage;

    public Profile(String nickname, String profileImageUrl, String thumbnailImageUrl, Boolean isDefaultImage) {
        this.nickname = nickname;
        this.profileImageUrl = profileImageUrl;
        this.thumbnailImageUrl = thumbnailImageUrl;
        this.isDefaultImage = isDefaultImage;
    }

    public String a() {
        return nickname;
    }

    public String b() {
        return profileImageUrl;
    }

    public String c() {
        return thumbnailImageUrl;
    }

    public Boolean d() {
        return isDefaultImage;
    }
}
