/*
 * Maps names to class names and hands each lookup to ClassAdapterSource. A name therefore gives a
 * new adapter every time, or null when the name is unknown or its class cannot be created.
 */
package namesource;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import classsource.ClassAdapterSource;
import keys.AdapterKey;
import lookup.MediationAdapter;

/**
 * Names that the app gave to adapter classes; each lookup creates the named class.
 */
public abstract class NameAdapterSource
{
	private static final Map<String, String> classNames = new ConcurrentHashMap<>();

	public static void add( String name, String className )
	{
		// Adding a name again replaces its class name.
		classNames.put( name, className );
	}

	public static MediationAdapter getByName( String name )
	{
		String className = classNames.get( name );
		return className == null ? null : ClassAdapterSource.getByName( className );
	}

	public static MediationAdapter getByKey( AdapterKey key )
	{
		return getByName( key.getName() );
	}
}
