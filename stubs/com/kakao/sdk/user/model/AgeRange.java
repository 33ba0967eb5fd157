// Stand-in for the Kakao SDK's account's age range (a sign-in service, not rebuilt here), named in JSON as the API names it.
package com.kakao.sdk.user.model;

import com.google.gson.annotations.SerializedName;

public enum AgeRange {
    @SerializedName("0~9") AGE_0_9,
    @SerializedName("10~14") AGE_10_14,
    @SerializedName("15~19") AGE_15_19,
    @SerializedName("20~29") AGE_20_29,
    @SerializedName("30~39") AGE_30_39,
    @SerializedName("40~49") AGE_40_49,
    @SerializedName("50~59") AGE_50_59,
    @SerializedName("60~69") AGE_60_69,
    @SerializedName("70~79") AGE_70_79,
    @SerializedName("80~89") AGE_80_89,
    @SerializedName("90~") AGE_90_ABOVE
}
