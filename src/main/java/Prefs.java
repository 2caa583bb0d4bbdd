/*
 * Static wrappers over one java.util.prefs node named "lux" under the user root. Each getter
 * returns the given default when the key is absent, or null for the one-argument get. Writes may
 * be held in memory until sync, which logs a failed store instead of throwing.
 */
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * The program's preferences, kept with java.util.prefs.
 */
public class Prefs
{
	static Preferences node = Preferences.userRoot().node("lux");

	public static String get(String key)
	{
		return node.get(key, null);
	}

	public static String get(String key, String def)
	{
		return node.get(key, def);
	}

	public static void put(String key, String value)
	{
		node.put(key, value);
	}

	public static int getInt(String key, int def)
	{
		return node.getInt(key, def);
	}

	public static void putInt(String key, int value)
	{
		node.putInt(key, value);
	}

	public static boolean getBoolean(String key, boolean def)
	{
		return node.getBoolean(key, def);
	}

	public static void putBoolean(String key, boolean value)
	{
		node.putBoolean(key, value);
	}

	public static void sync()
	{
		try {
			node.sync();
		} catch (BackingStoreException e) {
			System.out.println("Prefs -> sync failed: " + e);
		}
	}
}
