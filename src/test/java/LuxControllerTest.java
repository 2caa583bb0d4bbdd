import static org.junit.Assert.*;

import java.awt.Color;
import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The launcher: the New Game window and the rules it rests on.
 */
public class LuxControllerTest
{
	static LuxController lux;

	@BeforeClass
	public static void start() throws Exception
	{
		new File(LuxController.getSharewareFilename()).delete();
		Prefs.put("windowSelection", "0");
		SwingUtilities.invokeAndWait(() -> LuxController.main(new String[0]));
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
		assertTrue(lux.mapSelector.getItemCount() >= BoardCache.SIZES.length);
		assertEquals("~~~Unregistered~~~", lux.registration.getText());
	}

	@Test
	public void aGroupLineBecomesAPlayerOfThatGroup()
	{
		lux.playerTypes[5].setSelectedItem("-- Hard --");
		LuxOptions ops = lux.currentOptions();
		assertTrue(lux.hardAgents.contains(ops.playerTypes[5]));
		assertTrue(ops.guiControl[0] == "Human".equals(ops.playerTypes[0]));
	}

	@Test
	public void colourStringsRoundTrip()
	{
		Color c = new Color(12, 200, 99);
		assertEquals(c, LuxController.colorFromString(LuxController.stringFromColor(c)));
		assertNull(LuxController.colorFromString(null));
	}

	@Test
	public void trialCountIsKeptInPrefsAndInItsFile()
	{
		int before = lux.sharewareCount;
		lux.upSharewareCount();
		assertEquals(before + 1, Prefs.getInt("windowSelection", -1));
		assertEquals(before + 1, CrossPlatformLuxController.readSharewareFile());
		// a lowered Prefs value does not lower the count: the file keeps it
		Prefs.putInt("windowSelection", 0);
		lux.sharewareCount = 0;
		lux.setInitialSharewareCount();
		assertEquals(before + 1, lux.sharewareCount);
		assertTrue(lux.sharewareVersion);
	}

	@Test
	public void aMissingTranslatorKeyReturnsItself()
	{
		assertEquals("NoSuchKey", Translator.getString("NoSuchKey"));
		assertEquals("Play a Game", Translator.getString("PlayAGame"));
	}
}
