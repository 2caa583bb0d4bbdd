import java.util.Vector;

/**
 * The easy computer player, angry at everyone: it piles its armies on one front country at
 * random and attacks any neighbour it can, whatever the odds. It never fortifies.
 */
public class Angry implements Agent
{
	public int chooseCountry(LuxWorld w, int me)
	{
		return Agent.any(w.ownedBy(-1));
	}

	public void placeArmies(LuxWorld w, int me, int armies)
	{
		Vector<Integer> fronts = new Vector<Integer>();
		for (int c : w.ownedBy(me))
			if (Agent.front(w, c))
				fronts.add(c);
		w.placeArmies(Agent.any(fronts.isEmpty() ? w.ownedBy(me) : fronts), armies);
	}

	public void attackPhase(LuxWorld w, int me)
	{
		while (Agent.attackBest(w, me, -1000, t -> Agent.RAND.nextDouble()))
			;
	}

	public void fortifyPhase(LuxWorld w, int me)
	{
	}
}
