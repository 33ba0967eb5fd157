/*
 * Keeps registered adapters in a map keyed by getName. Lookups by name and by AdapterKey read the
 * same map.
 */
package lookup;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import keys.AdapterKey;

/**
 * The adapters that the app registered itself, by name.
 */
public abstract class AdapterRegistry
{
	private static final Map<String, MediationAdapter> adapters = new ConcurrentHashMap<>();

	public static void register( MediationAdapter adapter )
	{
		// A second adapter with the same name replaces the first.
		adapters.put( adapter.getName(), adapter );
	}

	public static MediationAdapter getByName( String name )
	{
		return adapters.get( name );
	}

	public static MediationAdapter getByKey( AdapterKey key )
	{
		return getByName( key.getName() );
	}
}
