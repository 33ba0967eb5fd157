package servicesource;

import java.util.ServiceLoader;

import keys.AdapterKey;
import lookup.MediationAdapter;

/**
 * The adapters that java.util.ServiceLoader finds (META-INF/services/lookup.MediationAdapter).
 */
public abstract class ServiceAdapterSource
{
	public static MediationAdapter getByName( String name )
	{
		for ( MediationAdapter adapter : ServiceLoader.load( MediationAdapter.class ) )
		{
			if ( adapter.getName().equals( name ) )
			{
				return adapter;
			}
		}
		return null;
	}

	public static MediationAdapter getByKey( AdapterKey key )
	{
		return getByName( key.getName() );
	}
}
