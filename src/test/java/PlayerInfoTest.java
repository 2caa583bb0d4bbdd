/*
 * Checks row order and colouring in the Player Info table of a three-seat game on a small board.
 * The test starts the application and builds a GameController from LuxOptions, then waits up to
 * about 10 seconds for the play phase. It opens the window through the playerInfo action. It
 * forces a winning attack by the current player on a neighbour and checks that the loser's row is
 * at the bottom, shows 0 and is grey. cell reads the component the renderer draws for a row and
 * column.
 */
import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The Player Info window of a game of three human seats on the tiny board: a player taken out
 * sinks to the bottom, dimmed, and stays there when the window is closed and opened again.
 */
public class PlayerInfoTest
{
	@Test
	public void anEliminatedPlayerSinksToTheBottomDimmed() throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				LuxController.main(new String[0]);
			}
		});
		LuxOptions ops = new LuxOptions();
		ops.playerNames = new String[] { "A", "B", "C" };
		ops.playerTypes = new String[] { "Human", "Human", "Human" };
		ops.playerColors = new String[] { "1.0/0.0/0.0", "0.0/1.0/0.0", "0.0/0.0/1.0" };
		ops.guiControl = new boolean[] { true, true, true };
		ops.customBoard = true;
		ops.customBoardPath = "src/test/resources/tiny.luxb";
		final GameController game = new GameController(ops, true, null);
		LuxWorld world = game.world;
		// game.world is read again on each pass because the world may not exist yet when the
		// controller returns.
		for (int i = 0; i < 100 && (world == null || world.gamePhase != LuxWorld.PLAY); i++, world = game.world)
			Thread.sleep(100);
		playerInfo(game);
		final PlayerInfoController info = game.playerInfo;
		int p = world.currentPlayer;
		// The current player heads row 0, with the name in column 1 and the colour as the
		// background of column 0.
		assertEquals(ops.playerNames[p], info.getValueAt(0, 1));
		assertEquals(LuxController.colorFromString(ops.playerColors[p]), cell(info, 0, 0).getBackground());

		int from = 0;
		while (world.countries[from].owner != p)
			from++;
		// Attacks the first neighbour of the current player's first owned country.
		int to = world.countries[from].adjoining[0], victim = world.countries[to].owner;
		world.placeArmies(from, world.armiesLeft);
		// 100 armies against 1 makes the conquest certain; attack returning 1 is the win the test
		// expects.
		world.countries[from].armies = 100;
		world.countries[to].armies = 1;
		assertEquals(1, world.attack(from, to, true));
		// With three seats, row 2 is the bottom row.
		assertEquals(ops.playerNames[victim], info.getValueAt(2, 1));
		assertEquals("0", info.getValueAt(2, 3));
		assertEquals(Color.gray, cell(info, 2, 1).getForeground());

		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				info.playerInfoWindow.dispose();
			}
		});
		playerInfo(game);
		// The order survives closing the window and opening it again.
		assertEquals(ops.playerNames[p], info.getValueAt(0, 1));
		assertEquals(ops.playerNames[victim], info.getValueAt(2, 1));
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				game.kill();
			}
		});
	}

	/** Clicks Player Info in the game window. */
	private static void playerInfo(final GameController game) throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				game.actionPerformed(new ActionEvent(game, 0, "playerInfo"));
			}
		});
	}

	private Component cell(PlayerInfoController info, int row, int column)
	{
		// prepareRenderer returns the component as the table would draw it, so its colours include
		// the renderer's choices.
		return info.playerTableView.prepareRenderer(info.playerTableView.getCellRenderer(row, column), row, column);
	}
}
