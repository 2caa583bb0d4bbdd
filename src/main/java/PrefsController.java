/**
 * TODO owned by its issue.
 */
public class PrefsController
{
	public static void show()
	{
	}
}
