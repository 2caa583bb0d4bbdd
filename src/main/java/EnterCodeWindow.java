/**
 * TODO owned by its issue.
 */
public class EnterCodeWindow
{
	public static void show()
	{
	}
}
