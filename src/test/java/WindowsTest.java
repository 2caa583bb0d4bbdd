import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The menus' other windows as a user meets them: the record book, Preferences, Enter Code and the
 * trial's lock. The Support folder is a fresh temporary one.
 */
public class WindowsTest
{
	static LuxController lux;

	@BeforeClass
	public static void setUp() throws Exception
	{
		LuxController.supportFolderMemory = Files.createTempDirectory("lux-win").toString() + "/";
		lux = new LuxController();
	}

	@AfterClass
	public static void tearDown()
	{
		for (Window w : Window.getWindows())
			w.dispose();
	}

	@Test
	public void recordBookGrowsWithEachGameOver()
	{
		RankingController.recordGame(new String[] { "Ann", "Bob", "Cy" }, 0);
		RankingController.show();
		assertEquals(3, RankingController.model.getRowCount());
		RankingController.recordGame(new String[] { "Ann", "Bob" }, 1);
		RankingController.show();
		assertTrue(RankingController.total.getText().contains("2 games"));
		// Ann and Bob have a win in two games each, Cy lost the one game played.
		assertEquals("Ann", RankingController.model.getValueAt(0, 0));
		assertEquals(2, RankingController.model.getValueAt(0, 1));
		assertEquals(1, RankingController.model.getValueAt(1, 2));
		assertEquals("Cy", RankingController.model.getValueAt(2, 0));
		assertEquals(0, RankingController.model.getValueAt(2, 2));
	}

	@Test
	public void aPreferenceReachesTheStatics()
	{
		PrefsController.show();
		PrefsController.explosions.setSelectedIndex(0);
		assertEquals(0, LuxOptionsStatic.explosions);
		PrefsController.explosions.setSelectedIndex(4);
		assertEquals(4, LuxOptionsStatic.explosions);
		assertEquals(4, Prefs.getInt("explosions", -1));
	}

	@Test
	public void aRefusedCodeLeavesTheTrial()
	{
		EnterCodeWindow.show();
		EnterCodeWindow.name.setText("Some Body");
		EnterCodeWindow.code.setText("ABCD-1234");
		EnterCodeWindow.register.doClick();
		assertTrue(EnterCodeWindow.answer.getText().contains("refused"));
		assertTrue(lux.sharewareVersion);
		assertEquals("", Prefs.get("regCode", ""));
	}

	@Test
	public void playIsLockedPastTheTrialLimit()
	{
		lux.sharewareCount = LuxController.SHAREWARE_LIMIT - 1;
		assertFalse(lux.isSharewareLocked());
		lux.sharewareCount = LuxController.SHAREWARE_LIMIT;
		lux.actionPerformed(new ActionEvent(this, 0, "startGame"));
		assertTrue(SharewareOverWindow.dialog.isVisible());
		// No game began: the New Game window stays up.
		assertTrue(lux.newGameWindow.isVisible());
		assertEquals(0, lux.windows.size());
	}
}
