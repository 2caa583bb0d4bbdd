/**
 * Per-player numbers for the Player Info table (control.stats): countries owned, armies, cards
 * and the income of the next turn.
 */
public class PlayerStats
{
	LuxWorld world;

	public PlayerStats(LuxWorld world)
	{
		this.world = world;
	}

	public int getOwned(int player)
	{
		return world.owned(player);
	}

	public int getArmies(int player)
	{
		int armies = 0;
		Country[] countries = world.countries;
		for (int i = 0; i < countries.length; i++)
			if (countries[i].owner == player)
				armies += countries[i].armies;
		return armies;
	}

	public int getCards(int player)
	{
		// The size of that player's hand as the world reports it now.
		return world.getPlayerCards(player).length;
	}

	public int getIncome(int player)
	{
		return world.income(player);
	}
}
