/*
 * Checks the order in which AdapterLookup consults its sources when finding a MediationAdapter by
 * name or by AdapterKey. Adapters are first found through the service and described listings. Then
 * a class name resolves by name but not by key, a class that is not an adapter falls through to
 * the fallback, and a NameAdapterSource mapping is honoured. Finally, an adapter registered with
 * AdapterRegistry takes over the name it reports. The fallback is static state, so it is set here
 * and cleared at the end.
 */
package lookup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import fallbacksource.FallbackAdapterSource;
import keys.AdapterKey;
import namesource.NameAdapterSource;

import org.junit.Test;

public class AdapterLookupTest {
    /** Listed in META-INF/services/lookup.MediationAdapter and in META-INF/adapters/described. */
    public static class ServiceAdapter implements MediationAdapter {
        @Override
        public String getName() {
            return "service";
        }
    }

    @Test
    public void sourcesAnswerInTheDocumentedOrder() {
        String className = ServiceAdapter.class.getName();
        // Checked before the fallback is set, because afterwards every miss returns the fallback
        // instead of null.
        assertNull(AdapterLookup.findByName("unknown"));
        MediationAdapter registered = () -> "service";
        MediationAdapter fallback = () -> "fallback";
        FallbackAdapterSource.setFallback(fallback);

        assertEquals(ServiceAdapter.class, AdapterLookup.findByName("service").getClass());
        assertEquals(ServiceAdapter.class, AdapterLookup.findByKey(new AdapterKey("described")).getClass());
        // A full class name also resolves by name and yields a ServiceAdapter.
        assertEquals(ServiceAdapter.class, AdapterLookup.findByName(className).getClass());
        // A key is never a class name, and a class that is no adapter is not made.
        assertSame(fallback, AdapterLookup.findByKey(new AdapterKey(className)));
        assertSame(fallback, AdapterLookup.findByName(String.class.getName()));

        // Maps the key named to the adapter's class name, so a key lookup can reach a class
        // through the name source even though a key alone never does.
        NameAdapterSource.add("named", className);
        assertEquals(ServiceAdapter.class, AdapterLookup.findByKey(new AdapterKey("named")).getClass());
        // Once registered, this lambda answers for service by both name and key, ahead of the
        // listed ServiceAdapter.
        AdapterRegistry.register(registered);
        assertSame(registered, AdapterLookup.findByName("service"));
        assertSame(registered, AdapterLookup.findByKey(new AdapterKey("service")));
        // Clears the static fallback so later lookups of unknown names give null again.
        FallbackAdapterSource.setFallback(null);
    }
}
