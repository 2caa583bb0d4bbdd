import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The program's words, from Translator.properties. An unknown key returns itself.
 */
public class Translator
{
	static ResourceBundle bundle = ResourceBundle.getBundle("Translator");

	public static String getString(String key)
	{
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			// An unknown key is shown as the key itself instead of failing.
			return key;
		}
	}
}
