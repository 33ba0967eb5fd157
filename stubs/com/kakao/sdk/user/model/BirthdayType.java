// Stand-in for the Kakao SDK's calendar of an account's birthday (a sign-in service, not rebuilt here), named in JSON as the API names it.
package com.kakao.sdk.user.model;

import com.google.gson.annotations.SerializedName;

public enum BirthdayType {
    @SerializedName("SOLAR") SOLAR,
    @SerializedName("LUNAR") LUNAR
}
