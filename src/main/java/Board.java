/**
 * The continents of the loaded board and their bonuses (world.getBoard()).
 */
public class Board
{
	public String[] continentNames;
	public int[] continentBonuses;

	public Board(String[] continentNames, int[] continentBonuses)
	{
		this.continentNames = continentNames;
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
