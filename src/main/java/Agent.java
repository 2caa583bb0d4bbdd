import java.util.Arrays;
import java.util.Random;
import java.util.Vector;
import java.util.function.ToDoubleFunction;

/**
 * A computer player. The world calls it on its seat's turns, and it moves only through the
 * world's rule methods (pickCountry, placeArmies, attack, fortify, cashCards), as a click would.
 * create(name) makes the named one: Angry (easy), Pixie and Cluster (medium), Yakool (hard).
 */
public interface Agent
{
	Random RAND = new Random();

	/** A free country to take while the countries are chosen. */
	int chooseCountry(LuxWorld world, int me);

	/** Places the armies with world.placeArmies. */
	void placeArmies(LuxWorld world, int me, int armies);

	/** Attacks with world.attack until done. */
	void attackPhase(LuxWorld world, int me);

	/** Moves armies with world.fortify at the end of the turn. */
	default void fortifyPhase(LuxWorld world, int me)
	{
		fortifyToFront(world, me);
	}

	/** Cashes the best set whenever there is one. */
	default void cashCards(LuxWorld world, int me)
	{
		Card[] set = Card.getBestSet(world.getPlayerCards(me), me, world.countries);
		if (set != null)
			world.cashCards(set);
	}

	/** The computer player of that name; null for "Human". */
	static Agent create(String name)
	{
		switch (name == null ? "Human" : name) {
			case "Human":
				return null;
			case "Pixie":
				return new Pixie();
			case "Cluster":
				return new Cluster();
			case "Yakool":
				return new Yakool();
			default:
				return new Angry();
		}
	}

	/** Whether a country has a neighbour of another owner. */
	static boolean front(LuxWorld w, int c)
	{
		for (int a : w.countries[c].adjoining)
			if (w.countries[a].owner != w.countries[c].owner)
				return true;
		return false;
	}

	/** A random one of the countries, or -1. */
	static int any(Vector<Integer> countries)
	{
		return countries.isEmpty() ? -1 : countries.get(RAND.nextInt(countries.size()));
	}

	/**
	 * Attacks, until decided, the enemy country scoring best among those bordering a country of
	 * mine with at least margin more armies (a score of minus infinity never attacks). False when
	 * there is none or the attack is refused.
	 */
	static boolean attackBest(LuxWorld w, int me, int margin, ToDoubleFunction<Integer> score)
	{
		int from = -1, to = -1;
		double best = -1e9;
		for (int c : w.ownedBy(me))
			for (int t : w.countries[c].adjoining)
				if (w.countries[t].owner != me && w.countries[c].armies >= 2
						&& w.countries[c].armies - w.countries[t].armies >= margin) {
					double s = score.applyAsDouble(t) + w.countries[c].armies * 0.001;
					if (s > best) {
						best = s;
						from = c;
						to = t;
					}
				}
		return from != -1 && w.attack(from, to, true) >= 0;
	}

	/** Moves the free armies of each inner country one step nearer the front. */
	static void fortifyToFront(LuxWorld w, int me)
	{
		int[] dist = new int[w.countries.length];
		Arrays.fill(dist, Integer.MAX_VALUE);
		Vector<Integer> queue = new Vector<Integer>();
		for (int c : w.ownedBy(me))
			if (front(w, c)) {
				dist[c] = 0;
				queue.add(c);
			}
		for (int i = 0; i < queue.size(); i++)
			for (int a : w.countries[queue.get(i)].adjoining)
				if (w.countries[a].owner == me && dist[a] == Integer.MAX_VALUE) {
					dist[a] = dist[queue.get(i)] + 1;
					queue.add(a);
				}
		for (int c : w.ownedBy(me))
			if (dist[c] > 0 && dist[c] < Integer.MAX_VALUE && w.movable(c) > 0)
				for (int a : w.countries[c].adjoining)
					if (w.countries[a].owner == me && dist[a] == dist[c] - 1) {
						w.fortify(c, a, w.movable(c));
						break;
					}
	}
}
