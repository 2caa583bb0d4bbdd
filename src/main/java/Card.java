/**
 * A country card (symbol 0, 1 or 2) or a wild card (code and symbol -1).
 */
public class Card
{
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

	public static boolean containsASet(Card[] cards)
	{
		return false; // TODO game issue
	}

	public static Card[] getBestSet(Card[] cards, int owner, Country[] countries)
	{
		return null; // TODO game issue
	}
}
