import static org.junit.Assert.*;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A Human seat (seat 0, first to move) against a computer player on a Small board, started from the
 * New Game window, played through the game window's clicks and buttons.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HumanTurnTest
{
	/**
	 * Shared by both tests. Name order runs test a first, and it leaves a fresh board for test b.
	 */
	static GameController game;

	@BeforeClass
	public static void start() throws Exception
	{
		// The tutorial is on so test b can find the card hint in helperText. end() removes the
		// key.
		Prefs.putBoolean("tutorial", true);
		game = GameTest.newGame(new String[] { "Human", "Cluster", "<no player>", "<no player>", "<no player>", "<no player>" });
	}

	@AfterClass
	public static void end()
	{
		Prefs.node.remove("tutorial");
	}

	/**
	 * At the start of a map, Game Options keeps its choices in Prefs for the next map. Next Map
	 * runs with them: the turn timer ends the human's turn, and the computer player then cashes its
	 * 5 cards, whose only sets hold a wild card. Replay, with the options put back, leaves
	 * a new board for the next test.
	 */
	@Test
	public void aGameOptionsApplyFromTheNextMapWhereTheTurnTimerEndsTheHumansTurn() throws Exception
	{
		for (int i = 0; i < 100 && !game.doneCreation; i++)
		{
			Thread.sleep(50);
		}
		LuxWorld before = game.world;
		// invokeLater, because the options dialog is modal and would hold the event thread until
		// answered. The test finds the dialog by polling instead.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				game.buttonGameOptions.doClick();
			}
		});
		final JOptionPane options = showingPane();
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				// Entries are taken by position. The asserts after Next Map tie them to
				// cardSequenceCode 1, useTurnTimer and a length of 10 seconds.
				Object[] message = (Object[]) options.getMessage();
				((JComboBox) message[2]).setSelectedIndex(1);
				((JCheckBox) message[4]).setSelected(true);
				((JTextField) message[5]).setText("10");
				// Setting the value closes the pane as an OK click would.
				options.setValue(Integer.valueOf(JOptionPane.OK_OPTION));
			}
		});
		// The choices reach Prefs only after the dialog closes, so the test waits up to 5 s before
		// Next Map.
		for (int i = 0; i < 100 && !Prefs.getBoolean("useTurnTimer", false); i++)
		{
			Thread.sleep(50);
		}
		// The running map's ops stay as they were until Next Map.
		assertFalse(game.ops.useTurnTimer);
		click(game.buttonNextMap);
		assertEquals(1, game.ops.cardSequenceCode);
		assertTrue(game.ops.useTurnTimer);
		assertEquals(10, game.ops.turnTimerLength);
		// Cut to 2 s so the timer ends the human's turn well within the 5 s that computerCashed
		// waits.
		game.ops.turnTimerLength = 2;
		try
		{
			LuxWorld world = humanTurn(before);
			// Seat 1 gets the five-card hand before its turn, so it has to cash.
			giveHandOnlyAWildCompletes(world, 1);
			computerCashed(world);
		}
		finally
		{
			// The keys Game Options stored are removed so later maps and runs do not inherit them.
			String[] keys = { "useCards", "cardSequenceCode", "immediateCardCash", "useTurnTimer", "turnTimerLength" };
			for (int i = 0; i < keys.length; i++)
			{
				Prefs.node.remove(keys[i]);
			}
			// Replay runs in finally so test b gets a new world even when this test fails.
			click(game.buttonReplay);
		}
	}

	/**
	 * The human places, cashes a set that only a wild card completes for the next set's
	 * worth, attacks a neighbour (one round of dice), fortifies and ends the turn; the computer player,
	 * given such a 5-card hand, cashes it in its turn. The tutorial shows its card hint, and after
	 * Help > Stop Tutorial mid-map no fortify hint.
	 */
	@Test
	public void bHumanPlacesCashesAWildSetAttacksFortifiesAndEndsTheTurn() throws Exception
	{
		LuxWorld world = humanTurn(null);
		Country[] countries = world.countries;
		int[] front = front(countries);
		int from = front[0], to = front[1];
		int armies = countries[from].armies, left = world.armiesLeft;
		// A plain click places one army.
		clickCountry(from, false);
		assertEquals(armies + 1, countries[from].armies);
		assertEquals(left - 1, world.armiesLeft);

		giveHandOnlyAWildCompletes(world, 0);
		// Read before cashing. The assertion expects exactly this many armies to be added.
		int worth = world.getNextCardSetValue();
		game.clickCards(this);
		assertTrue(game.luxView.cardsMode());
		assertTrue(game.luxView.helperText.startsWith(Translator.getString("tutorialShowCards")));
		assertTrue("Cash Cards offers the set", game.buttonCashCards.isEnabled());
		click(game.buttonCashCards);
		assertEquals(left - 1 + worth, world.armiesLeft);
		// Five cards less a set of three leaves 2.
		assertEquals(2, world.hands[0].size());
		assertFalse(game.luxView.cardsMode());

		// A shift-click places every army left, as armiesLeft 0 checks.
		clickCountry(from, true);
		assertEquals(0, world.armiesLeft);
		int attackers = countries[from].armies, defenders = countries[to].armies;
		clickCountry(from, false);
		clickCountry(to, false);
		// Both sides together lose min(2, defenders) armies. For example, a full attack on 1
		// defender loses 1 in total.
		assertEquals(Math.min(2, defenders), attackers + defenders - countries[from].armies - countries[to].armies);

		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// invokeLater, because the confirmation that follows is modal.
				LuxController.getInstance().actionPerformed(new ActionEvent(this, 0, "stopTutorial"));
			}
		});
		final JOptionPane message = showingPane();
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				message.setValue(Integer.valueOf(JOptionPane.OK_OPTION));
			}
		});
		click(game.buttonFortify);
		assertEquals(2, world.turnPhase);
		assertFalse(game.luxView.helperText.equals(Translator.getString("tutorialFirstFortifyPhase")));
		int[] move = { from, front[2] };
		// If the attack took the enemy country, one army moves from it back to the front country.
		// Otherwise it moves from the front country to its own neighbour.
		if (countries[to].owner == 0)
		{
			move = new int[] { to, from };
		}
		armies = countries[move[1]].armies;
		clickCountry(move[0], false);
		clickCountry(move[1], false);
		assertEquals(armies + 1, countries[move[1]].armies);

		// Refilled just before End Turn so the computer must cash in its own turn.
		giveHandOnlyAWildCompletes(world, 1);
		click(game.buttonEndTurn);
		computerCashed(world);
	}

	/** A country of the human seat 0 next to one of seat 1 and to one of its own: {country, enemy, own}. */
	static int[] front(Country[] countries)
	{
		int[] front = { -1, -1, -1 };
		// Each country starts the find anew, so a half-found front is dropped. The scan stops at
		// the first country with both neighbours found.
		for (int c = 0; c < countries.length && (front[1] == -1 || front[2] == -1); c++)
		{
			front = new int[] { c, -1, -1 };
			for (int n = 0; n < countries[c].adjoining.length && countries[c].owner == 0; n++)
			{
				int next = countries[c].adjoining[n];
				// Owner 0 fills the own slot. Any other owner counts as the enemy.
				front[countries[next].owner == 0 ? 2 : 1] = next;
			}
		}
		// Fails when no country of seat 0 touches both its own country and another owner's.
		assertTrue("the human has a front", front[1] != -1 && front[2] != -1);
		return front;
	}

	/** Waits for the computer seat 1 to play its turn, in which it must cash its 5 cards. */
	static void computerCashed(LuxWorld world) throws Exception
	{
		// More than 4 cards means the hand is not cashed yet. The wait is up to 5 s.
		for (int i = 0; i < 100 && world.hands[1].size() > 4; i++)
		{
			Thread.sleep(50);
		}
		assertTrue("the computer player cashed", world.hands[1].size() < 5);
	}

	/** Gives a seat five cards whose only sets hold the wild card, all of countries it does not own. */
	static void giveHandOnlyAWildCompletes(LuxWorld world, int seat)
	{
		Vector<Card> hand = world.hands[seat];
		hand.clear();
		hand.add(new Card(-1, -1));
		for (int c = 0; c < world.countries.length && hand.size() < 5; c++)
		{
			if (world.countries[c].owner != seat)
			{
				// The hand already holds one card, so the four country cards get types 1,0,1,0. At
				// most two share a type, and only two types occur.
				hand.add(new Card(c, hand.size() % 2));
			}
		}
	}

	/**
	 * In a running world other than before, the human seat 0 chooses free countries and places its
	 * starting armies on its front by clicks, until its turn in play with armies to place.
	 */
	static LuxWorld humanTurn(LuxWorld before) throws Exception
	{
		// Up to 400 rounds of 20 ms, with clicks made on the event thread in between.
		for (int i = 0; i < 400; i++)
		{
			LuxWorld world = game.world;
			// Killed worlds and the world passed as before are skipped. The test acts only on seat
			// 0's turn.
			if (world != null && world != before && !world.killed && world.currentPlayer == 0)
			{
				if (world.gamePhase == LuxWorld.PLAY && world.turnPhase == 0 && world.armiesLeft > 0)
				{
					return world;
				}
				// Clicks free countries while choosing lasts. The phase check stops the loop once
				// choosing ends.
				for (int c = 0; c < world.countries.length && world.gamePhase == LuxWorld.CHOOSING; c++)
				{
					if (world.countries[c].owner == -1)
					{
						clickCountry(c, false);
					}
				}
				if (world.gamePhase == LuxWorld.PLACING)
				{
					clickCountry(front(world.countries)[0], true);
				}
			}
			Thread.sleep(20);
		}
		fail("no human turn");
		return null;
	}

	/** The option pane of the dialog showing, once it shows. */
	static JOptionPane showingPane() throws Exception
	{
		for (int i = 0; i < 100; i++)
		{
			Window[] windows = Window.getWindows();
			for (int w = 0; w < windows.length; w++)
			{
				// Only a showing dialog whose first content component is a JOptionPane counts.
				if (windows[w] instanceof JDialog && windows[w].isShowing()
						&& ((JDialog) windows[w]).getContentPane().getComponent(0) instanceof JOptionPane)
				{
					return (JOptionPane) ((JDialog) windows[w]).getContentPane().getComponent(0);
				}
			}
			Thread.sleep(50);
		}
		fail("no dialog");
		return null;
	}

	static void click(final SSButton button) throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				button.doClick();
			}
		});
	}

	static void clickCountry(final int country, final boolean shift) throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				game.countryClicked(country, shift, false, 1);
			}
		});
	}
}
