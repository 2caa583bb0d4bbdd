import java.util.Vector;

/**
 * The hard computer player, which plays the odds: it values countries by the continents they
 * complete or break and by the players it can knock out for their cards, masses its armies
 * behind the best target, attacks only with a clear edge and brings inner armies to the front.
 */
public class Yakool extends Agent
{
	/** What taking country t is worth to me. */
	double value(LuxWorld w, int me, int t)
	{
		Country target = w.countries[t];
		int cont = target.continent, all = 0, mine = 0, theirs = 0;
		for (int i = 0; i < w.countries.length; i++)
			if (w.countries[i].continent == cont) {
				all++;
				mine += w.countries[i].owner == me ? 1 : 0;
				theirs += w.countries[i].owner == target.owner ? 1 : 0;
			}
		int bonus = w.getBoard().getContinentBonus(cont);
		double v = bonus * (mine + 1.0) / all + (mine + 1 == all ? 3 * bonus : 0) + (theirs == all ? bonus : 0);
		if (target.owner >= 0) {
			int left = w.owned(target.owner);
			// An owner with fewer countries is worth more. Taking their last country adds 5 plus 3
			// per card. Example: 1 left with 2 cards gives 5 + 5 + 6 = 16.
			v += 5.0 / left + (left == 1 ? 5 + 3 * w.getPlayerCards(target.owner).length : 0);
		}
		// Each defending army lowers the value by 0.2.
		return v - 0.2 * target.armies;
	}

	public int chooseCountry(LuxWorld w, int me)
	{
		int best = -1;
		Vector<Integer> free = w.ownedBy(-1);
		// Returns -1 when no country is free. Among equal values, the first one found is kept.
		for (int i = 0; i < free.size(); i++)
			if (best == -1 || value(w, me, free.get(i)) > value(w, me, best))
				best = free.get(i);
		return best;
	}

	public void placeArmies(LuxWorld w, int me, int armies)
	{
		int best = -1;
		double bestValue = -1e9;
		Vector<int[]> borders = Agent.borders(w, me);
		for (int i = 0; i < borders.size(); i++) {
			int c = borders.get(i)[0], t = borders.get(i)[1];
			if (w.countries[t].owner != me) {
				// Favours borders where my army count is higher than the target's, adding 0.3 per
				// army of difference.
				double v = value(w, me, t) + 0.3 * (w.countries[c].armies - w.countries[t].armies);
				if (v > bestValue) {
					bestValue = v;
					best = c;
				}
			}
		}
		// With no enemy on any border, Agent.any picks one of my countries.
		w.placeArmies(best == -1 ? Agent.any(w.ownedBy(me)) : best, armies);
	}

	public void attackPhase(LuxWorld w, int me)
	{
		attackUntilDone(w, me, 3);
	}
}
