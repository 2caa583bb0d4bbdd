import static org.junit.Assert.*;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The launcher: the New Game window, the player types it offers, and a broken board chosen there,
 * in a Support folder of the test's own.
 */
public class LuxControllerTest
{
	static LuxController lux;

	@BeforeClass
	public static void start() throws Exception
	{
		File support = MenusTest.support("lux-start");
		// A board file cut off mid-tag, so loading it fails.
		Files.write(new File(support, "Boards/broken.luxb").toPath(), "<luxboard><width>".getBytes());
		// Removed so a choice left by other tests does not decide which window opens at start.
		Prefs.node.remove("windowSelection");
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				LuxController.main(new String[0]);
			}
		});
		lux = LuxController.getInstance();
	}

	@Test
	public void startOpensTheNewGameWindowWithSixPlayerRows()
	{
		assertTrue(lux.newGameWindow.isShowing());
		assertEquals(6, lux.playerTypes.length);
		assertEquals(3, lux.newGameWindow.getJMenuBar().getMenuCount());
		SSComboBox types = lux.playerTypes[5];
		assertEquals("Human", types.getItemAt(0));
		assertEquals("-- Easy --", types.getItemAt(1));
		assertEquals("<no player>", types.getItemAt(types.getItemCount() - 1));
		// At least one entry for each size in BoardCache.SIZES.
		assertTrue(lux.mapSelector.getItemCount() >= BoardCache.SIZES.length);
		assertEquals("~~~Unregistered~~~", lux.registration.getText());
	}

	@Test
	public void aGroupLineBecomesAPlayerOfThatGroup()
	{
		// The group heading line itself is picked, and currentOptions makes it a player of that
		// group.
		lux.playerTypes[5].setSelectedItem("-- Hard --");
		LuxOptions ops = lux.currentOptions();
		assertTrue(lux.hardAgents.contains(ops.playerTypes[5]));
		// Compares booleans: guiControl[0] must be true exactly when seat 0 is Human.
		assertTrue(ops.guiControl[0] == "Human".equals(ops.playerTypes[0]));
	}

	/**
	 * A broken board chosen in New Game shows its error, then New Game again, and the dead
	 * game leaves the list of games.
	 */
	@Test
	public void aBrokenBoardChosenInNewGameShowsItsErrorAndThenNewGameAgain() throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				lux.mapSelector.setSelectedItem("broken");
				lux.actionPerformed(new ActionEvent(lux, 0, "startGame"));
			}
		});
		assertFalse(lux.newGameWindow.isShowing());
		GameController game = (GameController) lux.windows.get(0);
		// answer() also closes the error, which lets the broken game end.
		assertTrue(MenusTest.answer().contains("'broken'"));
		// New Game shows again on its own time after the error. The test waits up to 5 s.
		for (int i = 0; i < 100 && !lux.newGameWindow.isShowing(); i++)
			Thread.sleep(50);
		assertTrue(lux.newGameWindow.isShowing());
		assertFalse(lux.windows.contains(game));
	}
}
