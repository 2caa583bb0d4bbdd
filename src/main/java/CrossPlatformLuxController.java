import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.BufferedReader;
import java.util.Random;
import java.util.Vector;

/**
 * The base of LuxController: the shared instance, the New Game window's fields, the player types
 * and map list, the options of a new game, quitting, the tutorial switch and the trial count.
 */
public abstract class CrossPlatformLuxController
{
	/** The trial plays this many maps; past it Play a Game is locked. */
	static final int SHAREWARE_LIMIT = 30;

	static LuxController sharedController;

	SSFrame newGameWindow;

	Vector allAgents = new Vector();
	Vector easyAgents = new Vector(java.util.Arrays.asList("Angry"));
	Vector mediumAgents = new Vector(java.util.Arrays.asList("Pixie", "Cluster"));
	Vector hardAgents = new Vector(java.util.Arrays.asList("Yakool"));

	SSTextField[] playerNames;
	SSComboBox[] playerTypes;
	SSColorWell[] playerColors;
	SSComboBox mapSelector;
	SSComboBox initialCountries;
	SSComboBox initialArmies;
	SSCheckBox allowNetworkPlayers;
	SSCheckBox internetPublic;

	boolean sharewareVersion = true;
	int sharewareCount = 0;

	/** The open game windows. */
	Vector windows = new Vector();

	static Random random = new Random();

	/**
	 * Null until sharedController is set; the game controller's constructor checks for that.
	 */
	public static LuxController getInstance()
	{
		return sharedController;
	}

	/** The URL path of the running jar (or classes folder), as supportFolderPath parses it. */
	static String jarLocation()
	{
		try {
			return CrossPlatformLuxController.class.getProtectionDomain().getCodeSource().getLocation().getPath();
		} catch (Exception e) {
			// Falls back to a plain file path in the working directory.
			return System.getProperty("user.dir") + File.separator + "lux.jar";
		}
	}

	static void debug(String text)
	{
		System.out.println(text);
	}

	static String groupName(String key)
	{
		// resolveType finds group lines by this same text, so both must build it here.
		return "-- " + Translator.getString(key) + " --";
	}

	/** Human, the computer players grouped by skill, and no player, in every type box. */
	void fillPlayerTypes()
	{
		for (int i = 0; i < playerTypes.length; i++) {
			playerTypes[i].removeAllItems();
			playerTypes[i].addItem("Human");
			addGroup(playerTypes[i], "Easy", easyAgents);
			addGroup(playerTypes[i], "Medium", mediumAgents);
			addGroup(playerTypes[i], "Hard", hardAgents);
			playerTypes[i].addItem("<no player>");
		}
	}

	private void addGroup(SSComboBox box, String key, Vector agents)
	{
		box.addItem(groupName(key));
		for (int i = 0; i < agents.size(); i++)
			box.addItem(agents.get(i));
	}

	/** The generated board sizes and every .luxb file in Support/Boards and Support/Boards/Saved. */
	void fillMapSelector(String select)
	{
		mapSelector.removeAllItems();
		for (int i = 0; i < BoardCache.SIZES.length; i++)
			mapSelector.addItem(BoardCache.SIZES[i]);
		Vector<File> files = boardFiles();
		for (int i = 0; i < files.size(); i++)
			mapSelector.addItem(files.get(i).getName().substring(0, files.get(i).getName().length() - 5));
		if (select != null)
			mapSelector.setSelectedItem(select.replaceAll("\\.luxb$", ""));
	}

	static Vector<File> boardFiles()
	{
		Vector<File> result = new Vector<File>();
		String boards = LuxController.supportFolderPath() + "Boards";
		String[] folders = { boards, boards + File.separator + "Saved" };
		for (int f = 0; f < folders.length; f++) {
			// Null when the folder is missing or cannot be read; that folder is skipped.
			File[] files = new File(folders[f]).listFiles();
			if (files == null)
				continue;
			// Sorted within each folder, Boards before Saved. clickNextMap steps through the files
			// in this order.
			java.util.Arrays.sort(files);
			for (int i = 0; i < files.length; i++)
				if (files[i].getName().endsWith(".luxb"))
					result.add(files[i]);
		}
		return result;
	}

	/** The larger of the count kept in Prefs and the one kept in the trial file. */
	void setInitialSharewareCount()
	{
		// The larger count is kept, so clearing only one of the two stores does not lower it.
		sharewareCount = Math.max(sharewareCount, readSharewareFile());
		Prefs.putInt("windowSelection", sharewareCount);
	}

	static int readSharewareFile()
	{
		try {
			BufferedReader in = new BufferedReader(new FileReader(LuxController.getSharewareFilename()));
			try {
				// A missing, empty or non-numeric file reads as 0.
				return Integer.parseInt(in.readLine().trim());
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return 0;
		}
	}

	/** One more map begun in the trial: kept in Prefs and in the trial file. */
	void upSharewareCount()
	{
		if (!sharewareVersion)
			return;
		// Prefs is written first; if the file write fails, the raised count stays in Prefs.
		sharewareCount++;
		Prefs.putInt("windowSelection", sharewareCount);
		Prefs.sync();
		try {
			FileWriter out = new FileWriter(LuxController.getSharewareFilename());
			try {
				out.write(sharewareCount + "\n");
			} finally {
				out.close();
			}
		} catch (Exception e) {
			debug("Lux -> could not write the trial count: " + e);
		}
	}

	/** True, with the trial-over window shown, once the trial has played its maps. */
	boolean isSharewareLocked()
	{
		// Counts 0 to 29 may begin a map; from 30 on every check shows the trial-over window
		// again.
		if (sharewareVersion && sharewareCount >= SHAREWARE_LIMIT) {
			((LuxController) this).showSharewareOverWindow();
			return true;
		}
		return false;
	}

	void doneSubclassConstructor()
	{
		BoardCache.fillUpCache();
	}

	boolean allowNetworkPlayers()
	{
		// Network players only outside the trial.
		return allowNetworkPlayers.isSelected() && !sharewareVersion;
	}

	boolean internetPublic()
	{
		return internetPublic.isSelected();
	}

	/** The options of a new game, from the window and the game options kept in Prefs. */
	LuxOptions currentOptions()
	{
		LuxOptions ops = new LuxOptions();
		int n = playerNames.length;
		ops.playerNames = new String[n];
		ops.playerTypes = new String[n];
		ops.playerColors = new String[n];
		ops.guiControl = new boolean[n];
		for (int i = 0; i < n; i++) {
			ops.playerNames[i] = playerNames[i].getText();
			ops.playerTypes[i] = resolveType((String) playerTypes[i].getSelectedItem());
			ops.playerColors[i] = LuxController.stringFromColor(playerColors[i].getColor());
			ops.guiControl[i] = "Human".equals(ops.playerTypes[i]);
		}
		String map = (String) mapSelector.getSelectedItem();
		// Custom unless the name matches a generated size. A name with no matching file leaves
		// customBoardPath unset.
		ops.customBoard = true;
		ops.boardSize = "custom";
		for (int i = 0; i < BoardCache.SIZES.length; i++)
			if (BoardCache.SIZES[i].equals(map)) {
				ops.customBoard = false;
				ops.boardSize = BoardCache.SIZES[i];
				ops.boardNumber = BoardCache.nextNumber(BoardCache.SIZES[i]);
			}
		if (ops.customBoard) {
			Vector<File> files = boardFiles();
			for (int i = 0; i < files.size(); i++)
				if (files.get(i).getName().equals(map + ".luxb"))
					ops.customBoardPath = files.get(i).getPath();
		}
		ops.initialCountries = (String) initialCountries.getSelectedItem();
		ops.initialArmies = (String) initialArmies.getSelectedItem();
		ops.allowNetworkPlayers = allowNetworkPlayers();
		// Last, so card and timer options come from Prefs and not from the window.
		ops.loadGameOptions();
		return ops;
	}

	/** A group line means a random computer player of that group. */
	String resolveType(String type)
	{
		Vector group;
		if (type.equals(groupName("Easy")))
			group = easyAgents;
		else if (type.equals(groupName("Medium")))
			group = mediumAgents;
		else if (type.equals(groupName("Hard")))
			group = hardAgents;
		else
			return type;
		// Chosen again on each call, so two seats on the same group may get different players.
		return (String) group.get(random.nextInt(group.size()));
	}

	void quit()
	{
		((LuxController) this).saveSelectionsToDefs();
		// The closing nag shows before the program ends.
		if (sharewareVersion)
			ClosingNagWindow.show();
		((LuxController) this).terminate(this);
	}

	void restartTutorial(Object sender)
	{
		Prefs.putBoolean("tutorial", true);
		for (int i = 0; i < windows.size(); i++)
			((GameController) windows.get(i)).reloadTutorial();
	}

	void stopTutorial(Object sender)
	{
		Prefs.putBoolean("tutorial", false);
		for (int i = 0; i < windows.size(); i++)
			((GameController) windows.get(i)).reloadTutorial();
	}
}
