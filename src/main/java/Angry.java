import java.util.Vector;

/**
 * The easy computer player, angry at everyone: it piles its armies on one front country at
 * random and attacks any neighbour it can, whatever the odds. It never fortifies.
 */
public class Angry extends Agent
{
	public int chooseCountry(LuxWorld w, int me)
	{
		// Any free country, at random.
		return Agent.any(w.ownedBy(-1));
	}

	public void placeArmies(LuxWorld w, int me, int armies)
	{
		Vector<Integer> fronts = new Vector<Integer>();
		Vector<Integer> own = w.ownedBy(me);
		for (int i = 0; i < own.size(); i++)
			if (Agent.front(w, own.get(i)))
				fronts.add(own.get(i));
		// All armies go to one country; with no front country, any country of mine.
		w.placeArmies(Agent.any(fronts.isEmpty() ? w.ownedBy(me) : fronts), armies);
	}

	/** Any attack, at random. */
	double value(LuxWorld w, int me, int t)
	{
		// A random score makes the target a random one of those allowed.
		return Agent.RAND.nextDouble();
	}

	public void attackPhase(LuxWorld w, int me)
	{
		// A margin of -1000 lifts the odds test, leaving only the two-army rule.
		attackUntilDone(w, me, -1000);
	}

	/**
	 * Left empty so it never fortifies.
	 */
	public void fortifyPhase(LuxWorld w, int me)
	{
	}
}
