/**
 * A medium computer player that keeps its countries together: it takes countries next to its
 * own, builds up the front facing the weakest enemy and attacks the countries touching most of
 * its own, so its lands grow as one block.
 */
public class Cluster implements Agent
{
	/** The countries of mine next to c, with a little chance to break ties. */
	double mineAround(LuxWorld w, int me, int c)
	{
		double n = Agent.RAND.nextDouble() / 2;
		for (int a : w.countries[c].adjoining)
			if (w.countries[a].owner == me)
				n++;
		return n;
	}

	public int chooseCountry(LuxWorld w, int me)
	{
		int best = -1;
		double bestScore = -1;
		for (int c : w.ownedBy(-1)) {
			double score = mineAround(w, me, c);
			if (score > bestScore) {
				bestScore = score;
				best = c;
			}
		}
		return best;
	}

	public void placeArmies(LuxWorld w, int me, int armies)
	{
		int best = -1, weakest = Integer.MAX_VALUE;
		for (int c : w.ownedBy(me))
			for (int a : w.countries[c].adjoining)
				if (w.countries[a].owner != me && w.countries[a].armies < weakest) {
					weakest = w.countries[a].armies;
					best = c;
				}
		w.placeArmies(best == -1 ? Agent.any(w.ownedBy(me)) : best, armies);
	}

	public void attackPhase(LuxWorld w, int me)
	{
		while (Agent.attackBest(w, me, 2, t -> mineAround(w, me, t)))
			;
	}
}
