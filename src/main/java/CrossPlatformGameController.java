import java.io.File;
import java.util.Timer;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * The base of GameController: the parts of a game window that do not depend on the platform. It
 * holds the window's views, world and options, starts the next map or a replay in the same
 * window, edits the game options and releases everything when the game window goes.
 */
public abstract class CrossPlatformGameController
{
	SSFrame boardWindow;
	LuxView luxView;
	SoundPlayer yourTurnSound;
	BottomBarView bottomBarView;
	LuxOptions ops;
	NetBoss netBoss;
	boolean masterControl;
	LuxWorld world;
	PlayerStats stats;
	ViewManager viewManager = new ViewManager();
	PlayerInfoController playerInfo;
	boolean nextMapButtonVisible;
	boolean gameIsOver;
	boolean doneCreation;
	int voteCount;
	boolean forceTurnEnd;
	boolean tutorialShowCards;
	boolean tutorialCashCards;
	boolean tutorialFirstFortifyPhase;
	/** Ticks the turn timer when it was switched on after the board view started without one. */
	Timer turnTimer;
	private boolean viewHasTimer;

	CrossPlatformGameController(LuxOptions ops, boolean masterControl, NetBoss netBoss)
	{
		this.ops = ops;
		this.masterControl = masterControl;
		this.netBoss = netBoss;
		// Whether the view started with its own turn timer; restart adds turnTimer only when it
		// did not.
		viewHasTimer = ops.useTurnTimer;
		// Kept in the controller's window list, so kill can take it out and show New Game once no
		// window is left.
		if (LuxController.getInstance() != null)
			LuxController.getInstance().windows.add(this);
	}

	void debug(String text)
	{
		System.out.println(text);
	}

	/** The hints show while the tutorial is on (Help menu: Restart/Stop Tutorial). */
	void reloadTutorial()
	{
		// All three hints follow the one "tutorial" pref, which is on by default.
		tutorialShowCards = tutorialCashCards = tutorialFirstFortifyPhase = Prefs.getBoolean("tutorial", true);
	}

	void startGameHook()
	{
	}

	/** The current player when controlled here, else the player controlled here, else -1. */
	int whoseCardsToShow()
	{
		if (world == null)
			return -1;
		if (ops.guiControl[world.currentPlayer])
			return world.currentPlayer;
		for (int i = 0; i < ops.guiControl.length; i++)
			if (ops.guiControl[i])
				return i;
		return -1;
	}

	/** A new board of the same size, or the board file after this one in the map list. */
	void clickNextMap(Object sender)
	{
		if (!masterControl || LuxController.getInstance().isSharewareLocked())
			return;
		// Generated boards get a new number of the same size. Custom boards step to the next file,
		// wrapping from the last to the first; a path not in the list stays as it is, and the same
		// board is played again.
		if (!ops.customBoard)
			ops.boardNumber = BoardCache.nextNumber(ops.boardSize);
		else {
			Vector<File> files = CrossPlatformLuxController.boardFiles();
			for (int i = 0; i < files.size(); i++)
				if (files.get(i).getPath().equals(ops.customBoardPath)) {
					ops.customBoardPath = files.get((i + 1) % files.size()).getPath();
					break;
				}
		}
		restart();
	}

	void clickReplayMap(Object sender)
	{
		if (masterControl && !LuxController.getInstance().isSharewareLocked())
			restart();
	}

	/** Stops this map's world and starts a new game in this window, with the game options from Prefs. */
	void restart()
	{
		if (world != null) {
			world.stop();
			// Waits up to a second for the old world's thread to end before the new game starts;
			// an interrupt only cuts the wait short.
			try {
				if (world.thread != null)
					world.thread.join(1000);
			} catch (InterruptedException e) {
			}
		}
		// Read from Prefs here, so changes saved by clickGameOptions apply from this map.
		ops.loadGameOptions();
		// Made at most once per window; kill cancels it.
		if (ops.useTurnTimer && !viewHasTimer && turnTimer == null) {
			turnTimer = new Timer();
			turnTimer.schedule(new TurnTimerTask(luxView), 1000, 1000);
		}
		luxView.clearView();
		((GameController) this).startGame();
	}

	/** Cards, card sequence, immediate cashing and the turn timer, kept in Prefs for the next map. */
	void clickGameOptions(Object sender)
	{
		LuxOptions kept = new LuxOptions();
		kept.loadGameOptions();
		JCheckBox cards = new JCheckBox("Use cards", kept.useCards);
		JComboBox sequence = new JComboBox(CardSequence.sequences);
		// A stored code past the end of the list selects the last sequence.
		sequence.setSelectedIndex(Math.min(kept.cardSequenceCode, CardSequence.sequences.length - 1));
		JCheckBox immediate = new JCheckBox("Cash the cards taken from a beaten player at once", kept.immediateCardCash);
		JCheckBox timer = new JCheckBox("Turn timer, seconds:", kept.useTurnTimer);
		JTextField length = new JTextField("" + kept.turnTimerLength, 5);
		Object[] message = { cards, "Card sequence:", sequence, immediate, timer, length, "These apply from the next map." };
		if (SSOptionPane.showConfirmDialog(boardWindow, message, Translator.getString("GameOptions"),
				JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
			return;
		Prefs.putBoolean("useCards", cards.isSelected());
		Prefs.putInt("cardSequenceCode", sequence.getSelectedIndex());
		Prefs.putBoolean("immediateCardCash", immediate.isSelected());
		Prefs.putBoolean("useTurnTimer", timer.isSelected());
		try {
			// At least 10 seconds. Text that is not a number leaves the stored length as it was.
			Prefs.putInt("turnTimerLength", Math.max(10, Integer.parseInt(length.getText().trim())));
		} catch (NumberFormatException e) {
		}
		Prefs.sync();
	}

	/** A vote for the next map on the host (or one taken back); it starts when everyone with a seat agrees. */
	void recieveVote(boolean vote)
	{
		// A vote taken back lowers the count.
		voteCount += vote ? 1 : -1;
		netBoss.tell("Votes for the next map: " + voteCount + " of " + netBoss.voters());
		// Counts only once the Next Map button shows or the game is over; votes given earlier
		// still count then.
		if (voteCount >= netBoss.voters() && (nextMapButtonVisible || gameIsOver))
			clickNextMap(this);
	}

	/** Whether the seat of a client who left has nothing left to play; then it comes back to this window. */
	boolean checkLostPlayerIsEliminated(String name)
	{
		// -1 when no seat has that name, which counts as eliminated.
		int seat = java.util.Arrays.asList(ops.playerNames).indexOf(name);
		if (seat < 0)
			return true;
		// The seat is still in play during setup (before PLAY), or while it owns countries, unless
		// the game is over.
		if (world != null && world.gamePhase < LuxWorld.OVER && (world.gamePhase < LuxWorld.PLAY || world.owned(seat) > 0))
			return false;
		ops.guiControl[seat] = true;
		return true;
	}

	/** A watching client takes the seat of one who left. */
	void giveGuestPlayer(String name)
	{
		netBoss.giveSeatToGuest(java.util.Arrays.asList(ops.playerNames).indexOf(name));
	}

	/** A computer player takes the seat of a client who left. */
	void takeOverPlayer(String name)
	{
		int seat = java.util.Arrays.asList(ops.playerNames).indexOf(name);
		if (seat < 0)
			return;
		// A world already running gets the new agent at once.
		ops.playerTypes[seat] = "Cluster";
		if (world != null && world.agents != null)
			world.agents[seat] = Agent.create(ops.playerTypes[seat]);
		netBoss.sendNames();
		netBoss.tell("A computer player takes over " + name);
	}

	/** Stops the world and the timers, lets go of the views, and shows New Game when no game is left. */
	void kill()
	{
		if (world != null)
			world.stop();
		// With world null, whoseCardsToShow and turnTimerExpired return early.
		world = null;
		if (turnTimer != null)
			turnTimer.cancel();
		if (luxView != null) {
			viewManager.removeObserver(luxView);
			luxView.kill();
		}
		if (playerInfo != null) {
			viewManager.removeObserver(playerInfo);
			playerInfo.kill();
			playerInfo = null;
		}
		LuxController lux = LuxController.getInstance();
		if (lux != null) {
			lux.windows.remove(this);
			if (lux.windows.isEmpty())
				lux.showNewGameWindow(this);
		}
	}

	/** The turn's time is up: a human's turn ends (LuxView's turn timer calls this). */
	void turnTimerExpired()
	{
		if (world == null || !masterControl)
			return;
		forceTurnEnd = true;
		// The cards are clicked only when the world reports true and the view is showing cards.
		if (world.turnTimerExpired() && luxView.cardsMode())
			((GameController) this).clickCards(this);
	}
}
