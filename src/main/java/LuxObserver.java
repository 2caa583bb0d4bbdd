import java.awt.geom.GeneralPath;

/**
 * Everything that follows the game: the board view, the Player Info table, the network.
 * ViewManager forwards each call to all of its observers.
 */
public interface LuxObserver
{
	void reset();

	void resetPlayer();

	void gotoPlayer(int player);

	void selectCountry(int country);

	void setCountryOwner(int country, int owner);

	void setCountryArmies(int country, int armies);

	void explode(int country);

	void gameOver(String text);

	/**
	 * Defaults let observers that draw no shapes or cards skip these calls.
	 */
	default void setShape(int country, GeneralPath shape)
	{
	}

	default void showCards(Card[] cards, boolean inPhase, Card[] selected)
	{
	}
}
