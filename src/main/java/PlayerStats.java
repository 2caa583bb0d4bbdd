/**
 * Per-player numbers for the Player Info table (control.stats).
 */
public class PlayerStats
{
	LuxWorld world;

	public PlayerStats(LuxWorld world)
	{
		this.world = world;
	}

	public int getOwned(int player) { return 0; }

	public int getArmies(int player) { return 0; }

	public int getCards(int player) { return 0; }

	public int getIncome(int player) { return 0; }
}
