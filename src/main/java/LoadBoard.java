import java.awt.geom.GeneralPath;
import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import javax.xml.parsers.DocumentBuilderFactory;
import java.util.ArrayList;
import java.util.List;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads the board of control.ops (a .luxb file, or the generated board of its size and number)
 * into the world and the view, and sizes the window to it. A .luxb file is plain XML, with every
 * point "x,y" in map coordinates, y going up:
 * <pre>
 * &lt;luxboard&gt; &lt;width&gt;640&lt;/width&gt; &lt;height&gt;480&lt;/height&gt;
 *   &lt;continent&gt; &lt;name&gt; &lt;bonus&gt; [&lt;color&gt;r/g/b] [&lt;labelLocation&gt;x,y] &lt;/continent&gt; ...
 *   &lt;country&gt; &lt;id&gt;0, 1, ... &lt;name&gt; &lt;continent&gt;index &lt;adjoining&gt;ids, comma separated
 *     [&lt;armyLocation&gt;x,y] &lt;polygon&gt;x,y x,y ... (one or more) &lt;/country&gt; ...
 *   [&lt;line&gt; &lt;from&gt;x,y &lt;to&gt;x,y [&lt;color&gt;r/g/b] [&lt;above&gt;true] &lt;/line&gt;] ...
 * &lt;/luxboard&gt;
 * </pre>
 * A file that cannot be read throws.
 */
public class LoadBoard
{
	/**
	 * Country i is the i-th <country> element in the file, and adjoining ids refer to these
	 * positions. Any <id> element is never read. Continents are numbered the same way by their
	 * order.
	 */
	public LoadBoard(GameController control) throws Exception
	{
		LuxOptions ops = control.ops;
		// A custom board is read as UTF-8 from its path. A generated board comes from BoardCache,
		// with no path.
		if (ops.customBoard)
			ops.boardFile = new BoardFile(new String(Files.readAllBytes(new File(ops.customBoardPath).toPath()),
					StandardCharsets.UTF_8), ops.customBoardPath);
		else
			ops.boardFile = new BoardFile(BoardCache.getBoard(ops.boardSize, ops.boardNumber), null);
		Element board = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(ops.boardFile.xml))).getDocumentElement();
		ops.width = Integer.parseInt(text(board, "width"));
		ops.height = Integer.parseInt(text(board, "height"));
		// Only direct children of <luxboard> are matched, so the <continent> index inside each
		// <country> is not taken for a continent.
		List<Element> continents = children(board, "continent"), countries = children(board, "country");
		int m = continents.size(), n = countries.size();

		LuxView view = control.luxView;
		view.clearView();
		view.setNumCountries(n);
		view.setNumContinents(m);
		int[] bonuses = new int[m];
		for (int k = 0; k < m; k++) {
			Element continent = continents.get(k);
			bonuses[k] = Integer.parseInt(text(continent, "bonus"));
			view.setContinentName(k, text(continent, "name"));
			view.setContinentColor(k, LuxController.colorFromString(text(continent, "color")));
			double[] label = point(text(continent, "labelLocation"));
			if (label != null)
				view.setContinentLabelLocation(k, (int) label[0] + "," + (ops.height - (int) label[1]));
		}

		Country[] world = new Country[n];
		int[] continentCodes = new int[n];
		for (int i = 0; i < n; i++) {
			Element country = countries.get(i);
			// A country with no <continent> element throws, because parseInt gets null.
			continentCodes[i] = Integer.parseInt(text(country, "continent"));
			String adjoining = text(country, "adjoining");
			int[] neighbours = new int[0];
			if (adjoining != null && !adjoining.isEmpty()) {
				// Spaces around commas are allowed: "3, 5 ,7" gives {3, 5, 7}. A trailing comma is
				// dropped, but a leading one gives "" and throws.
				String[] ids = adjoining.split("\\s*,\\s*");
				neighbours = new int[ids.length];
				for (int k = 0; k < ids.length; k++)
					neighbours[k] = Integer.parseInt(ids[k]);
			}
			world[i] = new Country(text(country, "name"), continentCodes[i], neighbours);

			GeneralPath shape = new GeneralPath();
			// All <polygon> elements of the country go into one path, each as its own closed
			// subpath.
			NodeList polygons = country.getElementsByTagName("polygon");
			for (int p = 0; p < polygons.getLength(); p++) {
				// Points are split on whitespace, so "x,y" may not hold a space. "10,20 30,40"
				// parses, but "10, 20" splits into two tokens and throws.
				String[] points = polygons.item(p).getTextContent().trim().split("\\s+");
				for (int q = 0; q < points.length; q++) {
					double[] xy = point(points[q]);
					if (q == 0)
						shape.moveTo(xy[0], xy[1]);
					else
						shape.lineTo(xy[0], xy[1]);
				}
				shape.closePath();
			}
			view.setShape(i, shape);
			view.setCountryName(i, world[i].name);
			view.setArmyLocation(i, text(country, "armyLocation"));
		}
		view.setCountryContinents(continentCodes);

		List<Element> lines = children(board, "line");
		for (int i = 0; i < lines.size(); i++) {
			Element line = lines.get(i);
			double[] from = point(text(line, "from")), to = point(text(line, "to"));
			view.addLineBetweenPoints(new ExtraLine(from[0], from[1], to[0], to[1],
					LuxController.colorFromString(text(line, "color")), "true".equals(text(line, "above"))));
		}

		// The world gets its countries only after the view has been filled.
		control.world.countries = world;
		control.world.board = new Board(bonuses);
		ops.deleteRandomBoardFile(); // a cached board is used up
		control.setBoardSize();
	}

	/** The elements named tag right inside parent. */
	private static List<Element> children(Element parent, String tag)
	{
		List<Element> result = new ArrayList<Element>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
			if (tag.equals(node.getNodeName()))
				result.add((Element) node);
		return result;
	}

	/** The trimmed text of the first element named tag inside parent, else null. */
	private static String text(Element parent, String tag)
	{
		// This searches all descendants in document order, unlike children(), which looks one
		// level down.
		NodeList found = parent.getElementsByTagName(tag);
		return found.getLength() == 0 ? null : found.item(0).getTextContent().trim();
	}

	/** "x,y" as two numbers, or null for null. */
	private static double[] point(String text)
	{
		if (text == null)
			return null;
		// Parts after the second comma are ignored. A value with no comma throws.
		String[] xy = text.split(",");
		return new double[] { Double.parseDouble(xy[0].trim()), Double.parseDouble(xy[1].trim()) };
	}
}
