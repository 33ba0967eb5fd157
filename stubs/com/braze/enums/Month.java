// Stand-in for Braze's months (the SDK is not served here), numbered from 0 as java.util.Calendar does.
package com.braze.enums;

public enum Month {
    JANUARY, FEBRUARY, MARCH, APRIL, MAY, JUNE, JULY, AUGUST, SEPTEMBER, OCTOBER, NOVEMBER, DECEMBER;

    /** The month numbered from 0, or null outside 0 to 11. */
    public static Month getMonth(int value) {
        return value >= 0 && value < 12 ? values()[value] : null;
    }
}
