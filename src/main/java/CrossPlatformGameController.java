/**
 * The base of GameController: the parts of a game window that do not depend on the platform.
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

	CrossPlatformGameController(LuxOptions ops, boolean masterControl, NetBoss netBoss)
	{
		this.ops = ops;
		this.masterControl = masterControl;
		this.netBoss = netBoss;
	}

	void debug(String text)
	{
		System.out.println(text);
	}

	void reloadTutorial()
	{
	}

	void startGameHook()
	{
	}

	int whoseCardsToShow()
	{
		return -1;
	}

	void clickNextMap(Object sender)
	{
	}

	void clickReplayMap(Object sender)
	{
	}

	void clickGameOptions(Object sender)
	{
	}

	void recieveVote(boolean vote)
	{
	}

	boolean checkLostPlayerIsEliminated(String name)
	{
		return false;
	}

	void giveGuestPlayer(String name)
	{
	}

	void takeOverPlayer(String name)
	{
	}

	void kill()
	{
	}

	void turnTimerExpired()
	{
	}
}
