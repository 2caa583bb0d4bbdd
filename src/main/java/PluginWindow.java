/**
 * TODO owned by its issue.
 */
public class PluginWindow
{
	public static void show()
	{
	}
}
