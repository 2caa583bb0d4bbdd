/**
 * The card sequences: how much each cashed set is worth.
 */
public class CardSequence
{
	public static String[] sequences = { "Increasing" };
}
