/**
 * One country of the world: its owner, armies, continent and neighbours.
 */
public class Country
{
	public String name;
	public int continent;
	/**
	 * -1 is no owner; chooseCountry picks from the countries with owner -1.
	 */
	public int owner = -1;
	public int armies = 0;
	public int[] adjoining = new int[0];

	public Country(String name, int continent, int[] adjoining)
	{
		this.name = name;
		this.continent = continent;
		this.adjoining = adjoining;
	}

	/**
	 * Whether other is among this country's neighbours.
	 */
	public boolean canGoto(int other)
	{
		for (int i = 0; i < adjoining.length; i++)
			if (adjoining[i] == other)
				return true;
		return false;
	}
}
