/**
 * A country card (symbol 0, 1 or 2) or a wild card (code and symbol -1). Three cards make a set
 * when they show three of one symbol or one of each; a wild card stands for any symbol.
 */
public class Card
{
	/**
	 * -1 for a wild card; else a country index, as getBestSet reads it.
	 */
	int code;
	int symbol;

	public Card(int code, int symbol)
	{
		this.code = code;
		this.symbol = symbol;
	}

	public int getCode()
	{
		return code;
	}

	public int getSymbol()
	{
		return symbol;
	}

	/** Whether three cards make a set: with a wild any two others fill in, else all alike or all different. */
	public static boolean isSet(Card a, Card b, Card c)
	{
		// The same card twice is not a set.
		if (a == b || b == c || a == c)
			return false;
		// Any wild card makes a set with any two other cards.
		if (a.symbol == -1 || b.symbol == -1 || c.symbol == -1)
			return true;
		return (a.symbol == b.symbol && b.symbol == c.symbol)
				|| (a.symbol != b.symbol && b.symbol != c.symbol && a.symbol != c.symbol);
	}

	public static boolean containsASet(Card[] cards)
	{
		// Owner -1 and no countries: only whether a set exists matters here.
		return getBestSet(cards, -1, null) != null;
	}

	/**
	 * The set to cash: the one with the most cards of countries the owner holds, then the one
	 * using the fewest wild cards. Null when the cards hold no set.
	 */
	public static Card[] getBestSet(Card[] cards, int owner, Country[] countries)
	{
		Card[] best = null;
		int bestScore = Integer.MIN_VALUE;
		for (int i = 0; i < cards.length; i++)
			for (int j = i + 1; j < cards.length; j++)
				for (int k = j + 1; k < cards.length; k++) {
					Card[] set = { cards[i], cards[j], cards[k] };
					if (!isSet(set[0], set[1], set[2]))
						continue;
					// +10 for each card of the owner's country, -1 for each wild: one own card
					// with two wilds scores 8, one own card with two others 10.
					int score = 0;
					for (int c = 0; c < set.length; c++)
						if (set[c].code == -1)
							score -= 1;
						else if (countries != null && set[c].code < countries.length && countries[set[c].code].owner == owner)
							score += 10;
					// Strictly greater, so among equal scores the first set found in i, j, k order
					// is kept.
					if (score > bestScore) {
						bestScore = score;
						best = set;
					}
				}
		return best;
	}
}
