import java.util.Vector;

/**
 * A medium computer player that keeps its countries together: it takes countries next to its
 * own, builds up the front facing the weakest enemy and attacks the countries touching most of
 * its own, so its lands grow as one block.
 */
public class Cluster extends Agent
{
	/** The countries of mine next to c, with a little chance to break ties. */
	double mineAround(LuxWorld w, int me, int c)
	{
		// The random part stays below 1, so it only breaks ties between countries with the same
		// number of my neighbours and never outranks one more neighbour.
		double n = Agent.RAND.nextDouble() / 2;
		int[] adjoining = w.countries[c].adjoining;
		for (int i = 0; i < adjoining.length; i++)
			if (w.countries[adjoining[i]].owner == me)
				n++;
		return n;
	}

	public int chooseCountry(LuxWorld w, int me)
	{
		int best = -1;
		// Scores are never below 0, so any free country beats this start; with no free country
		// left the result stays -1.
		double bestScore = -1;
		Vector<Integer> free = w.ownedBy(-1);
		for (int i = 0; i < free.size(); i++) {
			double score = mineAround(w, me, free.get(i));
			if (score > bestScore) {
				bestScore = score;
				best = free.get(i);
			}
		}
		return best;
	}

	public void placeArmies(LuxWorld w, int me, int armies)
	{
		int best = -1, weakest = Integer.MAX_VALUE;
		Vector<int[]> borders = Agent.borders(w, me);
		for (int i = 0; i < borders.size(); i++) {
			int c = borders.get(i)[0], a = borders.get(i)[1];
			// Only enemy neighbours count. All the armies go to the border country facing the
			// fewest enemy armies; the first one found wins a tie.
			if (w.countries[a].owner != me && w.countries[a].armies < weakest) {
				weakest = w.countries[a].armies;
				best = c;
			}
		}
		w.placeArmies(best == -1 ? Agent.any(w.ownedBy(me)) : best, armies);
	}

	/** Countries touching most of mine first. */
	double value(LuxWorld w, int me, int t)
	{
		return mineAround(w, me, t);
	}

	public void attackPhase(LuxWorld w, int me)
	{
		attackUntilDone(w, me, 2);
	}
}
