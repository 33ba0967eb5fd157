/*
 * Resolves a MediationAdapter by asking a fixed chain of sources in order and returning the first
 * non-null result, or null if every source misses. Lookup by name tries the registry, then the
 * name, class, descriptor, service and fallback sources. Lookup by key follows the same order but
 * has no class source step.
 */
package lookup;

import classsource.ClassAdapterSource;
import descriptorsource.DescriptorAdapterSource;
import fallbacksource.FallbackAdapterSource;
import keys.AdapterKey;
import namesource.NameAdapterSource;
import servicesource.ServiceAdapterSource;

public abstract class AdapterLookup
{
	public static MediationAdapter findByName( String name )
	{
		MediationAdapter mediationAdapter = AdapterRegistry.getByName( name );

		// Each later source is asked only while every earlier one has returned null, so moving a
		// block changes which adapter wins when several sources know the same name.
		if ( mediationAdapter == null )
		{
			mediationAdapter = NameAdapterSource.getByName( name );
		}

		if ( mediationAdapter == null )
		{
			mediationAdapter = ClassAdapterSource.getByName( name );
		}

		if ( mediationAdapter == null )
		{
			mediationAdapter = DescriptorAdapterSource.getByName( name );
		}

		if ( mediationAdapter == null )
		{
			mediationAdapter = ServiceAdapterSource.getByName( name );
		}

		if ( mediationAdapter == null )
		{
			mediationAdapter = FallbackAdapterSource.getByName( name );
		}

		return mediationAdapter;
	}

	public static MediationAdapter findByKey( AdapterKey key )
	{
		MediationAdapter mediationAdapter = AdapterRegistry.getByKey( key );

		if ( mediationAdapter == null )
		{
			mediationAdapter = NameAdapterSource.getByKey( key );
		}

		if ( mediationAdapter == null )
		{
			mediationAdapter = DescriptorAdapterSource.getByKey( key );
		}

		if ( mediationAdapter == null )
		{
			mediationAdapter = ServiceAdapterSource.getByKey( key );
		}

		if ( mediationAdapter == null )
		{
			mediationAdapter = FallbackAdapterSource.getByKey( key );
		}

		return mediationAdapter;
	}
}
