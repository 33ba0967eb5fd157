package lookup;

/**
 * An adapter to one ad network, known by the network's name.
 */
public interface MediationAdapter
{
	String getName();
}
