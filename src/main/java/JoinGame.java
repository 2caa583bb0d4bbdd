/**
 * TODO owned by its issue.
 */
public class JoinGame
{
	public static void show()
	{
	}
}
