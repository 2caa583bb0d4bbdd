/**
 * The hard computer player, which plays the odds: it values countries by the continents they
 * complete or break and by the players it can knock out for their cards, masses its armies
 * behind the best target, attacks only with a clear edge and brings inner armies to the front.
 */
public class Yakool implements Agent
{
	/** What taking country t is worth to me. */
	double value(LuxWorld w, int me, int t)
	{
		Country target = w.countries[t];
		int cont = target.continent, all = 0, mine = 0, theirs = 0;
		for (Country c : w.countries)
			if (c.continent == cont) {
				all++;
				mine += c.owner == me ? 1 : 0;
				theirs += c.owner == target.owner ? 1 : 0;
			}
		int bonus = w.getBoard().getContinentBonus(cont);
		double v = bonus * (mine + 1.0) / all + (mine + 1 == all ? 3 * bonus : 0) + (theirs == all ? bonus : 0);
		if (target.owner >= 0) {
			int left = w.owned(target.owner);
			v += 5.0 / left + (left == 1 ? 5 + 3 * w.getPlayerCards(target.owner).length : 0);
		}
		return v - 0.2 * target.armies;
	}

	public int chooseCountry(LuxWorld w, int me)
	{
		int best = -1;
		for (int c : w.ownedBy(-1))
			if (best == -1 || value(w, me, c) > value(w, me, best))
				best = c;
		return best;
	}

	public void placeArmies(LuxWorld w, int me, int armies)
	{
		int best = -1;
		double bestValue = -1e9;
		for (int c : w.ownedBy(me))
			for (int t : w.countries[c].adjoining)
				if (w.countries[t].owner != me) {
					double v = value(w, me, t) + 0.3 * (w.countries[c].armies - w.countries[t].armies);
					if (v > bestValue) {
						bestValue = v;
						best = c;
					}
				}
		w.placeArmies(best == -1 ? Agent.any(w.ownedBy(me)) : best, armies);
	}

	public void attackPhase(LuxWorld w, int me)
	{
		while (Agent.attackBest(w, me, 3, t -> value(w, me, t)))
			;
	}
}
