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

    public String getNickname() {
        return nickname;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public String getThumbnailImageUrl() {
        return thumbnailImageUrl;
    }

    public Boolean isDefaultImage() {
        return isDefaultImage;
    }
}
