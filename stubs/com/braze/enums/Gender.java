// Stand-in for Braze's gender values (the SDK is not served here).
package com.braze.enums;

public enum Gender {
    MALE,
    FEMALE,
    PREFER_NOT_TO_SAY
}
