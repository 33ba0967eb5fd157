// Stand-in for the Kakao SDK's account's gender (a sign-in service, not rebuilt here), named in JSON as the API names it.
package com.kakao.sdk.user.model;

import com.google.gson.annotations.SerializedName;

public enum Gender {
    @SerializedName("female") FEMALE,
    @SerializedName("male") MALE
}
