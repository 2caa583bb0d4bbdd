import static org.junit.Assert.*;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * A game as Play a Game starts it from the New Game window: four computer players on a generated
 * board, with Autoplay on, play to game over and go on to the next map; Replay starts the same
 * board again (here dealt at random with even armies) and End Game closes the window.
 */
public class GameTest
{
	@Test
	public void computerPlayersPlayToTheEndAndAutoplayGoesOnToTheNextMap() throws Exception
	{
		// The two <no player> seats leave four players, as the next assertion checks.
		final GameController game = newGame(new String[] { "Angry", "<no player>", "Pixie", "Cluster", "<no player>", "Yakool" });
		assertEquals(4, game.ops.playerNames.length);
		LuxWorld first = gameOver(game, null);
		int board = game.ops.boardNumber;
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				// The last item of menu 1 is set and gameOver is called again on the event thread.
				// The change of board number below shows that the next map started.
				JMenu menu = game.boardWindow.getJMenuBar().getMenu(1);
				((JCheckBoxMenuItem) menu.getItem(menu.getItemCount() - 1)).setState(true);
				game.gameOver();
			}
		});
		LuxWorld second = gameOver(game, first);
		assertNotEquals(board, game.ops.boardNumber);
		board = game.ops.boardNumber;
		// Set in ops before clickReplayMap so the replay deals countries at random with even
		// armies.
		game.ops.initialCountries = Translator.getString("random");
		game.ops.initialArmies = Translator.getString("even");
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				game.clickReplayMap(this);
			}
		});
		gameOver(game, second);
		assertEquals(board, game.ops.boardNumber);
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				game.windowClosing(null);
			}
		});
		assertNull(game.world);
		assertFalse(LuxController.getInstance().windows.contains(game));
	}

	/** Starts LuxController and plays a game of these six seats on a Small board from its New Game window. */
	static GameController newGame(final String[] types) throws Exception
	{
		chooseSeats(types);
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				LuxController lux = LuxController.getInstance();
				lux.allowNetworkPlayers.setSelected(false);
				lux.actionPerformed(new ActionEvent(this, 0, "startGame"));
			}
		});
		// The first window is taken as this game, so no other game window may be open.
		return (GameController) LuxController.getInstance().windows.get(0);
	}

	/** Starts LuxController at no maps played and chooses these six seats on a Small board in its New Game window. */
	static void chooseSeats(final String[] types) throws Exception
	{
		// Deleting this file starts from no maps played. agentDelay 0 lets computer players move
		// without pause, so games end within gameOver's wait.
		new File(LuxController.getSharewareFilename()).delete();
		Prefs.put("windowSelection", "0");
		LuxWorld.agentDelay = 0;
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				LuxController.main(new String[0]);
				LuxController lux = LuxController.getInstance();
				for (int i = 0; i < 6; i++)
				{
					lux.playerTypes[i].setSelectedItem(types[i]);
				}
				lux.mapSelector.setSelectedItem("Small");
				lux.initialCountries.setSelectedItem(Translator.getString("selected"));
				lux.initialArmies.setSelectedItem(Translator.getString("placed"));
			}
		});
	}

	/** Waits for a new world's game to end, and checks its winner owns every country. */
	private LuxWorld gameOver(GameController game, LuxWorld before) throws Exception
	{
		LuxWorld world = game.world;
		// Polls up to 600 times at 100 ms, about a minute. The world must differ from before, so
		// the finished world of the previous map is never taken again.
		for (int i = 0; i < 600 && (world == before || world.gamePhase != LuxWorld.OVER || !game.gameIsOver); i++)
		{
			Thread.sleep(100);
			world = game.world;
		}
		assertTrue(game.gameIsOver);
		assertEquals(LuxWorld.OVER, world.gamePhase);
		for (int c = 0; c < world.countries.length; c++)
		{
			// Every owner equals country 0's owner, so a single player holds the board.
			assertEquals(world.countries[0].owner, world.countries[c].owner);
		}
		return world;
	}
}
