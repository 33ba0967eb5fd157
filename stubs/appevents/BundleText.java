// Part of the analytics stand-ins (stubs/appevents, stubs/com/google/firebase/analytics): a
// Bundle as sorted text, each value with its type, so that a run shows exactly what was sent.
package appevents;

import android.os.Bundle;

import java.util.TreeSet;

public final class BundleText {
    private BundleText() {
    }

    @SuppressWarnings("deprecation")
    public static String of(Bundle bundle) {
        StringBuilder text = new StringBuilder("{");
        for (String key : new TreeSet<>(bundle.keySet())) {
            Object value = bundle.get(key);
            text.append(text.length() > 1 ? ", " : "").append(key).append('=').append(value)
                    .append(" (").append(value == null ? "null" : value.getClass().getSimpleName()).append(')');
        }
        return text.append('}').toString();
    }
}
