import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/**
 * The game's rules on a small board built here: a line of countries 0-1-2-...-14, continent 0 is
 * countries 0 to 2 (bonus 2), continent 1 the rest (bonus 5). Players A (seat 0) and B (seat 1)
 * are human seats, moved through the world's click methods.
 */
public class RulesTest
{
	LuxWorld world;

	@Before
	public void setUp()
	{
		LuxOptions ops = new LuxOptions();
		ops.playerNames = new String[] { "A", "B" };
		ops.playerTypes = new String[] { "Human", "Human" };
		ops.guiControl = new boolean[2];
		world = new LuxWorld(ops, new ViewManager());
		world.countries = new Country[15];
		for (int i = 0; i < 15; i++)
			world.countries[i] = new Country(i, "c" + i, i < 3 ? 0 : 1, i == 0 ? new int[] { 1 } : i == 14 ? new int[] { 13 } : new int[] { i - 1, i + 1 });
		world.board = new Board(new String[] { "West", "East" }, new int[] { 2, 5 });
		world.finishCreation();
		for (Country c : world.countries) {
			c.owner = c.code < 14 ? 0 : 1;
			c.armies = 1;
		}
		world.gamePhase = LuxWorld.PLAY;
	}

	/** Seat 0 starts attacking, with nothing left to place. */
	private void attackPhase()
	{
		world.currentPlayer = 0;
		world.armiesLeft = 0;
		world.turnPhase = 1;
	}

	@Test
	public void incomeIsCountriesByThreeAtLeastThreePlusWholeContinents()
	{
		assertEquals(14 / 3 + 2, world.income(0));
		assertEquals(3, world.income(1));
		world.countries[2].owner = 1;
		assertEquals(13 / 3, world.income(0));
	}

	@Test
	public void diceCompareHighestPairsAndTiesGoToTheDefender()
	{
		assertArrayEquals(new int[] { 1, 1 }, LuxWorld.losses(new int[] { 1, 6, 3 }, new int[] { 2, 6 }));
		assertArrayEquals(new int[] { 0, 1 }, LuxWorld.losses(new int[] { 5 }, new int[] { 4, 4 }));
		assertArrayEquals(new int[] { 2, 0 }, LuxWorld.losses(new int[] { 2, 2, 2 }, new int[] { 2, 2 }));
	}

	@Test
	public void setsAreThreeAlikeOrOneOfEachWithWildsFillingInAndTheBestIsOwnedWithoutWilds()
	{
		Card x = new Card(0, 0), y = new Card(1, 0), z = new Card(2, 1), u = new Card(3, 0), wild = new Card(-1, -1);
		assertFalse(Card.containsASet(new Card[] { x, y, z }));
		assertTrue(Card.isSet(x, y, wild));
		assertTrue(Card.isSet(x, z, new Card(3, 2)));
		Card[] best = Card.getBestSet(new Card[] { new Card(14, 0), x, y, wild, u }, 0, world.countries);
		assertEquals(Arrays.asList(x, y, u), Arrays.asList(best));
	}

	@Test
	public void cardSequencesGiveEachSetItsWorth()
	{
		int[] increasing = new int[8];
		for (int n = 0; n < 8; n++)
			increasing[n] = CardSequence.value(0, n);
		assertArrayEquals(new int[] { 4, 6, 8, 10, 12, 15, 20, 25 }, increasing);
		assertEquals(7, CardSequence.value(1, 3));
		assertEquals(6, CardSequence.value(2, 9));
		world.ops.cardSequenceCode = 1;
		world.setsCashed = 2;
		assertEquals(6, world.getNextCardSetValue());
	}

	@Test
	public void fiveCardsMustBeCashedBeforePlacing()
	{
		for (int i = 0; i < 5; i++)
			world.hands[0].add(new Card(i, i % 3));
		world.currentPlayer = 0;
		world.armiesLeft = world.income(0);
		world.countryClicked(5, false, false, 1);
		assertEquals(1, world.countries[5].armies);
		Vector<Card> set = new Vector<Card>(world.hands[0].subList(0, 3));
		assertTrue(world.cashUserCards(set));
		assertEquals(world.income(0) + 4, world.armiesLeft);
		assertEquals(2, world.hands[0].size());
		world.countryClicked(5, false, false, 3);
		assertEquals(4, world.countries[5].armies);
	}

	@Test
	public void theEliminatorTakesTheLosersCards()
	{
		world.hands[1].add(new Card(3, 0));
		world.hands[1].add(new Card(-1, -1));
		world.countries[13].armies = 60;
		attackPhase();
		world.countryClicked(13, false, false, 1);
		world.countryClicked(14, false, true, 1);
		assertEquals(0, world.countries[14].owner);
		assertEquals(1, world.countries[13].armies);
		assertEquals(2, world.getPlayerCards(0).length);
		assertEquals(0, world.getPlayerCards(1).length);
		assertEquals(LuxWorld.OVER, world.gamePhase);
	}

	@Test
	public void anArmyFortifiesOnlyOnceATurn()
	{
		world.countries[0].armies = 5;
		attackPhase();
		assertTrue(world.userCanStartFortifyPhase());
		world.countryClicked(0, false, false, 1);
		world.countryClicked(1, true, false, 1);
		assertEquals(1, world.countries[0].armies);
		assertEquals(5, world.countries[1].armies);
		world.countryClicked(1, false, false, 1);
		world.countryClicked(2, false, false, 10000);
		assertFalse(world.fortify(1, 2, 4));
		assertEquals(4, world.countries[1].armies);
		assertEquals(2, world.countries[2].armies);
	}
}
