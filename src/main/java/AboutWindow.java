/**
 * TODO owned by its issue.
 */
public class AboutWindow
{
	public static void show()
	{
	}
}
