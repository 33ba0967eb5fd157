package keys;

/**
 * Names an adapter by its network's name, never by its class.
 */
public final class AdapterKey
{
	private final String name;

	public AdapterKey( String name )
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
