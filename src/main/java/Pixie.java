/**
 * A medium computer player that wants continents: it goes for the continent it holds most of
 * (smaller ones first), gathers its armies at its edge and attacks inside it, and elsewhere only
 * with a big edge.
 */
public class Pixie implements Agent
{
	/** How much of a continent is mine, -1 when it is all mine. */
	double share(LuxWorld w, int me, int cont)
	{
		int all = 0, mine = 0;
		for (Country c : w.countries)
			if (c.continent == cont) {
				all++;
				if (c.owner == me)
					mine++;
			}
		return mine == all ? -1 : (mine + 1.0) / (all + 1);
	}

	/** The continent to take next. */
	int goal(LuxWorld w, int me)
	{
		int goal = -1;
		for (int cont = 0; cont < w.getBoard().getNumberOfContinents(); cont++)
			if (goal == -1 || share(w, me, cont) > share(w, me, goal))
				goal = cont;
		return goal;
	}

	public int chooseCountry(LuxWorld w, int me)
	{
		int best = -1;
		for (int c : w.ownedBy(-1))
			if (best == -1 || share(w, me, w.countries[c].continent) > share(w, me, w.countries[best].continent))
				best = c;
		return best;
	}

	public void placeArmies(LuxWorld w, int me, int armies)
	{
		int goal = goal(w, me), best = -1;
		for (int c : w.ownedBy(me))
			for (int a : w.countries[c].adjoining)
				if (w.countries[a].owner != me && w.countries[a].continent == goal
						&& (best == -1 || w.countries[c].armies > w.countries[best].armies))
					best = c;
		w.placeArmies(best == -1 ? Agent.any(w.ownedBy(me)) : best, armies);
	}

	public void attackPhase(LuxWorld w, int me)
	{
		for (boolean go = true; go;) {
			int goal = goal(w, me);
			go = Agent.attackBest(w, me, 2, t -> w.countries[t].continent == goal ? 1 : Double.NEGATIVE_INFINITY);
		}
		while (Agent.attackBest(w, me, 5, t -> 0))
			;
	}
}
