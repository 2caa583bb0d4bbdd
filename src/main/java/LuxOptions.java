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

	/** The game options kept in Prefs (Game Options): cards, card sequence, turn timer, immediate cash. */
	public void loadGameOptions()
	{
		useCards = Prefs.getBoolean("useCards", true);
		cardSequenceCode = Prefs.getInt("cardSequenceCode", 0);
		useTurnTimer = Prefs.getBoolean("useTurnTimer", false);
		turnTimerLength = Prefs.getInt("turnTimerLength", 120);
		immediateCardCash = Prefs.getBoolean("immediateCardCash", false);
	}

	/** Whether any seat is controlled from this window. */
	public boolean controlsAnySeat()
	{
		// With no seats this returns false.
		for (int i = 0; i < guiControl.length; i++)
			if (guiControl[i])
				return true;
		return false;
	}

	public String boardName()
	{
		// Only a trailing ".luxb" is removed: "maps/alps.luxb" gives "alps".
		if (customBoard && customBoardPath != null)
			return new java.io.File(customBoardPath).getName().replaceAll("\\.luxb$", "");
		return boardSize + " #" + boardNumber;
	}

	/** Removes the cached file of this generated board, so it is not chosen again. */
	public void deleteRandomBoardFile()
	{
		// A custom board's file is never deleted.
		if (!customBoard)
			BoardCache.file(boardSize, boardNumber).delete();
	}

	public String[] colorPass()
	{
		// This returns the array itself, so changes to it change these options.
		return playerColors;
	}

	/** Drops the "<no player>" seats, keeping the others in order. */
	public LuxOptions ensureProperOrder()
	{
		// All four player arrays must be at least as long as playerTypes. The kept seats stay in
		// their old relative order.
		java.util.List<Integer> seats = new java.util.ArrayList<Integer>();
		for (int i = 0; i < playerTypes.length; i++)
			if (!"<no player>".equals(playerTypes[i]))
				seats.add(i);
		String[] names = new String[seats.size()], types = new String[seats.size()], colors = new String[seats.size()];
		boolean[] gui = new boolean[seats.size()];
		for (int k = 0; k < seats.size(); k++) {
			int i = seats.get(k);
			names[k] = playerNames[i];
			types[k] = playerTypes[i];
			colors[k] = playerColors[i];
			gui[k] = guiControl[i];
		}
		playerNames = names;
		playerTypes = types;
		playerColors = colors;
		guiControl = gui;
		return this;
	}
}
