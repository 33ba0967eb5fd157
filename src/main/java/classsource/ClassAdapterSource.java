package classsource;

import lookup.MediationAdapter;

/**
 * Takes the name as a class name and creates that class when it is a MediationAdapter.
 */
public abstract class ClassAdapterSource
{
	public static MediationAdapter getByName( String className )
	{
		try
		{
			Class<?> type = Class.forName( className );
			if ( !MediationAdapter.class.isAssignableFrom( type ) )
			{
				return null;
			}
			return (MediationAdapter) type.getDeclaredConstructor().newInstance();
		}
		catch ( ReflectiveOperationException | LinkageError e )
		{
			return null;
		}
	}
}
