/**
 * The record book: the games finished on this computer.
 */
public class RankingController
{
	public static void show()
	{
	}

	/** Records one finished game: every seat's name and which seat won. */
	public static void recordGame(String[] playerNames, int winner)
	{
	}
}
