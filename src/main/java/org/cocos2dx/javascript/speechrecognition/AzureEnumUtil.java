package org.cocos2dx.javascript.speechrecognition;

import java.lang.reflect.Method;

/**
 * Looks up Speech SDK enum constants by the int that their getValue() gives, as the configs
 * from the script side name them.
 */
class AzureEnumUtil {

    /**
     * Throws IllegalArgumentException when no constant has that value.
     */
    static <T extends Enum<T>> T fromInt(Class<T> type, int value) {
        try {
            Method getValue = type.getMethod("getValue");
            for (T constant : type.getEnumConstants()) {
                if (((Number) getValue.invoke(constant)).intValue() == value) {
                    return constant;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(type.getSimpleName() + " has no values", e);
        }
        throw new IllegalArgumentException("no " + type.getSimpleName() + " with value " + value);
    }
}
