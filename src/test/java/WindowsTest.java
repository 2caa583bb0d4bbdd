import static org.junit.Assert.*;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The menus' other windows as a user meets them: the record book, Preferences, Enter Code, and the
 * trial's count and lock. The Support folder is a fresh temporary one, and the trial starts at its
 * last map with network players switched on in Prefs.
 */
public class WindowsTest
{
	static LuxController lux;

	@BeforeClass
	public static void setUp() throws Exception
	{
		MenusTest.support("lux-win");
		// The trial count starts one short of the limit, both in the shareware file and under the
		// Prefs key windowSelection.
		Files.write(new File(LuxController.getSharewareFilename()).toPath(), ((LuxController.SHAREWARE_LIMIT - 1) + "\n").getBytes());
		Prefs.putInt("windowSelection", LuxController.SHAREWARE_LIMIT - 1);
		Prefs.putBoolean("allowNetworkPlayers", true);
		// The controller is built after Prefs are written, so it starts from these values.
		lux = new LuxController();
	}

	@AfterClass
	public static void tearDown()
	{
		Window[] windows = Window.getWindows();
		for (int i = 0; i < windows.length; i++)
			windows[i].dispose();
		// Removes every Prefs key that these tests set.
		Prefs.node.remove("windowSelection");
		Prefs.node.remove("allowNetworkPlayers");
		Prefs.node.remove("explosions");
	}

	@Test
	public void recordBookGrowsWithEachGameOver()
	{
		RankingController.recordGame(new String[] { "Ann", "Bob", "Cy" }, 0);
		RankingController.show();
		assertEquals(3, RankingController.model.getRowCount());
		// Seat 1, Bob, wins the second game.
		RankingController.recordGame(new String[] { "Ann", "Bob" }, 1);
		RankingController.show();
		assertTrue(RankingController.total.getText().contains("2 games"));
		// Ann and Bob have a win in two games each, Cy lost the one game played.
		assertEquals("Ann", RankingController.model.getValueAt(0, 0));
		// Column 1 holds games played and column 2 holds wins.
		assertEquals(2, RankingController.model.getValueAt(0, 1));
		assertEquals(1, RankingController.model.getValueAt(1, 2));
		assertEquals("Cy", RankingController.model.getValueAt(2, 0));
		assertEquals(0, RankingController.model.getValueAt(2, 2));
	}

	@Test
	public void aPreferenceReachesTheStatics()
	{
		PrefsController.show();
		// Choosing an item takes effect at once, both in the static and in Prefs, without closing
		// the window.
		PrefsController.explosions.setSelectedIndex(0);
		assertEquals(0, LuxOptionsStatic.explosions);
		assertEquals(0, Prefs.getInt("explosions", -1));
	}

	@Test
	public void aRefusedCodeLeavesTheTrial()
	{
		EnterCodeWindow.show();
		EnterCodeWindow.name.setText("Some Body");
		EnterCodeWindow.code.setText("ABCD-1234");
		EnterCodeWindow.register.doClick();
		// The sales check always refuses here, so the program stays the trial and no code is
		// stored.
		assertTrue(EnterCodeWindow.answer.getText().contains("refused"));
		assertTrue(lux.sharewareVersion);
		assertEquals("", Prefs.get("regCode", ""));
	}

	/**
	 * The trial's last map, begun by a computer in the first seat, is counted, and the
	 * stored network choice hosts nothing; then Next Map, Replay and Play a Game show Trial Over and
	 * start nothing.
	 */
	@Test
	public void theLastTrialMapIsCountedThenNewMapsAreLocked() throws Exception
	{
		assertEquals(LuxController.SHAREWARE_LIMIT - 1, lux.sharewareCount);
		assertTrue(lux.allowNetworkPlayers.isSelected());
		GameController game = MenusTest.play("Small", new String[] { "Angry", "Human" });
		// A computer in the first seat means no network host, even though network players are
		// switched on.
		assertNull(game.netBoss);
		assertFalse(game.ops.allowNetworkPlayers);
		// Polls up to 100 × 50 ms = 5 s for this game to be counted.
		for (int i = 0; i < 100 && lux.sharewareCount < LuxController.SHAREWARE_LIMIT; i++)
			Thread.sleep(50);
		assertEquals(LuxController.SHAREWARE_LIMIT, Prefs.getInt("windowSelection", 0));
		LuxWorld world = game.world;
		MenusTest.press(game.buttonNextMap);
		closeTrialOver();
		MenusTest.press(game.buttonReplay);
		closeTrialOver();
		lux.actionPerformed(new ActionEvent(this, 0, "startGame"));
		closeTrialOver();
		// None of the three actions replaced the world, opened a window or counted another map.
		assertSame(world, game.world);
		assertEquals(1, lux.windows.size());
		assertEquals(LuxController.SHAREWARE_LIMIT, lux.sharewareCount);
		MenusTest.end(game);
	}

	private static void closeTrialOver() throws Exception
	{
		assertTrue(SharewareOverWindow.dialog.isVisible());
		MenusTest.press(MenusTest.button(SharewareOverWindow.dialog.getContentPane(), "OK"));
	}
}
