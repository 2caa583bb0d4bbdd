/*
 * Keeps a list of observers without duplicates and forwards each LuxObserver call to every
 * observer, in the order they were added. Each call copies the list under the lock, then calls the
 * observers outside it. An observer may therefore add or remove observers during a call without
 * disturbing the loop, and the change applies from the next call.
 */
import java.util.Vector;

/**
 * Holds the game's observers (control.viewManager) and forwards every LuxObserver call to all.
 */
public class ViewManager implements LuxObserver
{
	Vector observers = new Vector();

	public synchronized void addObserver(LuxObserver o)
	{
		// Adding the same observer twice has no effect, so each observer receives each call once.
		if (!observers.contains(o))
			observers.add(o);
	}

	public synchronized void removeObserver(LuxObserver o)
	{
		observers.remove(o);
	}

	synchronized LuxObserver[] all()
	{
		return (LuxObserver[]) observers.toArray(new LuxObserver[0]);
	}

	public void reset()
	{
		LuxObserver[] all = all();
		for (int i = 0; i < all.length; i++)
			all[i].reset();
	}

	public void resetPlayer()
	{
		LuxObserver[] all = all();
		for (int i = 0; i < all.length; i++)
			all[i].resetPlayer();
	}

	public void gotoPlayer(int player)
	{
		LuxObserver[] all = all();
		for (int i = 0; i < all.length; i++)
			all[i].gotoPlayer(player);
	}

	public void selectCountry(int country)
	{
		LuxObserver[] all = all();
		for (int i = 0; i < all.length; i++)
			all[i].selectCountry(country);
	}

	public void setCountryOwner(int country, int owner)
	{
		LuxObserver[] all = all();
		for (int i = 0; i < all.length; i++)
			all[i].setCountryOwner(country, owner);
	}

	public void setCountryArmies(int country, int armies)
	{
		LuxObserver[] all = all();
		for (int i = 0; i < all.length; i++)
			all[i].setCountryArmies(country, armies);
	}

	public void explode(int country)
	{
		LuxObserver[] all = all();
		for (int i = 0; i < all.length; i++)
			all[i].explode(country);
	}

	public void gameOver(String text)
	{
		LuxObserver[] all = all();
		for (int i = 0; i < all.length; i++)
			all[i].gameOver(text);
	}
}
