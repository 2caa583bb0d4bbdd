import java.util.Vector;

/**
 * The state and rules of one game, run on its own thread.
 */
public class LuxWorld implements Runnable
{
	GameController control;
	public Country[] countries = new Country[0];
	Board board;

	public int currentPlayer = 0;
	public int turnPhase = 0;
	public int gamePhase = 0;

	public LuxWorld(GameController control)
	{
		this.control = control;
	}

	public void run()
	{
		// TODO game issue
	}

	public void finishCreation()
	{
	}

	public Board getBoard()
	{
		return board;
	}

	public Card[] getCurrentPlayerCards()
	{
		return getPlayerCards(currentPlayer);
	}

	public Card[] getPlayerCards(int player)
	{
		return new Card[0];
	}

	public boolean cardPhase()
	{
		return false;
	}

	public boolean cashUserCards(Vector cards)
	{
		return false;
	}

	public boolean userCanStartFortifyPhase()
	{
		return false;
	}

	public void endUserTurn()
	{
	}

	public void countryClicked(int country, boolean shiftPressed, boolean flipTillDeath, int numberSelected)
	{
	}

	public int getNextCardSetValue()
	{
		return 4;
	}
}
