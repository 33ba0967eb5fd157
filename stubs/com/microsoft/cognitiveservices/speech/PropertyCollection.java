// Stand-in for the Speech SDK (not served here): the properties of a config or result.
package com.microsoft.cognitiveservices.speech;

import java.util.EnumMap;
import java.util.Map;

public final class PropertyCollection {
    private final Map<PropertyId, String> values = new EnumMap<>(PropertyId.class);

    /** An unset property reads as an empty string. */
    public String getProperty(PropertyId id) {
        return values.getOrDefault(id, "");
    }

    public void setProperty(PropertyId id, String value) {
        values.put(id, value);
    }
}
