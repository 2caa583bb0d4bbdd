import java.awt.Toolkit;

/**
 * Small shared helpers: the platform, month names, the system beep and debug output.
 */
public class SS
{
	/**
	 * An unset os.name counts as not a Mac.
	 */
	public static boolean isMacintosh = System.getProperty("os.name", "").toLowerCase().startsWith("mac");

	/**
	 * Index 0 is January, so a 1-based month needs minus one.
	 */
	public static String[] monthNames = { "January", "February", "March", "April", "May", "June", "July",
			"August", "September", "October", "November", "December" };

	public static void beep()
	{
		Toolkit.getDefaultToolkit().beep();
	}

	public static void debug(String text)
	{
		System.out.println(text);
	}
}
