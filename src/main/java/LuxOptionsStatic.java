/**
 * Preferences that the view and controller read often, loaded from Prefs by reloadStatics().
 */
public class LuxOptionsStatic
{
	public static int whenShowCards = 0;
	public static int explosions = 2;
	public static boolean useSound = true;
	public static boolean usePoofs = true;

	public static void reloadStatics()
	{
		// These defaults match the field initialisers, so a missing preference leaves the value as
		// it started.
		whenShowCards = Prefs.getInt("whenShowCards", 0);
		explosions = Prefs.getInt("explosions", 2);
		useSound = Prefs.getBoolean("useSound", true);
		usePoofs = Prefs.getBoolean("usePoofs", true);
	}
}
