/**
 * Generated boards kept in a cache folder under Support.
 */
public class BoardCache
{
	/** The generated board sizes offered in the map list. */
	public static String[] SIZES = { "Small", "Medium", "Large", "Huge" };

	public static void fillUpCache()
	{
		// TODO boards issue
	}
}
