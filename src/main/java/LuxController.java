/*
 * Builds and runs the game's start-up window and application menus, and resolves where support
 * files live on disk. The constructor fills the new-game window from saved preferences, checks the
 * stored registration, and only then builds the menu bar, because the File menu's items depend on
 * the registration result. Each button and menu item carries an action command string that
 * actionPerformed dispatches on. Player, map and option choices are written back to Prefs by
 * saveSelectionsToDefs under the same keys the constructor reads. supportFolderPath works out the
 * support folder once on non-Mac systems, caches it, and bundleResourcesLocation derives the
 * install folder from that path.
 */
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import net.roydesign.mac.MRJAdapter;

/**
 * Concrete controller that listens to its own buttons and menu items through ActionListener and to
 * new-game window events through WindowListener.
 */
public class LuxController extends CrossPlatformLuxController implements ActionListener, WindowListener
{
	////////////////////////////////   Making of the Lux Controller   ////////////////////////////

	JMenuBar	menuBar;

	/**
	 * Computed once when the class loads, by joining the os.name, os.version and os.arch system
	 * properties inside the parentheses.
	 */
	public static final String userAgent = "Lux v 4.21 (" + System.getProperty("os.name") + " " + System.getProperty("os.version") + " " + System.getProperty("os.arch") + ")";

	////////////////////////////////   Interface Elements   ////////////////////////////

	private SSButton playButton;
	/**
	 * Shows either the stored registration name or the unregistered placeholder. The constructor
	 * and registerCode both update it.
	 */
	JLabel registration;

	////////////////////// main()

	public static void main(String args[])
	{
		// Arguments are only echoed to standard output and are not otherwise used.
		for (int i = 0; i < args.length; i++)
			System.out.println("Lux argument = " + args[i]);

		// If the system look and feel can't be set, the stack trace is printed and start-up
		// continues with the default Swing look.
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The constructor already stores this instance in sharedController, so this assignment
		// stores the same object again.
		sharedController = new LuxController();
	}

	/**
	 * Order matters here: support files are copied first, then the window is built and filled from
	 * Prefs, then registration is checked, and only then is the menu bar made and the window
	 * shown.
	 */
	public LuxController()
	{
		// Assigned before anything else, so any code reached during construction through
		// sharedController sees this instance.
		sharedController = this;
		SSFrame.setDefaultIcon("globe.gif");

		// Runs before the map selector and player lists are filled below, so the bundled boards
		// and themes are already in the support folder.
		if (SS.isMacintosh)
			copyOverInitialSupportFiles();

		newGameWindow = new SSFrame("Lux: The Game of Universal Domination");
		newGameWindow.setLocationID("newGame");
		newGameWindow.setAutoTracking(false);
		// Closing this window reaches windowClosing and windowClosed below, which may quit the
		// program.
		newGameWindow.addWindowListener(this);
		newGameWindow.setResizable(false);

		// set the layout of the player panel
		GridBagLayout l = new GridBagLayout();
		// One constraints object is reused for every cell. Its gridwidth is switched between 1 and
		// REMAINDER to end each row.
		GridBagConstraints c = new GridBagConstraints();
		JPanel playerPanel = new JPanel(l);
		playerPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(Translator.getString("ChooseTheCombatants")), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		
		// set up the player names and types
		allAgents.addAll(easyAgents);
		allAgents.addAll(mediumAgents);
		allAgents.addAll(hardAgents);
		// Six fixed player slots. Both the row loop below and saveSelectionsToDefs take their
		// bound from these array lengths.
		playerNames = new SSTextField[6];
		playerTypes = new SSComboBox[6];
		playerColors = new SSColorWell[6];

		// get the player color defaults
		playerColors[0] = new SSColorWell(colorFromString(Prefs.get("PlayerColours1", stringFromColor(new Color(0.2650771f, 0.5152599f, 1f)))));
		playerColors[1] = new SSColorWell(colorFromString(Prefs.get("PlayerColours2", stringFromColor(new Color(0.3850472f, 0.12579241f, 0.68195266f)))));
		playerColors[2] = new SSColorWell(colorFromString(Prefs.get("PlayerColours3", stringFromColor(new Color(1f, 0.2785442f, 0.58068776f)))));
		playerColors[3] = new SSColorWell(colorFromString(Prefs.get("PlayerColours4", stringFromColor(new Color(1f, 0.52480304f, 0.16496491f)))));
		playerColors[4] = new SSColorWell(colorFromString(Prefs.get("PlayerColours5", stringFromColor(new Color(0.0745388f, 0.510355f, 0.33630103f)))));
		playerColors[5] = new SSColorWell(colorFromString(Prefs.get("PlayerColours6", stringFromColor(new Color(0f, 0f, 0f)))));

		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		// Each row holds a colour well and a name field, each one cell wide, then the type combo
		// with REMAINDER ending the row.
		for (int i = 0; i < playerTypes.length; i++)
		{
			c.gridwidth = 1;
			// The text "player"+i is only a placeholder. The saved names set near the end of the
			// constructor replace it.
			playerNames[i] = new SSTextField(Translator.getString("player") + i, 8);
			playerTypes[i] = new SSComboBox();
			playerTypes[i].setMaximumRowCount(20);
			
			l.setConstraints(playerColors[i], c);
			// The well must be held in a final local so the anonymous listener can capture this
			// row's well rather than reading the array later.
			final SSColorWell well = playerColors[i];
			playerColors[i].addMouseListener(
				new MouseAdapter () 
				{
	       			public void mouseReleased(MouseEvent e) 
	       			{
						// Opens the colour chooser bound to this row's well when the mouse is
						// released on it.
						SSColourChooser.showWindow(well);
					}
				});
			playerPanel.add(playerColors[i]);

			// The field sits in a JPanel, whose default FlowLayout keeps it at its preferred width
			// while the wrapper stretches to fill the grid cell.
			JComponent sub = new JPanel();
			sub.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			sub.add(playerNames[i]);
			l.setConstraints(sub, c);
			playerPanel.add(sub);

			// REMAINDER makes the type combo the last cell, so the next iteration starts a new
			// row.
			c.gridwidth = GridBagConstraints.REMAINDER;
			sub = new JPanel();
			sub.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			sub.add(playerTypes[i]);
			l.setConstraints(sub, c);
			playerPanel.add(sub);
		}
		// Must run after the combos exist and before the saved player types are selected further
		// down.
		fillPlayerTypes();

		// Create World Select Panel
		JPanel worldPanel = new JPanel(new GridLayout(1,1));
		worldPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(Translator.getString("ChooseTheWorld")), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		mapSelector = new SSComboBox();
		mapSelector.setMaximumRowCount(20);
		// The saved map name is handed over so the selector can be filled around the previous
		// choice.
		fillMapSelector(Prefs.get("mapSelector", "Classic Risk"));
		worldPanel.add(mapSelector);
		JPanel rightPanel = new JPanel();
		rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));
		rightPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JLabel label = new JLabel(new ImageIcon(LuxController.class.getResource("sillysoft.png")));
		p.add(label);
		rightPanel.add(p);

		// The left insets of 100 and 110 indent the "registered to" label and the name under it by
		// different amounts.
		p = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		p.setBorder(BorderFactory.createEmptyBorder(0, 100, 0, 0));
		label = new JLabel(Translator.getString("RegisteredTo") + ":   ");
		label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		p.add(label);
		rightPanel.add(p);

		p = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		p.setBorder(BorderFactory.createEmptyBorder(0, 110, 0, 0));
		// This placeholder is replaced once registration is checked below, by either the stored
		// name or the same placeholder.
		registration = new JLabel("~~~" + Translator.getString("Unregistered") + "~~~");
		registration.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		p.add(registration);
		rightPanel.add(p);

		// set the layout of the game options panel
		l = new GridBagLayout();
		c = new GridBagConstraints();
		JPanel gameOptionsPanel = new JPanel(l);
		gameOptionsPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(Translator.getString("GameOptions")), BorderFactory.createEmptyBorder(0, 5, 5, 5)));

		// Fill game options panel
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.gridwidth = 1;
		label = new JLabel(Translator.getString("InitialCountries"));
		l.setConstraints(label, c);
		gameOptionsPanel.add(label);

		label = new JLabel("  ");
		l.setConstraints(label, c);
		gameOptionsPanel.add(label);

		c.gridwidth = GridBagConstraints.REMAINDER;
		label = new JLabel(Translator.getString("InitialArmies"));
		l.setConstraints(label, c);
		gameOptionsPanel.add(label);

		c.gridwidth = 1;
		initialCountries = new SSComboBox(new Object[] {Translator.getString("random"), Translator.getString("selected")});
		l.setConstraints(initialCountries, c);
		gameOptionsPanel.add(initialCountries);
		initialCountries.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// In trial mode, any choice other than the translated "selected" is refused.
					// setSelectedItem fires this listener again, but the second time the choice
					// equals "selected", so no dialog loops.
					if (sharewareVersion && !initialCountries.getSelectedItem().toString().equals(Translator.getString("selected")))
					{
						SSOptionPane.showRegistrationDialog(Translator.getString("TrialVersionSelectedOnly"), Translator.getString("TrialVersionSelectedOnlyWords"), newGameWindow, "initialcountries");
						initialCountries.setSelectedItem(Translator.getString("selected"));
					}
				}
			});

		label = new JLabel("  ");
		l.setConstraints(label, c);
		gameOptionsPanel.add(label);

		c.gridwidth = GridBagConstraints.REMAINDER;
		initialArmies = new SSComboBox(new Object[] { Translator.getString("even"), Translator.getString("placed"), Translator.getString("random")});
		l.setConstraints(initialArmies, c);
		gameOptionsPanel.add(initialArmies);
		initialArmies.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// The same guard as for initial countries, keeping trial users on the
					// translated "placed" choice.
					if (sharewareVersion && !initialArmies.getSelectedItem().toString().equals(Translator.getString("placed")))
					{
						SSOptionPane.showRegistrationDialog(Translator.getString("TrialVersionPlacedOnly"), Translator.getString("TrialVersionPlacedOnlyWords"), newGameWindow, "initialarmies");
						initialArmies.setSelectedItem(Translator.getString("placed"));
					}
				}
			});

		c.gridwidth = 1;
		// Created inside the setConstraints call. The initial true is overwritten by the saved
		// preference later in the constructor.
		l.setConstraints(allowNetworkPlayers = new SSCheckBox(Translator.getString("AllowNetworkPlayers"), true), c);
		gameOptionsPanel.add(allowNetworkPlayers);
		allowNetworkPlayers.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{

					// Only the move to checked is blocked in trial mode, and unchecking always
					// goes through. After the forced uncheck, the early return leaves
					// internetPublic disabled, as it already was while the box was unchecked.
					if (allowNetworkPlayers.isSelected())
					{
						if (sharewareVersion)
						{
							SSOptionPane.showRegistrationDialog("Register Lux Now", "Buy the full version of Lux and you can host your own games.", newGameWindow, "hosting");
							allowNetworkPlayers.setSelected(false);
							return;
						}
					}

					// The public-listing box only makes sense while hosting, so its enabled state
					// follows this checkbox.
					internetPublic.setEnabled(allowNetworkPlayers.isSelected());
				}
			});

		label = new JLabel("  ");
		l.setConstraints(label, c);
		gameOptionsPanel.add(label);

		c.gridwidth = GridBagConstraints.REMAINDER;
		// The initial true is replaced by the saved internetPublic preference later in the
		// constructor.
		l.setConstraints(internetPublic = new SSCheckBox(Translator.getString("InternetPublic"), true), c);
		gameOptionsPanel.add(internetPublic);

		rightPanel.add(gameOptionsPanel);

		// "show network games" and "play a game" buttons
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));

		JPanel panel1P = new JPanel();
		panel1P.setLayout(new BoxLayout(panel1P, BoxLayout.X_AXIS));
        // Uses the same showJoinWindow command as the File menu's join item, so both go down one
        // path in actionPerformed.
        SSButton button1 = new SSButton(Translator.getString("ShowNetworkGames"));
		button1.setActionCommand("showJoinWindow");
		button1.addActionListener(this);
		panel1P.add(button1);
		// The glue after the join button pushes it left. The glue before the play button pushes
		// that one right.
		panel1P.add(Box.createHorizontalGlue());
		JPanel panel2P = new JPanel();
		panel2P.setLayout(new BoxLayout(panel2P, BoxLayout.X_AXIS));
		panel2P.add(Box.createHorizontalGlue());
		playButton = new SSButton(Translator.getString("PlayAGame"));
		playButton.setPreferredWidth(150);
		playButton.setActionCommand("startGame");
		playButton.addActionListener(this);
		panel2P.add(playButton);

		buttonPanel.add(panel1P);
		buttonPanel.add(panel2P);
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(6, 0, 0, 0));

		rightPanel.add(buttonPanel);

		JPanel leftPanel = new JPanel();
		leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
		leftPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 0));

		leftPanel.add(playerPanel);
		leftPanel.add(worldPanel);
		// Lays out two columns: players and world on the left; logo, registration, options and
		// buttons on the right.
		newGameWindow.getContentPane().setLayout(new BoxLayout(newGameWindow.getContentPane(), BoxLayout.X_AXIS));
		newGameWindow.getContentPane().add(leftPanel);
		newGameWindow.getContentPane().add(rightPanel);

		// Slot 0 defaults to the operating-system user name. A saved or system name of "default",
		// after trimming and lowercasing, is swapped for a prompt asking for the player's name.
		String username = Prefs.get("playerNames" + 0, System.getProperty("user.name"));
		if (username.toLowerCase().trim().equals("default"))
			username = "** " + Translator.getString("YourNameHere") + " **";
		playerNames[0].setText(username);
		playerNames[1].setText(Prefs.get("playerNames" + 1, "Kubli Khan"));	// defaults are actually set here
		playerNames[2].setText(Prefs.get("playerNames" + 2, "Ritz"));
		playerNames[3].setText(Prefs.get("playerNames" + 3, "Ziggy"));
		playerNames[4].setText(Prefs.get("playerNames" + 4, "Mononoke"));
		playerNames[5].setText(Prefs.get("playerNames" + 5, "Lux Luthor"));
		// Saved types are restored by item text, so they only take effect if fillPlayerTypes added
		// an item with that text.
		playerTypes[0].setSelectedItem(Prefs.get("playerTypes" + 0, "Human"));
		playerTypes[1].setSelectedItem(Prefs.get("playerTypes" + 1, "Angry"));
		playerTypes[2].setSelectedItem(Prefs.get("playerTypes" + 2, "Pixie"));
		playerTypes[3].setSelectedItem(Prefs.get("playerTypes" + 3, "Cluster"));
		playerTypes[4].setSelectedItem(Prefs.get("playerTypes" + 4, "Yakool"));
		playerTypes[5].setSelectedItem(Prefs.get("playerTypes" + 5, "-- " + Translator.getString("Hard") + " --"));
		initialCountries.setSelectedItem(Prefs.get("initialCountries", Translator.getString("selected")));
		initialArmies.setSelectedItem(Prefs.get("initialArmies", Translator.getString("placed")));
		mapSelector.setSelectedItem(Prefs.get("mapSelector", "Classic Risk"));
		// setSelected does not fire an ActionEvent, so the enabled state of internetPublic is
		// synced by hand on the following lines.
		allowNetworkPlayers.setSelected(Prefs.getBoolean("allowNetworkPlayers", false));
		internetPublic.setSelected(Prefs.getBoolean("internetPublic", true));
		internetPublic.setEnabled(allowNetworkPlayers.isSelected());
		LuxOptionsStatic.reloadStatics();

		sharewareVersion = true;	// Innocent until proven guilty
		// The trial counter is read from the windowSelection key and is 0 when nothing is saved.
		sharewareCount = Prefs.getInt("windowSelection", 0);
		// A stored name and code that pass validation switch off trial mode and put the name in
		// the label.
		if (EsellerateWrapper.validRegistration(Prefs.get("regName"), Prefs.get("regCode")))
		{
			sharewareVersion = false;
			registration.setText(Prefs.get("regName"));
		} 
		else 
		{
			// On failure, the trial count is set up and the stored name and code are blanked, so
			// an invalid pair is not checked again next launch.
			setInitialSharewareCount();
			Prefs.put("regName", "");
			Prefs.put("regCode", "");
			registration.setText("~~~" + Translator.getString("Unregistered") + "~~~");
		}
		
		// Must come after sharewareVersion is set, because makeFileMenu picks the registration
		// items from it.
		menuBar = makeCommonMenuBar(newGameWindow);
		newGameWindow.setJMenuBar(menuBar);
		// pack sizes the non-resizable window to its components' preferred sizes before it is
		// shown.
		newGameWindow.pack();
		newGameWindow.show();
		// Makes Enter in the window press the play button. showNewGameWindow sets this again on
		// each later show.
		newGameWindow.getRootPane().setDefaultButton(playButton);
		// The start-up nag appears only in trial mode once the count passes 2, so a count of 3
		// shows it and 2 does not.
		if (sharewareVersion && sharewareCount > 2)
			InitNagWindow.show(sharewareCount);
        
        // Set the update controller
        new UpdateController().awakeFromNib();
        
		// Called last, once the window, menus and update controller all exist.
		super.doneSubclassConstructor();
    }
    
	////////////////////////////////   Copying over initial files   ////////////////////////////
	
	private void copyOverInitialSupportFiles()
	{
		// Copy the bundled saved boards over to the support folder
		try {
			String savedBoardDir = supportFolderPath() + "Boards" + File.separator + "Saved";
			File bundleBoardDir = new File(bundleResourcesLocation() + "Boards" + File.separator + "Saved");
			// listFiles returns null when the bundle folder is missing. The loop then throws, the
			// catch logs it, and no boards are copied.
			File[] theBoards = bundleBoardDir.listFiles();
			for (int i = 0; i < theBoards.length; i++)
			{
				// A board is copied only if it is absent from the destination and has never been
				// marked as copied. The mark is set for every bundled board, so a board the user
				// deletes is not restored on the next launch.
				if (!new File(savedBoardDir + File.separator + theBoards[i].getName()).exists()
						&& !Prefs.getBoolean("savedBoardCopied" + theBoards[i].getName(), false))
					{
						FileTool.copyFile(theBoards[i].getPath(), savedBoardDir + File.separator + theBoards[i].getName());
					}
				Prefs.putBoolean("savedBoardCopied" + theBoards[i].getName(), true);
			}
		} catch (Throwable t) {
			debug("Lux -> error copying over initial boards: " + t);
		}

		// Copy over the bundled themes
		try {
			String destDir = supportFolderPath() + "Themes";
			File bundleDir = new File(bundleResourcesLocation() + "Themes");
			File[] theThemes = bundleDir.listFiles();
			for (int i = 0; i < theThemes.length; i++)
			{
				// Themes are checked by folder existence only, so a theme folder the user deletes
				// is copied again on the next launch.
				if (!new File(destDir + File.separator + theThemes[i].getName()).exists())
					FileTool.copyFolder(theThemes[i].getPath(), destDir + File.separator + theThemes[i].getName());
				Prefs.putBoolean("savedThemeCopied" + theThemes[i].getName(), true);
			}
		} catch (Throwable t) {
			debug("Lux -> error copying over initial themes: " + t);
			t.printStackTrace();
		}
	}
    
    /**
     * Names a file inside the support folder. terminate hides it on non-Mac systems.
     */
    protected static String getSharewareFilename()
	{
    	return supportFolderPath() + ".com.gib";
	}

	////////////////////////////////   Making and handling the menu bar   ////////////////////////////

	JMenuBar makeCommonMenuBar(JFrame forWindow)
	{
		// Menus appear in File, Online, Help order. The same builder can serve any window, and a
		// null window leaves out the Close item.
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(makeFileMenu(forWindow));
		menuBar.add(makeOnlineMenu());
		menuBar.add(makeHelpMenu());
		return menuBar;
	}

    JMenu makeFileMenu(JFrame forWindow)
	{
        JMenu menu = new JMenu(Translator.getString("File"));
		if (!SS.isMacintosh)
		    menu.setMnemonic(KeyEvent.VK_F);

		JMenuItem menuItem = new JMenuItem(Translator.getString("NewGame"));
		// getMenuShortcutKeyMask gives the platform's usual shortcut modifier, so N means new game
		// with that modifier.
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		menuItem.setActionCommand("showNewGameWindow");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menuItem = new JMenuItem(Translator.getString("JoinNetworkGame"));
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_J, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		menuItem.setActionCommand("showJoinWindow");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menu.addSeparator();

		// Plugin manager
		menuItem = new JMenuItem(Translator.getString("PluginManager"));
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		menuItem.setActionCommand("plugins");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		// Preferences (only for non-mac)
		if (!SS.isMacintosh)
		{
			menuItem = new JMenuItem(Translator.getString("Preferences"));
			menuItem.setActionCommand("preferences");
			menuItem.addActionListener(this);
			menu.add(menuItem);
		}

		// Record Book
		menuItem = new JMenuItem(Translator.getString("RecordBook"));
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		menuItem.setActionCommand("recordBook");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menu.addSeparator();

		// This choice is made when the menu is built. registerCode does not rebuild the menu, so
		// an existing menu keeps its trial items after registration.
		if (sharewareVersion)
		{
			menuItem = new JMenuItem(Translator.getString("EnterCode"));
			menuItem.setActionCommand("enterCode");
			menuItem.addActionListener(this);
			menu.add(menuItem);

			menuItem = new JMenuItem(Translator.getString("RegisterOnline"));
			menuItem.setActionCommand("gotoBuy");
			menuItem.addActionListener(this);
			menu.add(menuItem);
        } 
		else
		{
			menuItem = new JMenuItem(Translator.getString("ChangeRegistration"));
			menuItem.setActionCommand("enterCode");
			menuItem.addActionListener(this);
			menu.add(menuItem);
		}

		// Close (when there is a window) and Quit (only for non-mac)
		if (forWindow != null)
		{
			menu.addSeparator();
			menuItem = new JMenuItem(Translator.getString("Close"));
			menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
			final JFrame closeTarget = forWindow;
			menuItem.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent event)
					{
						closeTarget.hide();
						closeTarget.dispose();
					}
				});
			menu.add(menuItem);
		}
		// Exit is added only when SS.isMacintosh is false.
		if (!SS.isMacintosh)
		{
			menuItem = new JMenuItem(Translator.getString("ExitLux"));
			menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
			menuItem.setActionCommand("quit");
			menuItem.addActionListener(this);
			menu.add(menuItem);
		}

		return menu;
	}

	JMenu makeOnlineMenu()
	{
		JMenu menu = new JMenu(Translator.getString("Online"));
		if (!SS.isMacintosh)
		    menu.setMnemonic(KeyEvent.VK_O);

		JMenuItem menuItem1 = new JMenuItem(Translator.getString("Sillysoft"));
		menuItem1.setActionCommand("gotoSillysoft");
		menuItem1.addActionListener(this);
		menu.add(menuItem1);

		JMenuItem menuItem = new JMenuItem(Translator.getString("UserForums"));
		// These items add ALT_MASK to the shortcut modifier, so Alt+W and Alt+R don't clash with
		// the File menu's W (Close) and R (Record Book).
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | InputEvent.ALT_MASK));
		menuItem.setActionCommand("gotoForums");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menuItem = new JMenuItem("User Wiki");
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | InputEvent.ALT_MASK));
		menuItem.setActionCommand("gotoWiki");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menuItem = new JMenuItem(Translator.getString("WorldWideRankings"));
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | InputEvent.ALT_MASK));
		menuItem.setActionCommand("gotoRankings");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menu.addSeparator();

		menuItem = new JMenuItem(Translator.getString("ReportABug"));
		menuItem.setActionCommand("bugReport");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menuItem = new JMenuItem(Translator.getString("RequestAFeature"));
		menuItem.setActionCommand("featureRequest");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menu.addSeparator();

		menuItem = new JMenuItem(Translator.getString("MakeYourOwnMap"));
		menuItem.setActionCommand("showMapNotes");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menuItem = new JMenuItem(Translator.getString("DesignYourOwnTheme"));
		menuItem.setActionCommand("showThemeNotes");
		menuItem.addActionListener(this);
		menu.add(menuItem);
		
		menuItem = new JMenuItem(Translator.getString("CodeYourOwnAI"));
		menuItem.setActionCommand("showAINotes");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menu.addSeparator();

		menuItem = new JMenuItem("Sillysoft Newsletter");
		menuItem.setActionCommand("newsletter");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menuItem = new JMenuItem(Translator.getString("CheckForUpdate"));
		menuItem.setActionCommand("updateCheck");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		return menu;
	}

	JMenu makeHelpMenu()
	{
		JMenu menu = new JMenu(Translator.getString("Help"));
		if (!SS.isMacintosh)
			menu.setMnemonic(KeyEvent.VK_H);

		// The restart and stop items only set the tutorial state. actionPerformed then shows a
		// message confirming the change.
		JMenuItem menuItem = new JMenuItem(Translator.getString("RestartTutorial"));
		menuItem.setActionCommand("restartTutorial");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menuItem = new JMenuItem(Translator.getString("StopTutorial"));
		menuItem.setActionCommand("stopTutorial");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menu.addSeparator();

		menuItem = new JMenuItem(Translator.getString("TheRulesOfLux"));
		menuItem.setActionCommand("showRulesNotes");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menuItem = new JMenuItem(Translator.getString("PreferencesExplanations"));
		menuItem.setActionCommand("showPrefsNotes");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menuItem = new JMenuItem(Translator.getString("HostingTips"));
		menuItem.setActionCommand("showHostingNotes");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menu.addSeparator();

		menuItem = new JMenuItem(Translator.getString("ReadMe"));
		menuItem.setActionCommand("showReleaseNotes");
		menuItem.addActionListener(this);
		menu.add(menuItem);
		
		menuItem = new JMenuItem(Translator.getString("Changelog"));
		menuItem.setActionCommand("showChangelog");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		// About is offered in this menu only when SS.isMacintosh is false.
		if (!SS.isMacintosh)
		{
			menu.addSeparator();

			menuItem = new JMenuItem(Translator.getString("AboutLux"));
			menuItem.setActionCommand("showAboutLux");
			menuItem.addActionListener(this);
			menu.add(menuItem);
		}

		return menu;
	}
	
	////////////////////////////////   Termination   //////////////////////////////////////////////

	protected void terminate(Object sender)
	{
		// Hide the shareware file on non-mac systems
		if (!SS.isMacintosh)
			try 
			{
				// A failure to hide the file is printed and ignored, so the exit below always
				// runs.
				FileTool.hideWindowsFile(getSharewareFilename(), true);
			} catch (Exception e) {
				System.out.println("Hide n seek failed. No biggie.");
			}
		
		System.exit(0);
	}


	//////////////////////////	saveSelectionsToDefs()    //////////////////////////////////////

	protected void saveSelectionsToDefs()
	{
		// Writes under the keys the constructor reads: playerNames0 to 5, playerTypes0 to 5, and
		// PlayerColours1 to 6 (hence i+1). Prefs.sync at the end flushes them.
		for (int i = 0; i < playerNames.length; i++)
		{
			Prefs.put("playerNames" + i, playerNames[i].getText());
			Prefs.put("playerTypes" + i, (String)playerTypes[i].getSelectedItem());
			Prefs.put("PlayerColours" + (i+1), stringFromColor(playerColors[i].getColor()));
		}
		Prefs.put("initialCountries", (String)initialCountries.getSelectedItem());
		Prefs.put("initialArmies", (String)initialArmies.getSelectedItem());
		Prefs.put("mapSelector", (String)mapSelector.getSelectedItem());
		Prefs.putBoolean("allowNetworkPlayers", allowNetworkPlayers.isSelected());
		Prefs.putBoolean("internetPublic", internetPublic.isSelected());
		Prefs.sync();
	}

	//////////////////////////	Preferences helpers    //////////////////////////////////////
	
	public static String stringFromColor(Color color)
	{
		// Each channel is divided by 255.0 and the three values are joined with slashes. For
		// example, Color(255, 0, 128) becomes "1.0/0.0/0.5019607843137255".
		return "" + (color.getRed() / 255.0) + "/" + (color.getGreen() / 255.0) + "/" + (color.getBlue() / 255.0);
	}
	
	/**
	 * Reverses stringFromColor and always sets alpha to 1. A null string gives null.
	 */
	public static Color colorFromString(String colorString)
	{
		if (colorString == null)
			return null;
		
		StringTokenizer tok = new StringTokenizer(colorString, "/");
		// Fewer than three tokens throws NoSuchElementException, and a value outside 0..1 is
		// rejected by the Color constructor. Round trip: 0.5019607843137255 times 255 plus 0.5
		// truncates back to 128.
		return new Color(Float.parseFloat(tok.nextToken()), Float.parseFloat(tok.nextToken()), Float.parseFloat(tok.nextToken()), 1f);		
	}
	
	
	/////////////////////////////////   directory hunting   

	// cached support folder location for non-mac systems
	static String supportFolderMemory = null;
	
	/**
	 * On a Mac this is a fixed folder under the user's home. Elsewhere the path is worked out once
	 * and cached in supportFolderMemory, so later calls skip the file-system probing.
	 */
	static String supportFolderPath()
	{
		if (SS.isMacintosh)
		{
			return System.getProperty("user.home") + "/Library/Application Support/Lux/";
		}
		else
		{
			if (supportFolderMemory == null)
			{
				String jarPath = CrossPlatformLuxController.jarLocation();
				
				try
				{
					if (java.lang.System.getProperty("os.name").toLowerCase().indexOf("windows") != -1)
					{
						// drop the leading slash and turn the jar's folder into a Windows path
						String jarDir = jarPath.substring(1, jarPath.lastIndexOf('/') + 1);
						jarDir = jarDir.replaceAll("%20", " ");
						// In a replaceAll replacement, "\\\\" in source is one escaped backslash,
						// so each slash becomes a single backslash.
						jarDir = jarDir.replaceAll("/", "\\\\");
						supportFolderMemory = jarDir + "Support" + File.separator;
					}
					else
					{
						// Example: "/home/u/lux/lux.jar" gives "/home/u/lux" plus "/Support/".
						String jarDir = jarPath.substring(0, jarPath.lastIndexOf('/'));
						supportFolderMemory = jarDir + File.separator + "Support" + File.separator;
					}
				}
				catch (java.lang.Exception e)
				{
					// if this fails, fall through and try the fallback locations
				}
				
				// A candidate counts only if it contains a Themes folder. If the jar step threw,
				// supportFolderMemory is still null and the test path becomes the literal
				// "nullThemes", which sends the search on to the fallbacks.
				File supportFolder = new File(supportFolderMemory + "Themes");
				if (!supportFolder.exists())
				{
					// Fallbacks are tried in this order: the working directory's Support folder, a
					// fixed Program Files location, then the Mac-style folder under the user's
					// home.
					String testPath = System.getProperty("user.dir") + File.separator + "Support" + File.separator;
					supportFolder = new File(testPath + "Themes");
					if (supportFolder.exists())
						supportFolderMemory = testPath;
					else
					{
						testPath = "C:" + File.separator + "Program Files" + File.separator + "Lux" + File.separator + "Support" + File.separator;
						supportFolder = new File(testPath + "Themes");
						if (supportFolder.exists())
							supportFolderMemory = testPath;
						else
						{
							testPath = System.getProperty("user.home") + File.separator + "Library" + File.separator + "Application Support" + File.separator + "Lux" + File.separator;
							supportFolder = new File(testPath + "Themes");
							if (supportFolder.exists())
								supportFolderMemory = testPath;
							else
							{
								// When no candidate has Themes, the working directory's Support
								// folder is used anyway and cached, so the alert prints only once
								// per run.
								supportFolderMemory = System.getProperty("user.dir") + File.separator + "Support" + File.separator;
								System.out.println("ALERT! Lux has failed to find its 'Support' folder. Normally this folder should be where you installed Lux. Perhaps your installation is screwed up? Or you are running on a system that Lux hasn't been tested on? Lux is going to go ahead and use '" + supportFolderMemory + "' as its Support folder. This will likely mean that you will not have any saved boards, themes, or other plugins. You will also not be able to register Lux. Please contact help@support.example to obtain assistance.");
							}
						}
					}
				}
			}
			
			return supportFolderMemory;
		}
	}
	 
	static void beep() 
	{
		Toolkit.getDefaultToolkit().beep();
	}
	
	/**
	 * The default button is set again after each show so Enter keeps triggering play.
	 */
	void showNewGameWindow(Object sender)
	{
		newGameWindow.show();
		newGameWindow.getRootPane().setDefaultButton(playButton);
	}
	
	void showSharewareOverWindow()
	{
		SharewareOverWindow.show();
	}
	
	/**
	 * Uses the app bundle's Resources folder when running under MRJ, and otherwise the install
	 * folder's docs folder.
	 */
	static String bundleResourcesLocation()
	{
		// On a Mac the resources live inside the app bundle; otherwise
		// use the docs folder in the install folder.
		
		String support = supportFolderPath();
		String installFolder = "";
		// Example: "C:\Games\Lux\Support\" cuts to "C:\Games\Lux", giving "C:\Games\Lux\docs\".
		// The Mac support path has "Application Support" with a space, not a separator, before
		// "Support", so pos is -1 there and a failed bundle lookup falls back to the separator
		// plus "docs" plus the separator.
		int pos = support.lastIndexOf(File.separator + "Support");
		if (pos != -1)
			installFolder = support.substring(0, pos);
		
		// The mrj.version system property decides whether the bundle lookup is tried at all.
		if (System.getProperty("mrj.version") != null)
		{
			try
			{
				// ask MRJAdapter for a known resource inside the app bundle
				File knownResource = MRJAdapter.getBundleResource("lux.icns");
				// The parent folder of a known bundled resource is taken as the resources folder.
				return knownResource.getParent() + File.separator;	// gives: /<whatever>/Lux.app/Contents/Resources/
			}
			catch (Exception e)
			{
				// fall back to the docs folder below
				debug("Exception caught while looking for the bundleResourcesLocation() on a Macintosh. This should only happen when running the jar outside of the app bundle.");
			}
		}

		return installFolder + File.separator + "docs" + File.separator;
	}

	/**
	 * Routes every action command from the buttons and menus. Any Throwable thrown by a handler is
	 * printed here rather than passed on to Swing.
	 */
	public void actionPerformed(ActionEvent event)
	{
		try {
		String command = event.getActionCommand();
	
		if ("startGame".equals(command))
		{
			// When the trial lock applies, the method returns before hiding anything, so the
			// window stays open and nothing is saved.
			if (isSharewareLocked())
				return;

			SSColourChooser.hideWindow();
			newGameWindow.hide();
			// Hosting goes through NetBoss with the public-listing choice. A local game gets the
			// current options with their order fixed first. Preferences are saved only after the
			// game is started.
			if (allowNetworkPlayers())
			{
				new NetBoss(internetPublic()).startGame();
			}
			else
			{
				new GameController(currentOptions().ensureProperOrder(), true, null);
			}
			saveSelectionsToDefs();
		}
		else if ("showNewGameWindow".equals(command))
		{
			getInstance().showNewGameWindow(this);
			saveSelectionsToDefs();
		}
		else if ("showJoinWindow".equals(command))
		{
			JoinGame.show();
			// The new-game window is hidden while the join window is shown.
			newGameWindow.hide();
			saveSelectionsToDefs();
		}
		else if ("quit".equals(command))
		{
			quit();
		}
		else if ("recordBook".equals(command))
		{
			RankingController.show();
		}
		else if ("restartTutorial".equals(command))
		{
			getInstance().restartTutorial(this);
			SSOptionPane.showMessageDialog("The tutorial has been turned on. You will now see helpful messages during the next game that you play.");
		}
		else if ("stopTutorial".equals(command))
		{
			getInstance().stopTutorial(this);
			SSOptionPane.showMessageDialog("The tutorial has been turned off. You will no longer see any helpful messages during play. I hope you know what you're doing!");
		}
		else if ("showRulesNotes".equals(command))
		{
			UpdateController.getInstance().notesRules(this);
		}
		else if ("showPrefsNotes".equals(command))
		{
			UpdateController.getInstance().notesPrefs(this);
		}
		else if ("showHostingNotes".equals(command))
		{
			UpdateController.getInstance().notesHosting(this);
		}
		else if ("showReleaseNotes".equals(command))
		{
			UpdateController.getInstance().notesReadme(this);
		}
		else if ("showChangelog".equals(command))
		{
			UpdateController.getInstance().notesChangelog(this);
		}
		else if ("showAboutLux".equals(command))
		{
			AboutWindow.show();
		}			
		else if ("showMapNotes".equals(command))
		{
			UpdateController.getInstance().gotoMaps(this);
		}
		else if ("showThemeNotes".equals(command))
		{
			UpdateController.getInstance();
			UpdateController.gotoThemes(this);
		}
		else if ("showAINotes".equals(command))
		{
			UpdateController.getInstance();
			UpdateController.gotoAI(this);
		}
		else if ("bugReport".equals(command))
		{
			UpdateController.getInstance().gotoBugReport(this);
		}
		else if ("featureRequest".equals(command))
		{
			UpdateController.getInstance().gotoFeatureRequest(this);
		}
		else if ("gotoForums".equals(command))
		{
			UpdateController.getInstance().gotoForums(this);
		}
		else if ("gotoWiki".equals(command))
		{
			UpdateController.getInstance().gotoWiki(this);
		}
		else if ("gotoBuy".equals(command))
		{
			UpdateController.getInstance().gotoLuxBuy(this);
		}
		else if ("gotoRankings".equals(command))
		{
			UpdateController.getInstance().gotoRankings(this);
		}
		else if ("gotoSillysoft".equals(command))
		{
			UpdateController.getInstance().gotoSillysoftHomepage(this);
		}
		else if (command.equalsIgnoreCase("plugins"))
		{
			PluginWindow.show();
		}
		else if (command.equalsIgnoreCase("preferences"))
		{
			PrefsController.show();
		}
		else if (command.equalsIgnoreCase("updateCheck"))
		{
			UpdateController.getInstance().checkForUpdate(this);
		}
		else if (command.equalsIgnoreCase("newsletter"))
		{
			Newsletter.show(null);
		}
		else if ("enterCode".equals(command))
		{
			EnterCodeWindow.show();
		}
		else
		{
			// Any other command, including one from a menu item with no handler here, is only
			// logged.
			debug("Lux -> Unimplemented action command: " + command);
		}
		} catch (Throwable t) { t.printStackTrace(); }
	}

	/////////////////////////////////////   interface WindowListener    ///////////////////////////////////

    public void windowActivated(WindowEvent e)
    {
    }

    /**
     * Quits only when the inherited windows collection is empty, so closing the new-game window
     * while other windows remain keeps the program running.
     */
    public void windowClosed(WindowEvent e)
    {
		if (windows.size() == 0)
			quit();
    }

    /**
     * Same rule as windowClosed, applied when the user asks to close.
     */
    public void windowClosing(WindowEvent e)
    {
		if (windows.size() == 0)
			quit();
    }
    
    public void windowDeactivated(WindowEvent e)
    {
    }
    public void windowDeiconified(WindowEvent e)
    {
    }
    public void windowIconified(WindowEvent e)
    {
    }
    public void windowOpened(WindowEvent e)
    {
    }

	///////////////////////////////////   Registration   //////////////////////////////////////
	
	public boolean registerCode(String name, String code)
	{
		if (EsellerateWrapper.validRegistration(name,code))
		{
			sharewareVersion = false;
			Prefs.put("regCode", code);
			Prefs.put("regName", name);
			Prefs.sync();
			InitNagWindow.hide();
			SharewareOverWindow.hide();
			ClosingNagWindow.hide();
			registration.setText(Prefs.get("regName"));
			return true;
		}
		
		return false;
	}
		
	/**
	 * Returns a single location, the Themes folder inside the support folder.
	 */
	public static String[] getThemeLocations()
	{
		return new String[] { supportFolderPath() + "Themes"};
	}
	
	/**
	 * Returns a single location, the Agents folder inside the support folder.
	 */
	public static String[] getAgentLocations()
	{
		return new String[] { supportFolderPath() + "Agents"};
	}
	
	/**
	 * Only logs a debug message and builds no menu.
	 */
	public void loadThemeMenu()
	{
		debug("java loadThemeMenu() is unimplemented");
	}
}
