/**
 * Reads the board of control.ops into the world and the view.
 */
public class LoadBoard
{
	public LoadBoard(GameController control) throws Exception
	{
		// TODO boards issue
	}
}
