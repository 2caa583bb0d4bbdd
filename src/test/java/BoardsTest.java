/*
 * Starts the launcher against a fresh Support folder, opens a two-human game on the tiny board and
 * keeps it in the shared static game, which the tests reload with other boards through load. load
 * writes the board choice into game.ops and builds a LoadBoard on the Swing thread, rethrowing any
 * failure on the test thread. The board menu test instead opens its own games through
 * MenusTest.play and ends each one itself. endGame closes the shared game and removes the theme
 * preference.
 */
import static org.junit.Assert.*;

import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Boards loaded into a game window as GameController.run loads them: a .luxb file, a generated
 * board, and saved and resized boards, in a Support folder of the test's own.
 */
public class BoardsTest
{
	/**
	 * Relative to the working directory; startGame checks that this board has three countries.
	 */
	static final String TINY = "src/test/resources/tiny.luxb";
	static GameController game;
	static File support;

	@BeforeClass
	public static void startGame() throws Exception
	{
		// MenusTest.support points LuxController.supportFolderMemory at the new folder, so it must
		// run before LuxController.main; the Stars folder gives setTheme:Stars a theme to switch
		// to.
		support = MenusTest.support("boards");
		new File(support, "Themes/Stars").mkdirs();
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				LuxController.main(new String[0]);
			}
		});
		game = RulesTest.twoHumansOn(TINY);
		// Polls doneCreation up to 100 times at 100 ms, about ten seconds; the assertion below
		// fails if the board never finished.
		for (int i = 0; i < 100 && !game.doneCreation; i++)
			Thread.sleep(100);
		assertEquals(3, game.world.countries.length);
	}

	@AfterClass
	public static void endGame() throws Exception
	{
		MenusTest.end(game);
		// The board menu test stores Stars under this key, so removing it keeps that choice from
		// reaching later tests.
		Prefs.node.remove("theme");
	}

	@Test
	public void aBoardFileGivesItsCountriesNeighboursAndBonuses() throws Exception
	{
		Country[] countries = load(true, TINY, 0).world.countries;
		assertEquals(3, countries.length);
		assertEquals("Cee", countries[2].name);
		// Country 1 adjoins countries 0 and 2, and country 2's continent 1 has a bonus of 5.
		assertArrayEquals(new int[] { 0, 2 }, countries[1].adjoining);
		assertEquals(1, countries[2].continent);
		assertEquals(5, game.world.getBoard().getContinentBonus(1));
		assertEquals(300, game.ops.width);
		assertEquals(200, game.luxView.getHeight());
		assertTrue(game.ops.boardFile.existsCustom());
	}

	@Test
	public void aGeneratedBoardIsTheSameForItsNumberAndEveryCountryIsReachable() throws Exception
	{
		// The same size and number must give identical XML, while number 8 must give a different
		// board.
		String xml = BoardGenerator.generate("Medium", 7);
		assertEquals(xml, BoardGenerator.generate("Medium", 7));
		assertNotEquals(xml, BoardGenerator.generate("Medium", 8));
		Country[] countries = load(false, "Medium", 7).world.countries;
		// Breadth-first search from country 0; a country is marked when first seen, so it is not
		// queued again from a later neighbour.
		boolean[] reached = new boolean[countries.length];
		reached[0] = true;
		List<Integer> open = new ArrayList<Integer>();
		open.add(0);
		while (!open.isEmpty())
		{
			int[] adjoining = countries[open.remove(0).intValue()].adjoining;
			for (int k = 0; k < adjoining.length; k++)
			{
				if (!reached[adjoining[k]])
					open.add(adjoining[k]);
				reached[adjoining[k]] = true;
			}
		}
		for (int i = 0; i < countries.length; i++)
		{
			assertTrue(reached[i]);
			for (int k = 0; k < countries[i].adjoining.length; k++)
				assertTrue(countries[countries[i].adjoining[k]].canGoto(i));
		}
		List<Area> shapes = new ArrayList<Area>();
		// Captures the polygon written just before each closing country tag, as space-separated
		// "x,y" points.
		Matcher polygon = Pattern.compile("<polygon>([^<]*)</polygon>\\s*</country>").matcher(xml);
		while (polygon.find())
		{
			Path2D path = new Path2D.Double();
			String[] points = polygon.group(1).split(" ");
			for (int p = 0; p < points.length; p++)
			{
				String[] xy = points[p].split(",");
				if (p == 0)
					path.moveTo(Double.parseDouble(xy[0]), Double.parseDouble(xy[1]));
				else
					path.lineTo(Double.parseDouble(xy[0]), Double.parseDouble(xy[1]));
			}
			for (int k = 0; k < shapes.size(); k++)
			{
				Area both = new Area(path);
				both.intersect(shapes.get(k));
				// Two shapes may only touch: any overlap must have a bounding box under 1 square
				// unit, so 0.5 by 1.5 (0.75) passes but 2 by 1 fails.
				assertTrue(both.isEmpty() || both.getBounds2D().getWidth() * both.getBounds2D().getHeight() < 1);
			}
			shapes.add(new Area(path));
		}
	}

	/**
	 * The Board menu of a game begun in New Game: Screenshot, continents, theme, Save Board and
	 * Save Resized Board (both then played from New Game), and Go to Saved Boards.
	 */
	@Test
	public void theBoardMenuTakesScreenshotsShowsContinentsChangesThemeAndSavesBoards() throws Exception
	{
		GameController first = MenusTest.play("Small", MenusTest.HUMANS);
		JMenuBar bar = first.boardWindow.getJMenuBar();
		// Waits, up to 100 tries of 50 ms, until the world's thread is in a timed wait.
		for (int i = 0; i < 100 && (first.world.thread == null || first.world.thread.getState() != Thread.State.TIMED_WAITING); i++)
			Thread.sleep(50);
		File shots = new File(support, "Screenshots");
		MenusTest.click(bar, "screenshot");
		assertTrue(MenusTest.answer().contains(shots.getPath()));
		MenusTest.click(bar, "showContinents");
		MenusTest.click(bar, "screenshot");
		MenusTest.answer();
		File[] pictures = shots.listFiles();
		Arrays.sort(pictures);
		// Two screenshots leave four files; with names sorted, the bytes of the second and fourth
		// must differ.
		assertEquals(4, pictures.length);
		assertFalse(Arrays.equals(Files.readAllBytes(pictures[1].toPath()), Files.readAllBytes(pictures[3].toPath())));
		MenusTest.click(bar, "setTheme:Stars");
		assertEquals("Stars", first.luxView.getTheme());
		assertEquals("Stars", Prefs.get("theme"));

		// The saved board is named after the map size and board number, for example Small plus 7
		// gives Small7.
		String name = "Small" + first.ops.boardNumber;
		LuxController lux = LuxController.getInstance();
		MenusTest.click(bar, "saveBoard");
		// Saving shows two messages; the first is answered unread and the second must report the
		// save.
		MenusTest.answer();
		assertTrue(MenusTest.answer().contains("has been saved"));
		assertEquals(name, lux.mapSelector.getSelectedItem());
		MenusTest.click(bar, "saveBoardResized");
		MenusTest.answer();
		MenusTest.answer();
		assertEquals("resized " + name, lux.mapSelector.getSelectedItem());
		assertTrue(MenusTest.printed(MenusTest.item(bar, "gotoSavedBoard")).contains(new File(support, "Boards/Saved").getPath()));

		GameController saved = MenusTest.play(name, MenusTest.HUMANS);
		MenusTest.click(saved.boardWindow.getJMenuBar(), "saveBoard");
		assertTrue(MenusTest.answer().contains("already saved"));
		GameController resized = MenusTest.play("resized " + name, MenusTest.HUMANS);
		// A resized board is 1.5 times as wide, rounded, so a width of 300 becomes 450.
		assertEquals(Math.round(first.ops.width * 1.5f), resized.ops.width);
		for (int i = 0; i < first.world.countries.length; i++)
		{
			assertArrayEquals(first.world.countries[i].adjoining, saved.world.countries[i].adjoining);
			assertArrayEquals(first.world.countries[i].adjoining, resized.world.countries[i].adjoining);
		}
		MenusTest.end(first);
		MenusTest.end(saved);
		MenusTest.end(resized);
	}

	@Test
	public void theCacheMakesBoardsAheadAndLoadingOneUsesItUp() throws Exception
	{
		BoardCache.fillUpCache();
		File cache = new File(support, "Cache");
		// Waits up to 20 seconds for the cache folder to hold at least 12 entries.
		for (int i = 0; i < 200 && (cache.list() == null || cache.list().length < 12); i++)
			Thread.sleep(100);
		int number = BoardCache.nextNumber("Large");
		assertTrue(BoardCache.file("Large", number).exists());
		load(false, "Large", number);
		// Loading the cached board deletes its file from the cache.
		assertFalse(BoardCache.file("Large", number).exists());
	}

	/** Loads a board into the game window as GameController.run does, on the Swing thread so no paint meets it half loaded. */
	private static GameController load(boolean custom, String sizeOrPath, int number) throws Exception
	{
		// The same string goes into both the custom path and the size; customBoard decides which
		// of the two applies.
		game.ops.customBoard = custom;
		game.ops.customBoardPath = sizeOrPath;
		game.ops.boardSize = sizeOrPath;
		game.ops.boardNumber = number;
		// A one-element array lets the Runnable hand back an exception, since captured locals must
		// be final; it is rethrown so a failed load fails the test.
		final Exception[] failed = new Exception[1];
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				try
				{
					new LoadBoard(game);
				}
				catch (Exception e)
				{
					failed[0] = e;
				}
			}
		});
		if (failed[0] != null)
			throw failed[0];
		return game;
	}
}
