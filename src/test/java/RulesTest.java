/*
 * Tests the rule methods of LuxWorld, Card and CardSequence on a 15-country line board written
 * once to a temporary file. setUp makes a fresh two-human game for each test and waits until the
 * world's thread is in a timed wait with armies to place. It then gives seat 0 countries 0 to 13
 * and seat 1 country 14, one army each. Tests call world methods directly and tearDown closes the
 * window.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The game's rules in a game window, its world made by the GameController as for Play: a board
 * of a line of countries 0-1-2-...-14, continent 0 is countries 0 to 2 (bonus 2), continent 1 the
 * rest (bonus 5). Players A (seat 0) and B (seat 1) are human seats, moved through the world's
 * click methods while the world waits for A's first turn.
 */
public class RulesTest
{
	static File line;
	GameController game;
	LuxWorld world;

	@BeforeClass
	public static void writeTheBoard() throws Exception
	{
		StringBuilder xml = new StringBuilder("<luxboard><width>600</width><height>40</height>"
				+ "<continent><name>West</name><bonus>2</bonus></continent><continent><name>East</name><bonus>5</bonus></continent>");
		for (int i = 0; i < 15; i++) {
			// Each country touches its two neighbours on the line; the end countries 0 and 14 have
			// one neighbour each.
			String adjoining = (i - 1) + "," + (i + 1);
			if (i == 0)
				adjoining = "1";
			else if (i == 14)
				adjoining = "13";
			// Each country is a 40-pixel square placed side by side, so 15 squares fill the width
			// of 600.
			xml.append("<country><id>" + i + "</id><name>c" + i + "</name><continent>" + (i < 3 ? 0 : 1) + "</continent><adjoining>"
					+ adjoining + "</adjoining><polygon>" + 40 * i + ",0 "
					+ (40 * i + 40) + ",0 " + (40 * i + 40) + ",40 " + 40 * i + ",40</polygon></country>");
		}
		line = File.createTempFile("line", ".luxb");
		Files.write(line.toPath(), (xml + "</luxboard>").getBytes());
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				LuxController.main(new String[0]);
			}
		});
	}

	/** A game window of two Human seats on this board file, made as Play a Game makes one. */
	static GameController twoHumansOn(String path)
	{
		LuxOptions ops = new LuxOptions();
		ops.playerNames = new String[] { "A", "B" };
		ops.playerTypes = new String[] { "Human", "Human" };
		ops.playerColors = new String[] { "1.0/0.0/0.0", "0.0/0.0/1.0" };
		ops.guiControl = new boolean[] { true, true };
		ops.customBoard = true;
		ops.customBoardPath = path;
		return new GameController(ops, true, null);
	}

	@Before
	public void setUp() throws Exception
	{
		game = twoHumansOn(line.getPath());
		// Waits up to about 10 seconds until the world thread is in a timed wait with armies left
		// to place.
		for (int i = 0; i < 100 && (game.world == null || game.world.thread == null || game.world.armiesLeft == 0
				|| game.world.thread.getState() != Thread.State.TIMED_WAITING); i++)
			Thread.sleep(100);
		world = game.world;
		assertEquals(LuxWorld.PLAY, world.gamePhase);
		for (int i = 0; i < 15; i++) {
			world.countries[i].owner = i < 14 ? 0 : 1;
			world.countries[i].armies = 1;
		}
	}

	@After
	public void tearDown() throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				game.kill(null);
			}
		});
	}

	/** Seat 0 starts attacking, with nothing left to place. */
	private void attackPhase()
	{
		// turnPhase 1 is set as the attack step of the turn.
		world.currentPlayer = 0;
		world.armiesLeft = 0;
		world.turnPhase = 1;
	}

	@Test
	public void incomeIsCountriesByThreeAtLeastThreePlusWholeContinents()
	{
		// Seat 0 holds 14 countries, giving 14 / 3 = 4, plus 2 for all of West. Seat 1 holds one
		// country, giving 0, raised to the minimum of 3. Losing country 2 leaves 13 / 3 = 4 with
		// no bonus.
		assertEquals(14 / 3 + 2, world.income(0));
		assertEquals(3, world.income(1));
		world.countries[2].owner = 1;
		assertEquals(13 / 3, world.income(0));
	}

	@Test
	public void diceCompareHighestPairsAndTiesGoToTheDefender()
	{
		// The attacker's dice {6,3} are compared with the defender's {6,2}. The tie 6–6 goes to
		// the defender and 3 beats 2, giving {1,1}. A single 5 beats the defender's best 4, giving
		// {0,1}. Two ties 2–2 cost the attacker 2.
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
		// The card for country 14 belongs to seat 1. The best set is the three same-type cards x,
		// y and u, all on seat 0's countries, and the wild is kept.
		Card[] best = Card.getBestSet(new Card[] { new Card(14, 0), x, y, wild, u }, 0, world.countries);
		assertEquals(Arrays.asList(x, y, u), Arrays.asList(best));
	}

	@Test
	public void cardSequencesGiveEachSetItsWorth()
	{
		int[] increasing = new int[8];
		for (int n = 0; n < 8; n++)
			increasing[n] = CardSequence.value(0, n);
		// The first sequence pays 4, 6, 8, 10, 12, 15, 20, 25 for sets one to eight.
		assertArrayEquals(new int[] { 4, 6, 8, 10, 12, 15, 20, 25 }, increasing);
		assertEquals(7, CardSequence.value(1, 3));
		assertEquals(6, CardSequence.value(2, 9));
	}

	@Test
	public void fiveCardsMustBeCashedBeforePlacing()
	{
		for (int i = 0; i < 5; i++)
			world.hands[0].add(new Card(i, i % 3));
		world.currentPlayer = 0;
		world.armiesLeft = world.income(0);
		// Holding five cards, the click places nothing until a set is cashed.
		world.countryClicked(5, false, false, 1);
		assertEquals(1, world.countries[5].armies);
		Vector<Card> set = new Vector<Card>(world.hands[0].subList(0, 3));
		assertTrue(world.cashUserCards(set));
		// Cashing the first set adds 4, leaving two cards, and the following click places all 3
		// armies it asks for.
		assertEquals(world.income(0) + 4, world.armiesLeft);
		assertEquals(2, world.hands[0].size());
		world.countryClicked(5, false, false, 3);
		assertEquals(4, world.countries[5].armies);
	}

	@Test
	public void theEliminatorTakesTheLosersCards() throws Exception
	{
		world.deck.clear(); // no card for the conquest at the turn's end, which the game's end begins
		world.hands[1].add(new Card(3, 0));
		world.hands[1].add(new Card(-1, -1));
		world.countries[13].armies = 60;
		attackPhase();
		// Country 13 with 60 armies takes country 14. Every army but one moves in, and seat 1, now
		// without countries, hands both its cards to seat 0 and the game ends.
		world.countryClicked(13, false, false, 1);
		world.countryClicked(14, false, true, 1);
		assertEquals(0, world.countries[14].owner);
		assertEquals(1, world.countries[13].armies);
		assertEquals(2, world.getPlayerCards(0).length);
		assertEquals(0, world.getPlayerCards(1).length);
		assertEquals(LuxWorld.OVER, world.gamePhase);
		world.thread.join(5000); // the window shows the game's end before it closes
	}

	@Test
	public void anArmyFortifiesOnlyOnceATurn()
	{
		world.countries[0].armies = 5;
		attackPhase();
		assertTrue(world.userCanStartFortifyPhase());
		// Country 0 sends all but one of its 5 armies to country 1.
		world.countryClicked(0, false, false, 1);
		world.countryClicked(1, true, false, 1);
		assertEquals(1, world.countries[0].armies);
		assertEquals(5, world.countries[1].armies);
		world.countryClicked(1, false, false, 1);
		// Of country 1's 5 armies, 4 arrived this turn, so the request for 10000 moves one.
		// fortify then refuses to move 4 more.
		world.countryClicked(2, false, false, 10000);
		assertFalse(world.fortify(1, 2, 4));
		assertEquals(4, world.countries[1].armies);
		assertEquals(2, world.countries[2].armies);
	}
}
