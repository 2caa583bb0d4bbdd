/**
 * The continents of the loaded board and their bonuses (world.getBoard()).
 */
public class Board
{
	/**
	 * Indexed by continent number; its length is the number of continents.
	 */
	public int[] continentBonuses;

	public Board(int[] continentBonuses)
	{
		this.continentBonuses = continentBonuses;
	}

	public int getContinentBonus(int continent)
	{
		return continentBonuses[continent];
	}

	public int getNumberOfContinents()
	{
		return continentBonuses.length;
	}
}
