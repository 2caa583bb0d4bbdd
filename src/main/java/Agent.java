import java.util.Arrays;
import java.util.Random;
import java.util.Vector;
import java.util.function.ToDoubleFunction;

/**
 * A computer player. The world calls it on its seat's turns, and it moves only through the
 * world's rule methods (pickCountry, placeArmies, attack, fortify, cashCards), as a click would.
 * create(name) makes the named one: Angry (easy), Pixie and Cluster (medium), Yakool (hard).
 */
public abstract class Agent
{
	/**
	 * One generator shared by every computer player.
	 */
	public static final Random RAND = new Random();

	/** A free country to take while the countries are chosen. */
	public abstract int chooseCountry(LuxWorld world, int me);

	/** Places the armies with world.placeArmies. */
	public abstract void placeArmies(LuxWorld world, int me, int armies);

	/** Attacks with world.attack until done. */
	public abstract void attackPhase(LuxWorld world, int me);

	/** Moves armies with world.fortify at the end of the turn. */
	public void fortifyPhase(LuxWorld world, int me)
	{
		fortifyToFront(world, me);
	}

	/** Cashes the best set whenever there is one. */
	public void cashCards(LuxWorld world, int me)
	{
		// Passing me and the countries makes getBestSet prefer sets holding cards of my own
		// countries.
		Card[] set = Card.getBestSet(world.getPlayerCards(me), me, world.countries);
		if (set != null)
			world.cashCards(set);
	}

	/** What taking country t is worth to me when attacking, for attackUntilDone; alike by default. */
	double value(LuxWorld w, int me, int t)
	{
		return 0;
	}

	/** Attacks with attackBest, scored by value, while it attacks. */
	void attackUntilDone(final LuxWorld w, final int me, int margin)
	{
		// Repeats until attackBest finds no target or the attack is refused; each call fights one
		// target until decided.
		boolean go = true;
		while (go)
			go = attackBest(w, me, margin, new ToDoubleFunction<Integer>()
			{
				public double applyAsDouble(Integer t)
				{
					return value(w, me, t);
				}
			});
	}

	/** The computer player of that name; null for "Human". */
	public static Agent create(String name)
	{
		// A null name counts as a human, like "Human".
		if (name == null || "Human".equals(name))
			return null;
		if ("Pixie".equals(name))
			return new Pixie();
		if ("Cluster".equals(name))
			return new Cluster();
		if ("Yakool".equals(name))
			return new Yakool();
		// Every other name, unknown ones included, gets the easy player.
		return new Angry();
	}

	/** Whether a country has a neighbour of another owner. */
	public static boolean front(LuxWorld w, int c)
	{
		int[] adjoining = w.countries[c].adjoining;
		for (int i = 0; i < adjoining.length; i++)
			if (w.countries[adjoining[i]].owner != w.countries[c].owner)
				return true;
		return false;
	}

	/** Each country of mine with each of its neighbours, as { country, neighbour }. */
	public static Vector<int[]> borders(LuxWorld w, int me)
	{
		Vector<int[]> borders = new Vector<int[]>();
		Vector<Integer> own = w.ownedBy(me);
		for (int i = 0; i < own.size(); i++) {
			int[] adjoining = w.countries[own.get(i)].adjoining;
			for (int j = 0; j < adjoining.length; j++)
				borders.add(new int[] { own.get(i), adjoining[j] });
		}
		return borders;
	}

	/** A random one of the countries, or -1. */
	public static int any(Vector<Integer> countries)
	{
		// Callers must allow for -1 when the list is empty.
		return countries.isEmpty() ? -1 : countries.get(RAND.nextInt(countries.size()));
	}

	/**
	 * Attacks, until decided, the enemy country scoring best among those bordering a country of
	 * mine with at least margin more armies (a score of minus infinity never attacks). False when
	 * there is none or the attack is refused.
	 */
	public static boolean attackBest(LuxWorld w, int me, int margin, ToDoubleFunction<Integer> score)
	{
		int from = -1, to = -1;
		// A score must beat -1e9 to be kept, so minus infinity, and anything at or below about
		// -1e9, never attacks.
		double best = -1e9;
		Vector<int[]> borders = borders(w, me);
		for (int i = 0; i < borders.size(); i++) {
			int c = borders.get(i)[0], t = borders.get(i)[1];
			// The source needs at least 2 armies and a lead of at least margin over the target;
			// margin may be negative.
			if (w.countries[t].owner != me && w.countries[c].armies >= 2
					&& w.countries[c].armies - w.countries[t].armies >= margin) {
				// A thousandth per army breaks ties toward the stronger source: equal scores from
				// 8 and 5 armies pick the 8.
				double s = score.applyAsDouble(t) + w.countries[c].armies * 0.001;
				if (s > best) {
					best = s;
					from = c;
					to = t;
				}
			}
		}
		// A negative result from attack means it was refused.
		return from != -1 && w.attack(from, to, true) >= 0;
	}

	/** Moves the free armies of each inner country one step nearer the front. */
	public static void fortifyToFront(LuxWorld w, int me)
	{
		// Breadth-first steps from my front countries over my own countries; MAX_VALUE marks those
		// never reached.
		int[] dist = new int[w.countries.length];
		Arrays.fill(dist, Integer.MAX_VALUE);
		Vector<Integer> queue = new Vector<Integer>();
		Vector<Integer> own = w.ownedBy(me);
		for (int i = 0; i < own.size(); i++)
			if (front(w, own.get(i))) {
				dist[own.get(i)] = 0;
				queue.add(own.get(i));
			}
		// The queue grows while it is read, so each country's distance is its fewest steps to a
		// front.
		for (int i = 0; i < queue.size(); i++) {
			int[] adjoining = w.countries[queue.get(i)].adjoining;
			for (int j = 0; j < adjoining.length; j++) {
				int a = adjoining[j];
				if (w.countries[a].owner == me && dist[a] == Integer.MAX_VALUE) {
					dist[a] = dist[queue.get(i)] + 1;
					queue.add(a);
				}
			}
		}
		for (int i = 0; i < own.size(); i++) {
			int c = own.get(i);
			// Front countries (0) and those cut off from every front (MAX_VALUE) keep their
			// armies.
			if (dist[c] > 0 && dist[c] < Integer.MAX_VALUE && w.movable(c) > 0) {
				int[] adjoining = w.countries[c].adjoining;
				for (int j = 0; j < adjoining.length; j++)
					if (w.countries[adjoining[j]].owner == me && dist[adjoining[j]] == dist[c] - 1) {
						// Everything movable goes to the first neighbour one step nearer, so
						// armies advance one step a turn.
						w.fortify(c, adjoining[j], w.movable(c));
						break;
					}
			}
		}
	}
}
