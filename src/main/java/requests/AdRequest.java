package requests;

/**
 * A request for one ad; the load steps hand its internal form to the library's loader.
 */
public class AdRequest
{
	public AdRequest getInternalRequest()
	{
		return this;
	}
}
