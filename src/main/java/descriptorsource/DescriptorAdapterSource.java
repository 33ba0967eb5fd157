package descriptorsource;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import classsource.ClassAdapterSource;
import keys.AdapterKey;
import lookup.MediationAdapter;

/**
 * Descriptors on the class path: the resource META-INF/adapters/NAME holds the class name of the
 * adapter called NAME.
 */
public abstract class DescriptorAdapterSource
{
	public static MediationAdapter getByName( String name )
	{
		ClassLoader loader = DescriptorAdapterSource.class.getClassLoader();
		try ( InputStream in = loader.getResourceAsStream( "META-INF/adapters/" + name ) )
		{
			if ( in == null )
			{
				return null;
			}
			return ClassAdapterSource.getByName( new String( in.readAllBytes(), StandardCharsets.UTF_8 ).trim() );
		}
		catch ( IOException e )
		{
			return null;
		}
	}

	public static MediationAdapter getByKey( AdapterKey key )
	{
		return getByName( key.getName() );
	}
}
