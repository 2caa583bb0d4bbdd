/**
 * The options of one game: players, board and rules.
 */
public class LuxOptions
{
	public String[] playerNames = new String[0];
	public String[] playerTypes = new String[0];
	public String[] playerColors = new String[0];
	public boolean[] guiControl = new boolean[0];

	public String boardSize = "custom";
	public int boardNumber;
	public boolean customBoard;
	public String customBoardPath;
	public BoardFile boardFile;
	public int width = 600;
	public int height = 400;

	public String initialCountries = "random";
	public String initialArmies = "even";
	public boolean allowNetworkPlayers;
	public boolean useCards = true;
	public int cardSequenceCode;
	public boolean useTurnTimer;
	public int turnTimerLength = 120;
	public boolean immediateCardCash;

	public String boardName()
	{
		if (customBoard && customBoardPath != null)
			return new java.io.File(customBoardPath).getName().replaceAll("\\.luxb$", "");
		return boardSize + " #" + boardNumber;
	}

	public void deleteRandomBoardFile()
	{
		// TODO boards issue
	}

	public String[] colorPass()
	{
		return playerColors;
	}

	public LuxOptions ensureProperOrder()
	{
		return this; // TODO
	}
}
