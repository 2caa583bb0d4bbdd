import java.util.Vector;

/**
 * Holds the game's observers (control.viewManager) and forwards every LuxObserver call to all.
 */
public class ViewManager implements LuxObserver
{
	Vector observers = new Vector();

	public synchronized void addObserver(LuxObserver o)
	{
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

	public void reset() { for (LuxObserver o : all()) o.reset(); }

	public void resetPlayer() { for (LuxObserver o : all()) o.resetPlayer(); }

	public void gotoPlayer(int player) { for (LuxObserver o : all()) o.gotoPlayer(player); }

	public void selectCountry(int country) { for (LuxObserver o : all()) o.selectCountry(country); }

	public void setCountryOwner(int country, int owner) { for (LuxObserver o : all()) o.setCountryOwner(country, owner); }

	public void setCountryArmies(int country, int armies) { for (LuxObserver o : all()) o.setCountryArmies(country, armies); }

	public void explode(int country) { for (LuxObserver o : all()) o.explode(country); }

	public void gameOver(String text) { for (LuxObserver o : all()) o.gameOver(text); }
}
