import java.util.Vector;
import java.util.function.ToDoubleFunction;

/**
 * A medium computer player that wants continents: it goes for the continent it holds most of
 * (smaller ones first), gathers its armies at its edge and attacks inside it, and elsewhere only
 * with a big edge.
 */
public class Pixie extends Agent
{
	/** How much of a continent is mine, -1 when it is all mine. */
	double share(LuxWorld w, int me, int cont)
	{
		int all = 0, mine = 0;
		for (int i = 0; i < w.countries.length; i++)
			if (w.countries[i].continent == cont) {
				all++;
				if (w.countries[i].owner == me)
					mine++;
			}
		// Adding one to both sides favors small continents, e.g. 0 of 2 gives 1/3 but 0 of 5 gives
		// 1/6, and 3 of 5 gives 4/6. A continent held whole gives -1, so it loses to any other.
		return mine == all ? -1 : (mine + 1.0) / (all + 1);
	}

	/** The continent to take next. */
	int goal(LuxWorld w, int me)
	{
		int goal = -1;
		// Ties keep the lower number. With no continents the goal is -1.
		for (int cont = 0; cont < w.getBoard().getNumberOfContinents(); cont++)
			if (goal == -1 || share(w, me, cont) > share(w, me, goal))
				goal = cont;
		return goal;
	}

	public int chooseCountry(LuxWorld w, int me)
	{
		int best = -1;
		// Unowned countries, if any. With none the answer is -1.
		Vector<Integer> free = w.ownedBy(-1);
		for (int i = 0; i < free.size(); i++)
			if (best == -1 || share(w, me, w.countries[free.get(i)].continent) > share(w, me, w.countries[best].continent))
				best = free.get(i);
		return best;
	}

	public void placeArmies(LuxWorld w, int me, int armies)
	{
		int goal = goal(w, me), best = -1;
		Vector<int[]> borders = Agent.borders(w, me);
		for (int i = 0; i < borders.size(); i++) {
			int c = borders.get(i)[0], a = borders.get(i)[1];
			// Each border entry is my country then a neighbour. The strongest of mine next to a
			// foreign goal country gets the armies.
			if (w.countries[a].owner != me && w.countries[a].continent == goal
					&& (best == -1 || w.countries[c].armies > w.countries[best].armies))
				best = c;
		}
		// With no such border, all the armies go to one of my countries.
		w.placeArmies(best == -1 ? Agent.any(w.ownedBy(me)) : best, armies);
	}

	public void attackPhase(final LuxWorld w, int me)
	{
		boolean go = true;
		while (go) {
			// The goal is worked out again after each attack, because a capture changes the
			// shares.
			final int goal = goal(w, me);
			go = Agent.attackBest(w, me, 2, new ToDoubleFunction<Integer>()
			{
				public double applyAsDouble(Integer t)
				{
					// Countries outside the goal continent are never picked here.
					return w.countries[t].continent == goal ? 1 : Double.NEGATIVE_INFINITY;
				}
			});
		}
		attackUntilDone(w, me, 5);
	}
}
