package fallbacksource;

import keys.AdapterKey;
import lookup.MediationAdapter;

/**
 * The adapter that the app chose for every name that no other source knows; none until it is set.
 */
public abstract class FallbackAdapterSource
{
	private static volatile MediationAdapter fallback;

	public static void setFallback( MediationAdapter adapter )
	{
		fallback = adapter;
	}

	public static MediationAdapter getByName( String name )
	{
		return fallback;
	}

	public static MediationAdapter getByKey( AdapterKey key )
	{
		return fallback;
	}
}
