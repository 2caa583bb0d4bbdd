/**
 * The card sequences: how much each cashed set is worth. sequences[] holds the names shown in
 * Game Options; ops.cardSequenceCode is an index into it.
 */
public class CardSequence
{
	public static String[] sequences = { "Increasing", "Slowly increasing", "Fixed at 6" };

	/** The worth of the set cashed after n others in this game (n from 0). */
	public static int value(int sequence, int n)
	{
		// Slowly increasing: 4, 5, 6, 7 and so on.
		if (sequence == 1)
			return 4 + n;
		if (sequence == 2)
			return 6;
		// Increasing, also used for any other code: 4, 6, 8, 10, 12, then 15, 20, 25 and so on.
		if (n < 5)
			return 4 + 2 * n;
		if (n == 5)
			return 15;
		return 15 + 5 * (n - 5);
	}
}
