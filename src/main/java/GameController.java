/*
 * Runs the Swing board window for one game and turns button and menu clicks into calls on the game
 * world. The constructor calls startGame, which starts a thread on run(); run builds the window
 * once, loads the board, shows the pre-game buttons and then starts the LuxWorld thread. During
 * play, small action classes forward clicks to clickCards, clickCashCards, clickFortify and
 * clickEndTurn, which call the world and swap the buttons held by bottomBarView. setBoardSize,
 * gameOver and clickCards move their Swing work onto the event dispatch thread. The flags
 * nextMapButtonVisible and gameIsOver decide which buttons show and whether closing asks first,
 * and after kill the controller must not be used again.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * run() is the body of the creation thread, the WindowListener methods handle the close box, and
 * actionPerformed handles menu items by their action command strings.
 */
public class GameController extends CrossPlatformGameController implements Runnable, WindowListener, ActionListener {

	/**
	 * Holds one check item per theme folder; actionPerformed compares item text with the chosen
	 * theme to uncheck the rest.
	 */
	private JMenu themeMenu;

	/**
	 * Stacks the scrolling board above the bottom bar; in network games it becomes the top half of
	 * splitPane.
	 */
	private JPanel gamePanel = null;
	/**
	 * Created only when ops.allowNetworkPlayers is set; setBoardSizeRunnable and the toggleChat
	 * command use it whenever netBoss is non-null, so the two must go together.
	 */
	private JSplitPane splitPane = null;

	// Menu Items
	private JCheckBoxMenuItem showContinentsMenuItem;
	/**
	 * Has no listener; gameOverRunnable reads its state to decide whether to start the next map on
	 * its own.
	 */
	private JCheckBoxMenuItem autoplayMenuItem;
	private AbstractAction endGameAction;

	// Actions
	private AbstractAction cardsAction;
	private AbstractAction fortifyAction;
	private AbstractAction endTurnAction;
	private AbstractAction cashCardsAction;
	private AbstractAction nextMapAction;
	private AbstractAction usePicturesAction;

	// Buttons
	private JLabel cardButtonSpacer; // Blank label that keeps the Cash Cards
	// button in place when the Cards button appears.
	SSButton buttonNextMap, buttonCards, buttonFortify, buttonEndTurn, buttonCashCards, buttonReplay,
			buttonGameOptions;
	SSCheckBox buttonVoteNextMap;

	// For network games
	private boolean lostServer = false; // If we lose the connection

	/**
	 * The constructor returns at once: the window, board and world are built later on the thread
	 * that startGame launches.
	 */
	GameController(LuxOptions ops, boolean masterControl, NetBoss netBoss) {
		super(ops, masterControl, netBoss);
		startGame();

	}

	/**
	 * The order matters here: the actions must exist before makeJMenuBar, which builds menu items
	 * from them, and luxView must exist before the menu reads its current theme. The view is first
	 * the content pane so init runs in a shown window; it is later moved into the scroller, and
	 * gamePanel or splitPane replaces it as the content pane.
	 */
	private void createBoardWindow() {

		boardWindow = new SSFrame("Lux");
		boardWindow.setLocationID("BoardWindow");
		boardWindow.addWindowListener(this);
		boardWindow.setResizable(true);
		// Closing is handled by windowClosing, which may ask for confirmation before it calls
		// kill.
		boardWindow.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		luxView = new LuxView(this);
		boardWindow.setContentPane(luxView);

		// setBoardSizeRunnable later packs the window to the board size held in ops.
		boardWindow.setSize(400, 250); // will get set correctly later.
		boardWindow.show();

		luxView.init();

		if (yourTurnSound == null) // if this isn't set, then set it.
			yourTurnSound = new SoundPlayer("Basso.aiff");

		// Create the actions
		cardsAction = new cardsAction(this);
		cashCardsAction = new CashCardsAction(this);
		fortifyAction = new FortifyAction(this);
		endTurnAction = new EndTurnAction(this);
		endGameAction = new EndGameAction(this);
		nextMapAction = new NextMapAction(this);
		// Cash Cards stays disabled until clickCardsRunnable shows cards that hold a set and can
		// be cashed.
		cashCardsAction.setEnabled(false);
		usePicturesAction = new UsePicturesAction(this);

		// Create the menus
		boardWindow.setJMenuBar(makeJMenuBar(null));

		// create the buttons
		buttonNextMap = new SSButton(nextMapAction);
		buttonCards = new SSButton(cardsAction);
		buttonFortify = new SSButton(fortifyAction);
		buttonEndTurn = new SSButton(endTurnAction);
		buttonCashCards = new SSButton(cashCardsAction);
		buttonReplay = new SSButton(new ReplayAction(this));
		buttonReplay.setPreferredWidth(115);
		buttonGameOptions = new SSButton(new GameOptionsAction(this));
		buttonVoteNextMap = new SSCheckBox(new VoteAction(this));
		cardButtonSpacer = new JLabel("          "); // 10 spaces.
		// On Macintosh the turn buttons get a background with alpha 0, so they are fully
		// transparent.
		if (SS.isMacintosh) {
			Color trans = new Color(0.0F, 0.0F, 0.0F, 0.0F);
			buttonNextMap.setBackground(trans);
			buttonCards.setBackground(trans);
			buttonFortify.setBackground(trans);
			buttonEndTurn.setBackground(trans);
			buttonCashCards.setBackground(trans);
			buttonReplay.setBackground(trans);
			buttonGameOptions.setBackground(trans);
		}
		buttonVoteNextMap.setBackground(Color.black);
		buttonVoteNextMap.setForeground(Color.white);

		// create the panel
		gamePanel = new JPanel();
		// The scroller is stacked above the bottom bar.
		gamePanel.setLayout(new BoxLayout(gamePanel, BoxLayout.Y_AXIS));
		// Starts at 600 by 34; setBoardSizeRunnable later gives it the board width and the same
		// 34-pixel height.
		bottomBarView = new BottomBarView(600, 34, this);
		int vgap = 5;
		if (SS.isMacintosh)
			vgap = 2;
		bottomBarView.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, vgap)); // assume
		// minimum bottom bar size. Re-size later if necessary.

		// Create a JScrollPane to scroll LuxView
		JScrollPane scroller = new JScrollPane(luxView);
		scroller.setBorder(null);
		scroller.getVerticalScrollBar().setUnitIncrement(16);
		scroller.getHorizontalScrollBar().setUnitIncrement(10);

		gamePanel.add(scroller);
		gamePanel.add(bottomBarView);

		// In a network game the chat view sits under the game panel in a split pane, and the
		// minimum sizes stop the divider from squeezing either side below 200 or 100 pixels. The
		// split pane is built even when the preference asks for a separate chat window, so
		// toggleChat can restore it later.
		if (ops.allowNetworkPlayers) {
			gamePanel.setMinimumSize(new Dimension(300, 200));
			((JPanel) netBoss.getChatView()).setMinimumSize(new Dimension(300, 100));
			netBoss.prepForDrawer();

			splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, gamePanel, (JPanel) netBoss.getChatView());
			splitPane.setOneTouchExpandable(true);
			splitPane.setBorder(null);
			boardWindow.setContentPane(splitPane);
			netBoss.focusChatField();
			if (Prefs.getBoolean("seperateChatWindow", false)) {
				boardWindow.setContentPane(gamePanel);
				netBoss.goSolo();
			}
		} else {
			boardWindow.setContentPane(gamePanel);
		}
	}

	/**
	 * Create and populate a game's JMenuBar
	 * 
	 * @param forWindow
	 *            The window that the menubar will be for. Determines whether or
	 *            not an endGame menu item needs to exist. This parameter may be
	 *            null to mean that a full JMenuBar should be made for a board
	 *            window.
	 * @return The JMenuBar.
	 */
	public JMenuBar makeJMenuBar(JFrame forWindow) {
		JMenuBar menuBar = new JMenuBar();

		// The File menu is given forWindow, so it can be built for the window that will hold this
		// menu bar.
		menuBar.add(LuxController.getInstance().makeFileMenu(forWindow));

		JMenu menu = new JMenu(Translator.getString("Game"));
		// Mnemonics are set only off Macintosh.
		if (!SS.isMacintosh)
			menu.setMnemonic(KeyEvent.VK_G);
		JMenuItem menuItem;
		menu.add(menuItem = new JMenuItem(cardsAction));
		// Accelerators use the platform menu shortcut mask, so they follow the usual modifier key
		// of each system.
		menuItem.setAccelerator(
				KeyStroke.getKeyStroke(KeyEvent.VK_D, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		menu.add(menuItem = new JMenuItem(cashCardsAction));
		menu.add(menuItem = new JMenuItem(fortifyAction));
		menuItem.setAccelerator(
				KeyStroke.getKeyStroke(KeyEvent.VK_F, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		menu.add(menuItem = new JMenuItem(endTurnAction));
		menuItem.setAccelerator(
				KeyStroke.getKeyStroke(KeyEvent.VK_E, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		menu.addSeparator();
		// This item and the later ones without an Action are routed through setActionCommand into
		// this class's actionPerformed.
		menuItem = new JMenuItem(Translator.getString("PlayerInfo"));
		menuItem.setAccelerator(
				KeyStroke.getKeyStroke(KeyEvent.VK_I, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		menuItem.setActionCommand("playerInfo");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		if (ops.allowNetworkPlayers) {
			// Shown only in network games, and its check state starts from the saved
			// seperateChatWindow preference.
			JCheckBoxMenuItem toggleChatMenuItem = new JCheckBoxMenuItem("Seperate Chat Window");
			toggleChatMenuItem.setAccelerator(
					KeyStroke.getKeyStroke(KeyEvent.VK_T, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
			toggleChatMenuItem.setActionCommand("toggleChat");
			toggleChatMenuItem.setState(Prefs.getBoolean("seperateChatWindow", false));
			toggleChatMenuItem.addActionListener(this);
			menu.add(toggleChatMenuItem);
		}

		menu.addSeparator();

		// End Game is added only when forWindow is null, which means the menu bar is for the board
		// window.
		if (forWindow == null) {
			menu.add(menuItem = new JMenuItem(endGameAction));
			menuItem.setAccelerator(
					KeyStroke.getKeyStroke(KeyEvent.VK_W, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
			menu.addSeparator();
		}

		// Each call replaces this field, and the same goes for showContinentsMenuItem and
		// themeMenu, so they refer to the items of the menu bar built last.
		menu.add(autoplayMenuItem = new JCheckBoxMenuItem(Translator.getString("AutoplayMode")));

		menuBar.add(menu);

		menu = new JMenu(Translator.getString("Board"));
		if (!SS.isMacintosh)
			menu.setMnemonic(KeyEvent.VK_B);
		showContinentsMenuItem = new JCheckBoxMenuItem(Translator.getString("ShowContinents"));
		menuItem = showContinentsMenuItem;
		menuItem.setAccelerator(
				KeyStroke.getKeyStroke(KeyEvent.VK_B, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		menuItem.setActionCommand("showContinents");
		menuItem.addActionListener(this);
		menu.add(menuItem);
		menu.addSeparator();
		themeMenu = new JMenu(Translator.getString("Theme"));
		Vector themes = new Vector();
		// Themes are read from one place, the Themes folder inside the support folder.
		String[] themeLocations = { LuxController.supportFolderPath() + "Themes" };
		for (int l = 0; l < themeLocations.length; l++) {
			File themesDir = new File(themeLocations[l]);
			// If the folder is missing or is not a directory, the theme menu stays empty; inside
			// it, only subfolders count as themes.
			if (themesDir != null && themesDir.isDirectory()) {
				File[] theThemes = themesDir.listFiles();
				for (int i = 0; i < theThemes.length; i++) {
					if (theThemes[i].isDirectory())
						themes.add(theThemes[i].getName());
				}
			}
		}
		// Put the themes in alphabetical order
		boolean madeChange = true;
		// A bubble sort that keeps making passes until no pair of neighbours is out of order,
		// ignoring case; add(i, remove(i+1)) swaps the pair. Example: [ocean, Desert, city]
		// becomes [Desert, city, ocean] on the first pass and [city, Desert, ocean] on the second,
		// and the third pass changes nothing.
		while (madeChange) {
			madeChange = false;
			for (int i = 0; i < themes.size() - 1; i++) {
				if (((String) themes.get(i)).compareToIgnoreCase((String) themes.get(i + 1)) > 0) {
					themes.add(i, themes.remove(i + 1));
					madeChange = true;
				}
			}
		}
		Prefs.get("theme", "Ocean");
		for (int i = 0; i < themes.size(); i++) {
			String name = (String) themes.get(i);
			// The item starts checked when it matches the view's current theme; its command
			// "setTheme:" plus the name is taken apart again in actionPerformed.
			JCheckBoxMenuItem theme = new JCheckBoxMenuItem(name, name.equals(luxView.getTheme()));
			theme.setActionCommand("setTheme:" + name);
			theme.addActionListener(this);
			themeMenu.add(theme);
		}
		menu.add(themeMenu);
		JCheckBoxMenuItem checkMenu = new JCheckBoxMenuItem(usePicturesAction);
		checkMenu.setAccelerator(
				KeyStroke.getKeyStroke(KeyEvent.VK_U, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		menu.add(checkMenu);
		menu.addSeparator();
		menuItem = new JMenuItem(Translator.getString("SaveBoard"));
		menuItem.setAccelerator(
				KeyStroke.getKeyStroke(KeyEvent.VK_S, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		menuItem.setActionCommand("saveBoard");
		menuItem.addActionListener(this);
		menu.add(menuItem);
		menuItem = new JMenuItem(Translator.getString("SaveResizedBoard"));
		menuItem.setActionCommand("saveBoardResized");
		menuItem.addActionListener(this);
		menu.add(menuItem);
		menuItem = new JMenuItem(Translator.getString("GotoSavedBoards"));
		menuItem.setActionCommand("gotoSavedBoard");
		menuItem.addActionListener(this);
		menu.add(menuItem);
		menuItem = new JMenuItem("Screenshot");
		// Adding Alt to the shortcut mask keeps this shortcut apart from Save Board's, which uses
		// the same S key.
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | Event.ALT_MASK));
		menuItem.setActionCommand("screenshot");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menuBar.add(menu);

		menuBar.add(LuxController.getInstance().makeOnlineMenu());
		menuBar.add(LuxController.getInstance().makeHelpMenu());

		return menuBar;
	}

	/**
	 * Assuming that this GameController is already set up, begin the game. This
	 * just kicks off the GameController's thread.
	 */
	void startGame() {
		// The thread runs run(), which builds the window, loads the board and starts the world.
		new Thread(this, "GameController").start(); // start main thread.
	}

	public void setBoardSize() {
		// invokeAndWait blocks the caller until the resize is done. On the event dispatch thread
		// the runnable is run directly, because invokeAndWait cannot be called from that thread.
		if (!SwingUtilities.isEventDispatchThread()) {
			try {
				SwingUtilities.invokeAndWait(setBoardSizeRunnable);
			} catch (Exception e) {
				System.out.println("GameController.setBoardSize() caught an exception");
				e.printStackTrace();
			}
		} else {
			setBoardSizeRunnable.run();
		}
	}

	/**
	 * Sizes the view to ops.width by ops.height, with a 34-pixel bar and, in network games, a
	 * 150-pixel chat panel. Example on a non-Mac system with an 800x600 board: the split pane asks
	 * for 820 by 600+34+150+20 = 804, and the divider goes to 634, so the board and bar sit above
	 * the chat.
	 */
	Runnable setBoardSizeRunnable = new Runnable() {
		public void run() {
			int bottomBar_height = 34;
			int chatPanel_height = 150;

			luxView.setMinimumSize(new Dimension(ops.width, ops.height));
			luxView.setPreferredSize(new Dimension(ops.width, ops.height));
			luxView.setSize(ops.width, ops.height);

			bottomBarView.setMinimumSize(new Dimension(ops.width, bottomBar_height));
			bottomBarView.setPreferredSize(new Dimension(ops.width, bottomBar_height));
			bottomBarView.setSize(ops.width, bottomBar_height);

			int dividerLocation = -1;
			if (netBoss != null) {
				int width_offset = 20;
				if (SS.isMacintosh)
					width_offset = 0;
				int height_offset = 20;
				JPanel chatPanel = (JPanel) netBoss.getChatView();
				chatPanel.setPreferredSize(new Dimension(ops.width, chatPanel_height));
				chatPanel.setSize(new Dimension(ops.width, chatPanel_height));
				splitPane.setPreferredSize(new Dimension(ops.width + width_offset,
						ops.height + bottomBar_height + chatPanel_height + height_offset));
				dividerLocation = ops.height + bottomBar_height;
			}

			// Packing gives the window its natural size before that size is compared with the
			// screen below.
			boardWindow.pack();
			boardWindow.show();
			// Next Map becomes the default button, so Enter triggers it.
			boardWindow.getRootPane().setDefaultButton(buttonNextMap);
			if (dividerLocation != -1) {
				splitPane.setDividerLocation(dividerLocation);
			}

			// getMaximumWindowBounds gives the screen area left over after taskbars and menu bars.
			Rectangle usableRect = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
			Dimension screen = usableRect.getSize();

			// Check to see if the window is bigger than the screen and if so
			// resize it to fit
			int WINDOW_TITLEBAR_HEIGHT = 0;
			if (SS.isMacintosh)
				WINDOW_TITLEBAR_HEIGHT = 20;
			// If the window is too tall and also too wide, it is maximized. If it is only too
			// tall, it gets the full usable height and the board width plus room for a scrollbar
			// (25, or 15 on Mac). If it is only too wide, it gets the screen width minus 5 and a
			// height of board + 34 + 77 (+150 for chat). Example: an 1600x600 local board on a
			// 1280x800 area gives 1275 by 711.
			if (boardWindow.size().getHeight() + WINDOW_TITLEBAR_HEIGHT > screen.getHeight()) {
				// Adjust the divider location to now be on the screen if it is
				// a network game
				if (netBoss != null)
					splitPane.setDividerLocation((int) screen.getHeight() - 100);

				if (boardWindow.size().getWidth() > screen.getWidth()) {
					debug("Maximize the window");
					boardWindow.setExtendedState(Frame.MAXIMIZED_BOTH);
				} else {
					debug("Maximise the height of the window ");

					int SCROLLBAR_SIZE = 25;
					if (SS.isMacintosh)
						SCROLLBAR_SIZE = 15;
					boardWindow.setSize(new Dimension(ops.width + SCROLLBAR_SIZE, (int) screen.getHeight()));
					boardWindow.setLocation(usableRect.getLocation());
				}
			} else if (boardWindow.size().getWidth() > screen.getWidth()) {
				debug("Maximize the width of the window");
				boardWindow.setSize(new Dimension((int) screen.getWidth() - 5,
						ops.height + bottomBar_height + 77 + (netBoss == null ? 0 : chatPanel_height)));
				boardWindow.setLocation(usableRect.getLocation());
			}
		}
	};

	/**
	 * Adds the vote checkbox and clears it, so each vote starts unchecked.
	 */
	protected void giveStartingNetworkButtons() {
		bottomBarView.add(buttonVoteNextMap);
		buttonVoteNextMap.setSelected(false);
	}

	/**
	 * The real meat of what happens when the controller is creating.
	 */

	public void run() {
		// Any failure during creation is only printed, and the thread ends without starting the
		// world.
		try {
			// The window is built only when none exists yet.
			if (boardWindow == null)
				createBoardWindow();
			reloadTutorial();

			luxView.setLoadText(Translator.getString("Initializing"));

			world = new LuxWorld(this);
			try {
				// If the board fails to load, the random board choice is deleted, the window is
				// hidden, an error is shown and the controller is killed. The method then returns,
				// so the world thread never starts.
				new LoadBoard(this); // loads the board.
			} catch (Throwable e) {
				debug("Lux -> a GameController failed to load his board. Kill him off");
				e.printStackTrace();

				ops.deleteRandomBoardFile(); // don't want this choice next
				// time.

				String boardName = null;
				if (ops != null)
					boardName = ops.boardName();

				boardWindow.hide();
				SSOptionPane.showMessageDialog(null,
						"There was an error trying to load the file '" + boardName + "'. \n\n" + e,
						Translator.getString("Error"), JOptionPane.ERROR_MESSAGE);
				kill(null);
				return;
			}
			// when we're here and functional, the board has been loaded.

			world.finishCreation();

			// Once the board is loaded, all turn actions are disabled and nextMapButtonVisible is
			// set, so the board shows with only pre-game buttons until countryClicked or
			// createUserButtons swaps them.
			luxView.setColors(ops.colorPass());
			killUserButtons(false);
			luxView.setLoadText(null);
			nextMapButtonVisible = true;

			// Every button is removed first, so the bar ends up holding only the pre-game set,
			// whatever it held before.
			bottomBarView.remove(buttonCards);
			bottomBarView.remove(buttonFortify);
			bottomBarView.remove(buttonEndTurn);
			bottomBarView.remove(buttonCashCards);
			bottomBarView.remove(cardButtonSpacer);
			bottomBarView.remove(buttonReplay);
			bottomBarView.remove(buttonGameOptions);
			bottomBarView.remove(buttonNextMap);

			// In a network game the vote checkbox shows only if this client controls at least one
			// seat; the loop ORs guiControl, so [false, true, false] gives true. Otherwise nothing
			// is added and nextMapButtonVisible becomes false.
			if (netBoss != null) {
				voteCount = 0;
				boolean weControlSomeone = false;
				for (int i = 0; i < ops.guiControl.length; i++)
					weControlSomeone = weControlSomeone || ops.guiControl[i];
				if (weControlSomeone) {
					bottomBarView.add(buttonVoteNextMap);
					buttonVoteNextMap.setSelected(false);
				} else
					nextMapButtonVisible = false;
			} else {
				// make the next map button visible
				bottomBarView.add(buttonReplay);
				bottomBarView.add(buttonNextMap);
				boardWindow.getRootPane().setDefaultButton(buttonNextMap);
			}

			// This is cleared before the game hook runs and the world thread starts; the world
			// thread is started last, once the buttons are in place.
			gameIsOver = false;
			bottomBarView.revalidate();
			super.startGameHook();

			new Thread(world, "LuxWorld").start(); // start the world.

			doneCreation = true;

			BoardCache.fillUpCache();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public void updateCardButton(int numberCards, boolean hasSet) {
		// The button reads, for example, "Cards (4)". Holding a set makes Cards the default
		// button; otherwise the default is cleared, unless Next Map is showing and keeps it.
		buttonCards.setText(Translator.getString("Cards") + " (" + numberCards + ")");

		if (hasSet)
			boardWindow.getRootPane().setDefaultButton(buttonCards);
		else if (!nextMapButtonVisible)
			boardWindow.getRootPane().setDefaultButton(null);
	}

	/**
	 * At game end in a network game only the master controller gets Options, Replay and Next Map.
	 * Every controller loses the in-game buttons and the vote checkbox, and if autoplay is checked
	 * the next map is scheduled.
	 */
	Runnable gameOverRunnable = new Runnable() {
		public void run() {
			if (netBoss != null) {
				if (masterControl) {
					bottomBarView.add(buttonGameOptions);
					bottomBarView.add(buttonReplay);
					bottomBarView.add(buttonNextMap);
					boardWindow.getRootPane().setDefaultButton(buttonNextMap);
				}
			} else {
				// make the next map button visible
				bottomBarView.add(buttonGameOptions);
				bottomBarView.add(buttonReplay);
				bottomBarView.add(buttonNextMap);
				boardWindow.getRootPane().setDefaultButton(buttonNextMap);
			}

			// get rid of the cards and fortify button
			bottomBarView.remove(buttonCards);
			bottomBarView.remove(buttonFortify);
			bottomBarView.remove(buttonEndTurn);
			bottomBarView.remove(buttonVoteNextMap);
			nextMapButtonVisible = true;
			gameIsOver = true;

			// make things correct
			bottomBarView.revalidate();
			bottomBarView.repaint();

			if (autoplayMenuItem.getState())
				autoplayHandler();
		}
	};

	public void autoplayHandler() {
		// autoplayAction is named here by a string, so renaming that method would break this link.
		EventThread.callMethod(this, "autoplayAction", null, 3000);
	}

	public void autoplayAction(Object dummy) {
		// This does nothing if Next Map has already been used in the meantime; the argument is
		// unused.
		if (nextMapButtonVisible)
			clickNextMap(this);
	}

	public void gameOver() {
		// Uses the same thread routing as setBoardSize, but exceptions here are only printed, with
		// no stack trace.
		if (!SwingUtilities.isEventDispatchThread()) {
			try {
				SwingUtilities.invokeAndWait(gameOverRunnable);
			} catch (Exception e) {
				System.out.println("GameController.gameOver() caught an exception: " + e);
			}
		} else {
			gameOverRunnable.run();
		}
	}

	/**
	 * Toggles the card display. It beeps and does nothing when Next Map is showing (no game in
	 * play) or when whoseCardsToShow returns -1.
	 */
	Runnable clickCardsRunnable = new Runnable() {
		public void run() {
			if (nextMapButtonVisible) // if the next map button is showing
			{
				LuxController.beep();
				return;
			}

			int cardsID = whoseCardsToShow();
			if (cardsID == -1) {
				LuxController.beep();
				return;
			}

			luxView.setHelperText(null);

			// A human current player with more than 4 cards who must cash now (immediate cashing,
			// or turn phase 0) cannot hide the cards unless forceTurnEnd is set. The first refused
			// click enables Cash Cards and later ones beep; for example, with 5 cards in phase 0,
			// Hide enables Cash instead.
			if (luxView.cardsMode()) {
				// if the current user must cash his cards first, don't hide them
				if (ops.guiControl[world.currentPlayer] && !forceTurnEnd
						&& stats.getCards(world.currentPlayer) > 4
						&& (ops.immediateCardCash || world.turnPhase == 0)) {
					if (world.getCurrentPlayerCards().length > 4 && (ops.immediateCardCash || world.turnPhase == 0)) {
						debug("Canceling hideCards because the user must cash first");
						if (!cashCardsAction.isEnabled())
							cashCardsAction.setEnabled(true);
						else {
							LuxController.beep();
						}
						return;
					}
				}

				// The label goes back to the card count only if the view really left cards mode;
				// then Fortify and End Turn take the place of the spacer and Cash button.
				luxView.hideCards();

				if (!luxView.cardsMode()) {
					buttonCards.setText(Translator.getString("Cards") + " (" + stats.getCards(cardsID) + ")");
					boardWindow.getRootPane().setDefaultButton(null);
				}

				cashCardsAction.setEnabled(false);

				bottomBarView.remove(cardButtonSpacer);
				bottomBarView.remove(buttonCashCards);
				bottomBarView.add(buttonFortify);
				bottomBarView.add(buttonEndTurn);
			} else {
				Card[] cards;
				boolean canCash;

				// show the cards
				cards = world.getPlayerCards(cardsID);
				// cards can be cashed in the card phase, or when there are too
				// many and immediate card cashing is activated
				canCash = world.cardPhase() || (cards.length > 4 && ops.immediateCardCash);

				luxView.showCards(cards, canCash, Card.getBestSet(cards, cardsID, world.countries));
				if (tutorialShowCards && cards.length > 0) {
					tutorialShowCards = false;
					luxView.setHelperText(Translator.getString("tutorialShowCards"));
				}

				boolean hideCardsDefault = true; // assume it's the default

				// When cashing is possible and the cards hold a set, Cash becomes the default
				// button instead of Hide. Only a human current player gets Cash enabled, and with
				// more than 4 cards the Cards button is disabled, so the hand can't be hidden
				// before cashing.
				if (canCash) {
					if (Card.containsASet(cards)) {
						hideCardsDefault = false;
						boardWindow.getRootPane().setDefaultButton(buttonCashCards);
						if (tutorialCashCards) {
							tutorialCashCards = false;
							luxView.addHelperText(Translator.getString("tutorialCashCards"));
						}
						if (ops.guiControl[world.currentPlayer]) {
							cashCardsAction.setEnabled(true);
							if (cards.length > 4)
								cardsAction.setEnabled(false);
						}
					}
				} else {
					// When cashing isn't allowed now, a hint appears only once the player holds
					// more than 2 cards.
					if (cards.length > 2)
						luxView.addHelperText(Translator.getString("onlyCashStart"));
				}

				buttonCards.setText(Translator.getString("HideCards"));

				if (hideCardsDefault)
					boardWindow.getRootPane().setDefaultButton(buttonCards);

				bottomBarView.remove(buttonFortify);
				bottomBarView.remove(buttonEndTurn);
				bottomBarView.add(cardButtonSpacer);
				bottomBarView.add(buttonCashCards);
			}
		}
	};

	void clickCards(Object sender) {
		// Routes onto the event dispatch thread like gameOver; the sender is unused.
		if (!SwingUtilities.isEventDispatchThread()) {
			try {
				SwingUtilities.invokeAndWait(clickCardsRunnable);
			} catch (Exception e) {
				System.out.println("GameController.clickCards() caught an exception: " + e);
			}
		} else {
			clickCardsRunnable.run();
		}
	}

	public void clickCashCards(Object sender) {
		Card[] cards;
		boolean cashedCards; // true of the world actually cashed the cards. It
		// doesn't matter if the user had a set, he still might make
		// a mistake and pick the wrong 3 from his set.

		if (ops.guiControl[world.currentPlayer] == false) {
			debug("Only the current player can cash!");
			return;
		}

		// The world checks the cards chosen in the view; a wrong three returns false, which only
		// beeps and leaves the cards open.
		cashedCards = world.cashUserCards(luxView.getSelectedCards());

		if (cashedCards) {
			luxView.hideCards();
			luxView.setHelperText(null);

			// Cards is re-enabled because the show branch of clickCardsRunnable may have disabled
			// it when the player held more than 4 cards.
			cardsAction.setEnabled(true);

			cards = world.getCurrentPlayerCards();
			updateCardButton(cards.length, Card.containsASet(cards));

			cashCardsAction.setEnabled(false);

			bottomBarView.remove(cardButtonSpacer);
			bottomBarView.remove(buttonCashCards);
			bottomBarView.add(buttonFortify);
			bottomBarView.add(buttonEndTurn);

			// auto show cards
			cards = world.getCurrentPlayerCards();
			boolean hasSet = cards.length > 4 || Card.containsASet(cards);
			// show the cards again if there are 5 or more cards, or there's a
			// set and LuxOptionsStatic.whenShowCards is set to 1 (only with set)
			// or there's cards to show and LuxOptionsStatic.whenShowCards is set
			// to 2 (always)
			// or LuxOptionsStatic.whenShowCards is set to 3 (auto-hide)
			if (cards.length > 4 || (LuxOptionsStatic.whenShowCards == 1 && hasSet)
					|| (LuxOptionsStatic.whenShowCards == 2 && cards.length > 0)
					|| LuxOptionsStatic.whenShowCards == 3)
				clickCards(this);

		} else // if we were not able to cash the cards
		{
			LuxController.beep();
		}
	}

	public void clickFortify(Object sender) {
		// Fortify is refused while the cards are showing or when the world won't start the phase.
		// Disabling the action stops the phase from being started twice, and the tutorial hint
		// shows only once.
		if (!luxView.cardsMode() && world.userCanStartFortifyPhase()) {
			fortifyAction.setEnabled(false);

			if (tutorialFirstFortifyPhase) {
				tutorialFirstFortifyPhase = false;
				luxView.setHelperText(Translator.getString("tutorialFirstFortifyPhase"));
			} else
				luxView.setHelperText(null);
		} else
			LuxController.beep();
	}

	public void clickEndTurn(Object sender) {
		// If the cards are showing, armies still need to be placed or the
		// game is over, don't end the turn
		if (luxView.cardsMode() || bottomBarView.getFluxArmies() >= 1 || gameIsOver)
		{
			LuxController.beep();
			return;
		} else {
			luxView.setHelperText(null);

			// The world finishes the turn; this method only checks that it may end and clears the
			// hint.
			world.endUserTurn();
		}
	}

	public void countryClicked(int country, boolean shiftPressed, boolean flipTillDeath, int numberSelected) {
		// The first click on the board while pre-game buttons show (and the game isn't over) swaps
		// them for Cards, Fortify and End Turn and enables those actions. Every click then clears
		// the hint and goes to the world.
		if (nextMapButtonVisible && gameIsOver == false) {
			nextMapButtonVisible = false;
			bottomBarView.remove(buttonReplay);
			bottomBarView.remove(buttonNextMap);
			bottomBarView.remove(buttonVoteNextMap);
			cardsAction.setEnabled(true);
			fortifyAction.setEnabled(true);
			endTurnAction.setEnabled(true);
			bottomBarView.add(buttonCards);
			bottomBarView.add(buttonFortify);
			bottomBarView.add(buttonEndTurn);
			bottomBarView.revalidate();
			LuxController.getInstance().upSharewareCount();
		}

		luxView.setHelperText(null); // if the user does anything, let the
		// helper dissappear
		world.countryClicked(country, shiftPressed, flipTillDeath, numberSelected);
	}

	// Cleans up memory when getting rid of this controller.
	public void kill(Object sender)
	{
		// Only the master controller tells remote players it quit, and only while a game is still
		// running and players are connected.
		if (masterControl && !gameIsOver) // If we're the master and the game
		// isn't over, let other people know
		{
			if (netBoss != null && netBoss.hasPlayingConnections()) {
				netBoss.sendToAll("hostQuitOnPurpose:");
				debug("mc is shutting down a game with active players");
			}
		}

		debug("GC kill");

		// Buttons are taken off the bar and the window is hidden before super.kill. Afterwards the
		// actions, buttons and runnables are null, so no method of this controller may be called
		// again.
		boardWindow.hide();
		bottomBarView.remove(buttonNextMap);
		bottomBarView.remove(buttonCards);
		bottomBarView.remove(buttonFortify);
		bottomBarView.remove(buttonEndTurn);
		bottomBarView.remove(buttonCashCards);
		bottomBarView.remove(cardButtonSpacer);
		bottomBarView.remove(buttonReplay);
		bottomBarView.remove(buttonGameOptions);
		bottomBarView.remove(buttonVoteNextMap);

		super.kill(); // call super's kill on "this"

		// just to make sure every graphical elem of the boardWindow is
		// unreachable
		buttonNextMap = null;
		buttonEndTurn = null;
		buttonFortify = null;
		buttonCards = null;
		buttonCashCards = null;
		buttonReplay = null;
		buttonGameOptions = null;
		buttonVoteNextMap = null;
		themeMenu = null;
		gamePanel = null;
		splitPane = null;
		showContinentsMenuItem = null;
		autoplayMenuItem = null;
		endGameAction = null;
		cardsAction = null;
		fortifyAction = null;
		endTurnAction = null;
		cashCardsAction = null;
		nextMapAction = null;
		usePicturesAction = null;
		// The menu bar and content pane are replaced before dispose, so the frame no longer holds
		// the view or the menus.
		boardWindow.setJMenuBar(null);
		boardWindow.setContentPane(new JPanel());
		boardWindow.dispose();
		boardWindow = null;

		setBoardSizeRunnable = null;
		gameOverRunnable = null;
		clickCardsRunnable = null;
	}

	// enable buttons etc
	public void giveUserButtons() {
		// Enables the turn actions and refreshes the Cards label through the action's NAME, so
		// every button and menu item built from it updates too.
		endTurnAction.setEnabled(true);
		cardsAction.setEnabled(true);
		cardsAction.putValue(AbstractAction.NAME, Translator.getString("Cards") + " (" + world.getCurrentPlayerCards().length
				+ ")");
		fortifyAction.setEnabled(true);
	}

	// disable buttons etc
	public void killUserButtons(boolean allowCardButton) {
		// With allowCardButton true, Cards stays usable while End Turn and Fortify are disabled;
		// run passes false.
		if (!allowCardButton)
			cardsAction.setEnabled(false);
		endTurnAction.setEnabled(false);
		fortifyAction.setEnabled(false);
	}

	// If freeGuests is true, give this players countries and armies to the
	// guests, otherwise take the player over.
	void lostClient(String clientName, boolean freeGuests) {
		if (checkLostPlayerIsEliminated(clientName)) // if returns true, he was
			// eliminated and no further action is needed.
			return;

		// A lost client who was not eliminated gets a beep, and then either the guests get his
		// countries and armies or this controller takes his seat.
		LuxController.beep();
		if (freeGuests)
			giveGuestPlayer(clientName);
		else
			takeOverPlayer(clientName);
	}

	void lostServer(String serverName) {
		// The message depends on whether the host quit on purpose, which is also printed to the
		// chat. Setting lostServer lets windowClosing close the window without asking.
		boardWindow.show(); // make sure the window is visible
		LuxController.beep();
		if (netBoss.hostQuitOnPurpose) {
			netBoss.print("<< " + Translator.getString("Thehostofthisgame") + " (" + serverName + ") "
					+ Translator.getString("justendedthegameonpurpose") + " >>");
			SSOptionPane.showMessageDialog(boardWindow, Translator.getString("Thehostofthisgame") + " (" + serverName
					+ ") " + Translator.getString("justendedthegameonpurpose"));
		} else {
			SSOptionPane.showMessageDialog(boardWindow, Translator.getString("ConnectionLostWords"),
					Translator.getString("ConnectionLost"), JOptionPane.ERROR_MESSAGE);
		}
		luxView.lostServer(); // let the luxview know so that it can darken the
		// board.
		lostServer = true;
	}

	// Actions
	public static class cardsAction extends AbstractAction {
		/**
		 * Each action class below keeps its controller and forwards actionPerformed to one
		 * controller method. Its label is translated when it is built, and enabling or disabling
		 * it changes every button and menu item built from it.
		 */
		private final GameController controller;

		public cardsAction(GameController controller) {
			super(Translator.getString("Cards"));
			this.controller = controller;
		}

		public void actionPerformed(ActionEvent e) {
			controller.clickCards(this);
		}
	}

	public static class FortifyAction extends AbstractAction {
		private final GameController controller;

		public FortifyAction(GameController controller) {
			super(Translator.getString("Fortify"));
			this.controller = controller;
		}

		public void actionPerformed(ActionEvent e) {
			controller.clickFortify(this);
		}
	}

	public static class EndTurnAction extends AbstractAction {
		private final GameController controller;

		public EndTurnAction(GameController controller) {
			super(Translator.getString("EndTurn"));
			this.controller = controller;
		}

		public void actionPerformed(ActionEvent e) {
			controller.clickEndTurn(this);
		}
	}

	public static class CashCardsAction extends AbstractAction {
		private final GameController controller;

		public CashCardsAction(GameController controller) {
			super(Translator.getString("CashCards"));
			this.controller = controller;
		}

		public void actionPerformed(ActionEvent e) {
			controller.clickCashCards(this);
		}
	}

	public static class EndGameAction extends AbstractAction {
		private final GameController controller;

		public EndGameAction(GameController controller) {
			super(Translator.getString("EndGame"));
			this.controller = controller;
		}

		public void actionPerformed(ActionEvent e) {
			// Passing null sends End Game through the same confirm-then-kill path as the window's
			// close box.
			controller.windowClosing(null);
		}
	}

	public static class NextMapAction extends AbstractAction {
		private final GameController controller;

		public NextMapAction(GameController controller) {
			super(Translator.getString("PlayNextMap"));
			this.controller = controller;
		}

		public void actionPerformed(ActionEvent e) {
			controller.clickNextMap(this);
		}
	}

	public static class ReplayAction extends AbstractAction {
		private final GameController controller;

		public ReplayAction(GameController controller) {
			super(Translator.getString("ReplayMap"));
			this.controller = controller;
		}

		public void actionPerformed(ActionEvent e) {
			controller.clickReplayMap(this);
		}
	}

	public static class UsePicturesAction extends AbstractAction {
		private final GameController controller;

		public UsePicturesAction(GameController controller) {
			super(Translator.getString("UsePictures"));
			this.controller = controller;
		}

		public void actionPerformed(ActionEvent e) {
			// Toggles pictures directly, the same as the "usePictures" command in actionPerformed.
			controller.luxView.togglePictures();
		}
	}

	public static class GameOptionsAction extends AbstractAction {
		private final GameController controller;

		public GameOptionsAction(GameController controller) {
			super(Translator.getString("GameOptions"));
			this.controller = controller;
		}

		public void actionPerformed(ActionEvent e) {
			controller.clickGameOptions(this);
		}
	}

	public static class VoteAction extends AbstractAction {
		private final GameController controller;

		public VoteAction(GameController controller) {
			super(Translator.getString("VoteForNextMap"));
			this.controller = controller;
		}

		public void actionPerformed(ActionEvent e) {
			controller.vote();
		}
	}

	public void vote() {
		// The master controller counts its own vote directly; other clients send theirs through
		// netBoss.
		boolean voteFor = buttonVoteNextMap.isSelected();
		if (masterControl) {
			recieveVote(voteFor);
		} else {
			netBoss.passVote(voteFor);
		}
	}

	// END ACTIONS
	/**
	 * Begin WindowListener implementation
	 */
	public void windowOpened(WindowEvent e) {
	}

	public void windowClosed(WindowEvent e) {
	}

	public void windowClosing(WindowEvent e) {
		// The window closes without asking in a local game with no game running (it is over, or
		// Next Map is showing) and in a network game whose server is lost. Otherwise the master
		// controller with connected players gets a warning question, everyone else the plain one,
		// and any answer but Yes keeps the window open.
		if (!((netBoss == null && (gameIsOver || nextMapButtonVisible)) || (netBoss != null && lostServer))) {
			int answer = JOptionPane.NO_OPTION;
			// If we're the master, the game isn't over and other players are
			// still connected
			if (masterControl && !gameIsOver && netBoss != null && netBoss.hasPlayingConnections())
			{
				answer = SSOptionPane.showConfirmDialog(luxView, Translator.getString("endGameQuestionClients"),
						Translator.getString("endGameTitle"), JOptionPane.YES_NO_OPTION);
			} else {
				answer = SSOptionPane.showConfirmDialog(luxView, Translator.getString("endGameQuestion"),
						Translator.getString("endGameTitle"), JOptionPane.YES_NO_OPTION);
			}

			if (answer != JOptionPane.YES_OPTION)
				return;
		}
		kill(this);
	}

	public void windowActivated(WindowEvent e) {
	}

	public void windowDeactivated(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	/**
	 * ActionListener implementation
	 */
	public void actionPerformed(ActionEvent event) {
		// Each known command returns after it is handled; an unknown one is only logged, and any
		// exception is printed.
		try {
			// Get the action command
			String command = event.getActionCommand();

			// Player Info
			if ("playerInfo".equals(command)) {
				if (playerInfo == null)
					playerInfo = new PlayerInfoController(this);
				playerInfo.show(this);
				return;
			}
			if ("saveBoard".equals(command)) {
				saveBoard();
				return;
			}
			if ("saveBoardResized".equals(command)) {
				saveResizedBoard();
				return;
			}
			if ("screenshot".equals(command)) {
				// The screenshot is named after the date and board name. If that PNG exists, ".1",
				// ".2" and so on are tried until a free name is found; for example, if X.png and
				// X.1.png exist, the base becomes X.2. The PNG and the JPEG share this base, but
				// only the PNG is checked.
				String dir = LuxController.supportFolderPath() + "Screenshots" + File.separator;
				File dirFile = new File(dir);
				dirFile.mkdirs();

				Calendar cal = Calendar.getInstance();

				debug("Saving screenshot into " + dir);
				String filename = dir + SS.monthNames[cal.get(Calendar.MONTH)] + " " + cal.get(Calendar.DATE) + ", "
						+ cal.get(Calendar.YEAR) + "_" + ops.boardName();
				if (new File(filename + ".png").exists()) {
					int i;
					for (i = 1; new File(filename + "." + i + ".png").exists(); i++) {
					}
					filename = filename + "." + i;
				}
				GraphicsTool.saveComponentAsPNG(luxView, filename, true);
				GraphicsTool.saveComponentAsJPEG(luxView, filename, false);
				SSOptionPane.showMessageDialog(boardWindow, "A screenshot has been saved in: \n" + dir);
				return;
			}
			if ("gotoSavedBoard".equals(command)) {
				FolderLauncher.openPath(LuxController.supportFolderPath() + "Boards" + File.separator + "Saved");
				return;
			}

			if ("showContinents".equals(command)) {
				luxView.showContinentBonuses(this);
				return;
			}

			if ("toggleChat".equals(command)) {
				debug("toggle chat window");
				if (netBoss != null) {
					// A chat in its own window is put back into the split pane, after the same
					// prepForDrawer step createBoardWindow uses; otherwise it is moved out. The
					// preference is saved so the next game starts the same way, and a local game
					// just beeps.
					if (netBoss.activeSoloWindow() == true) {
						// Go back to having it in the gamewindow
						netBoss.prepForDrawer();
						splitPane.setLeftComponent(gamePanel);
						splitPane.setRightComponent((JPanel) netBoss.getChatView());
						boardWindow.setContentPane(splitPane);
						boardWindow.pack();
						Prefs.putBoolean("seperateChatWindow", false);
					} else {
						// pop out the chat into it's own window
						boardWindow.setContentPane(gamePanel);
						boardWindow.pack();
						netBoss.goSolo();
						Prefs.putBoolean("seperateChatWindow", true);
					}

					netBoss.focusChatField();
				} else {
					SS.beep();
				}
				return;
			}

			if ("usePictures".equals(command)) {
				luxView.togglePictures();
				return;
			} else if (command.startsWith("setTheme:")) {
				// 9 is the length of "setTheme:". Every item whose text differs from the theme is
				// unchecked, and the clicked item keeps the state Swing gave it.
				String theme = command.substring(9);
				// first, uncheck the old theme
				int num = themeMenu.getItemCount();
				for (int i = 0; i < num; i++) {
					if (!themeMenu.getItem(i).getText().equals(theme))
						((JCheckBoxMenuItem) themeMenu.getItem(i)).setState(false);
				}

				luxView.changeTheme(theme);
				return;
			}

			// If we have not returned any sort of findings designed for the
			// game controller menu, warn the user.
			debug("Lux -> Unimplemented action command: " + command);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public void saveBoard() {
		// A custom board already saved only shows its path. Otherwise the suggested name is the
		// board name, or boardSize and boardNumber joined as text (2 and 15 give "215"). Cancel
		// returns null and saves nothing, and ".luxb" is added when missing.
		if (ops.customBoard && ops.boardFile.existsCustom()) {
			SSOptionPane.showMessageDialog(boardWindow,
					Translator.getString("boardAlreadySaved") + " " + ops.boardFile.pathCustom() + ".");
			return;
		} else {
			String name;
			if (ops.customBoard)
				name = ops.boardName();
			else
				name = "" + ops.boardSize + (ops.boardNumber);
			String filename = SSOptionPane.showInputDialog(boardWindow,
					Translator.getString("SaveBoardAs") + ":", name);
			if (filename == null)
				return;
			if (!filename.endsWith(".luxb"))
				filename += ".luxb";
			ops.boardFile.saveCustom(filename);
			LuxController.getInstance().fillMapSelector(filename);

			SSOptionPane.showMessageDialog(boardWindow,
					"The board has been saved. It will now be available from your map selector.");
		}
	}

	public void saveResizedBoard() {
		String name;
		if (ops.customBoard)
			name = ops.boardName();
		else
			name = "" + ops.boardSize + (ops.boardNumber);
		JOptionPane optionPane = new JOptionPane();
		// The percentage is turned into a factor below, so the default of 150 means 1.5 times the
		// size.
		JTextField resizeBy = new JTextField("150");
		JTextField resizeName = new JTextField("resized " + name);
		Object msg[] = { Translator.getString("ResizeTo") + "      %:", resizeBy,
				Translator.getString("SaveBoardAs") + ":", resizeName };
		optionPane.setMessage(msg);
		optionPane.setOptionType(JOptionPane.OK_CANCEL_OPTION);
		JDialog dialog = optionPane.createDialog(boardWindow, Translator.getString("resizeTitle"));
		dialog.show();
		Object value = optionPane.getValue();
		// Only OK saves; closing the dialog or pressing Cancel does nothing.
		if (value != null && value instanceof Integer) {
			int i = ((Integer) value).intValue();
			if (i == JOptionPane.CLOSED_OPTION)
				return;
			else if (i == JOptionPane.OK_OPTION)
			{
				String filename = resizeName.getText();
				// Text that isn't a number makes parseFloat throw, and actionPerformed's catch
				// prints it, so nothing is saved.
				float resizeByFloat = 0.01f * Float.parseFloat(resizeBy.getText());
				if (!filename.endsWith(".luxb"))
					filename += ".luxb";
				ops.boardFile.saveResized(resizeByFloat, filename);
				LuxController.getInstance().fillMapSelector(filename);

				SSOptionPane.showMessageDialog(boardWindow,
						"The resized board has been saved. It will now be available from your map selector.");
			}
		}
	}

	public void createUserButtons() {
		// Shows the in-game buttons like countryClicked's first click does, but leaves the
		// actions' enabled state as it is.
		nextMapButtonVisible = false;
		bottomBarView.remove(buttonReplay);
		bottomBarView.remove(buttonNextMap);
		bottomBarView.remove(buttonVoteNextMap);
		bottomBarView.add(buttonCards);
		bottomBarView.add(buttonFortify);
		bottomBarView.add(buttonEndTurn);
		bottomBarView.revalidate();
	}

	public void turnVoteButtonOff() {
		buttonVoteNextMap.setSelected(false);
	}

	void uncheckShowContinents() {
		showContinentsMenuItem.setState(false);
	}

}
