/*
 * Holds two adjacent integer view identifiers as shared constants.
 */
package ids;

public abstract class ResourceIdsSecond {
	public static final int firstViewId = 2131755766;

	public static final int secondViewId = 2131755767;
}
