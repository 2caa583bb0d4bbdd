import static org.junit.Assert.*;

import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
	static final String TINY = "src/test/resources/tiny.luxb";
	static GameController game;
	static File support;

	@BeforeClass
	public static void startGame() throws Exception
	{
		support = Files.createTempDirectory("boards").toFile();
		new File(support, "Themes/Ocean").mkdirs();
		LuxController.supportFolderMemory = support.getPath() + File.separator;
		SwingUtilities.invokeAndWait(() -> LuxController.main(new String[0]));
		LuxOptions ops = new LuxOptions();
		ops.playerNames = new String[] { "A", "B" };
		ops.playerTypes = new String[] { "Human", "Human" };
		ops.playerColors = new String[] { "1.0/0.0/0.0", "0.0/0.0/1.0" };
		ops.guiControl = new boolean[] { true, true };
		ops.customBoard = true;
		ops.customBoardPath = TINY;
		game = new GameController(ops, true, null);
		for (int i = 0; i < 100 && !game.doneCreation; i++)
			Thread.sleep(100);
		assertEquals(3, game.world.countries.length);
	}

	@AfterClass
	public static void endGame() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> game.kill());
	}

	@Test
	public void aBoardFileGivesItsCountriesNeighboursAndBonuses() throws Exception
	{
		Country[] countries = load(true, TINY, 0).world.countries;
		assertEquals(3, countries.length);
		assertEquals("Cee", countries[2].name);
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
		String xml = BoardGenerator.generate("Medium", 7);
		assertEquals(xml, BoardGenerator.generate("Medium", 7));
		assertNotEquals(xml, BoardGenerator.generate("Medium", 8));
		Country[] countries = load(false, "Medium", 7).world.countries;
		boolean[] reached = new boolean[countries.length];
		List<Integer> open = new ArrayList<Integer>(List.of(0));
		while (!open.isEmpty())
			for (int a : countries[open.remove(0)].adjoining)
				if (!reached[a] && (reached[a] = true))
					open.add(a);
		for (int i = 0; i < countries.length; i++) {
			assertTrue(reached[i]);
			for (int a : countries[i].adjoining)
				assertTrue(countries[a].canGoto(i));
		}
		List<Area> shapes = new ArrayList<Area>();
		Matcher polygon = Pattern.compile("<polygon>([^<]*)</polygon>\\s*</country>").matcher(xml);
		while (polygon.find()) {
			Path2D path = new Path2D.Double();
			for (String point : polygon.group(1).split(" ")) {
				String[] xy = point.split(",");
				if (path.getCurrentPoint() == null)
					path.moveTo(Double.parseDouble(xy[0]), Double.parseDouble(xy[1]));
				else
					path.lineTo(Double.parseDouble(xy[0]), Double.parseDouble(xy[1]));
			}
			for (Area other : shapes) {
				Area both = new Area(path);
				both.intersect(other);
				assertTrue(both.isEmpty() || both.getBounds2D().getWidth() * both.getBounds2D().getHeight() < 1);
			}
			shapes.add(new Area(path));
		}
	}

	@Test
	public void aSavedAndAResizedBoardLoadBack() throws Exception
	{
		load(false, "Small", 3);
		int width = game.ops.width, n = game.world.countries.length;
		int[] adjoining = game.world.countries[n - 1].adjoining;
		game.ops.boardFile.saveCustom("saved.luxb");
		game.ops.boardFile.saveResized(1.5f, "big.luxb");
		String saved = support.getPath() + "/Boards/Saved/";
		load(true, saved + "saved.luxb", 0);
		assertArrayEquals(adjoining, game.world.countries[n - 1].adjoining);
		assertTrue(game.ops.boardFile.existsCustom());
		load(true, saved + "big.luxb", 0);
		assertEquals(width * 3 / 2, game.ops.width);
		assertArrayEquals(adjoining, game.world.countries[n - 1].adjoining);
	}

	@Test
	public void theCacheMakesBoardsAheadAndLoadingOneUsesItUp() throws Exception
	{
		BoardCache.fillUpCache();
		File cache = new File(support, "Cache");
		for (int i = 0; i < 200 && (cache.list() == null || cache.list().length < 12); i++)
			Thread.sleep(100);
		int number = BoardCache.nextNumber("Large");
		assertTrue(BoardCache.file("Large", number).exists());
		load(false, "Large", number);
		assertFalse(BoardCache.file("Large", number).exists());
	}

	/** Loads a board into the game window as GameController.run does. */
	private static GameController load(boolean custom, String sizeOrPath, int number) throws Exception
	{
		game.ops.customBoard = custom;
		game.ops.customBoardPath = sizeOrPath;
		game.ops.boardSize = sizeOrPath;
		game.ops.boardNumber = number;
		game.luxView.setLoadText("loading"); // as run() does, so the view does not paint a half-loaded board
		new LoadBoard(game);
		game.luxView.setLoadText(null);
		return game;
	}
}
