/*
 * Holds four consecutive integer layout resource identifiers as shared constants.
 */
package ids;

public abstract class ResourceIdsFirst {
	public static final int firstLayoutId = 2131427391;

	public static final int secondLayoutId = 2131427392;

	public static final int thirdLayoutId = 2131427393;

	public static final int fourthLayoutId = 2131427394;
}
