import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Random;

/**
 * Makes the board of a size and number as .luxb XML: a jittered grid of cells, a random blob of
 * land grown over it, the land cut into countries and the countries grouped into continents.
 * Countries are unions of cells, so neighbours share edges and no two overlap. The same size and
 * number always give the same board.
 */
public class BoardGenerator
{
	/**
	 * Cell size in pixels: Small, 640x480, gives 32 by 24 cells.
	 */
	private static final int CELL = 20;
	private static final String[] SYLLABLES = { "ka", "lo", "mar", "ven", "tor", "is", "ul", "dra",
			"phen", "bel", "os", "ri", "gan", "thu", "zer", "qua", "min", "el", "dor", "sa", "ny", "vo" };

	private Random rand;
	private int cols, rows;
	private double[] vx, vy;	// grid vertices, (cols+1) x (rows+1), y going up
	private int[] cell;			// country of each cell: -1 sea, -2 land not yet given out

	/** Board width, height and number of countries of each size in BoardCache.SIZES. */
	static int[] dimensions(String size)
	{
		if ("Small".equals(size))
			return new int[] { 640, 480, 15 };
		if ("Medium".equals(size))
			return new int[] { 820, 600, 26 };
		if ("Large".equals(size))
			return new int[] { 1000, 720, 40 };
		// Any other name, "Huge" included, gets the largest board.
		return new int[] { 1200, 860, 60 };
	}

	public static String generate(String size, int number)
	{
		// Seeded from size and number only (String.hashCode is fixed), so each pair always gives
		// the same board.
		return new BoardGenerator().make(dimensions(size), new Random(size.hashCode() * 1000003L + number));
	}

	private String make(int[] dim, Random random)
	{
		rand = random;
		cols = dim[0] / CELL;
		rows = dim[1] / CELL;
		vx = new double[(cols + 1) * (rows + 1)];
		vy = new double[vx.length];
		for (int i = 0; i <= cols; i++)
			for (int j = 0; j <= rows; j++) {
				// Each vertex is moved up to ±6 pixels (30% of a cell) each way, so cells are not
				// square.
				vx[vertex(i, j)] = i * CELL + (rand.nextDouble() - 0.5) * CELL * 0.6;
				vy[vertex(i, j)] = j * CELL + (rand.nextDouble() - 0.5) * CELL * 0.6;
			}
		// About 58% of the cells become land.
		growLand(0.58);
		int n = dim[2];
		growCountries(n);

		// borders: each country's outline as directed cell edges, and who touches whom
		boolean[][] touches = new boolean[n][n];
		List<List<int[]>> edges = new ArrayList<List<int[]>>();
		for (int c = 0; c < n; c++)
			edges.add(new ArrayList<int[]>());
		int[] links = new int[vx.length];	// bits: which of the 4 grid directions are border edges
		for (int i = 0; i < cols; i++)
			for (int j = 0; j < rows; j++) {
				// Cells are stored column by column: index i * rows + j.
				int c = cell[i * rows + j];
				if (c < 0)
					continue;
				// Each side: start vertex, end vertex, and the cell across it; all go round the
				// cell the same way, so a country's edges chain into loops.
				int[][] sides = { { i, j, i + 1, j, i, j - 1 }, { i + 1, j, i + 1, j + 1, i + 1, j },
						{ i + 1, j + 1, i, j + 1, i, j + 1 }, { i, j + 1, i, j, i - 1, j } };
				for (int k = 0; k < sides.length; k++) {
					int[] s = sides[k];
					int other = cellAt(s[4], s[5]);
					// An edge between two cells of one country is inside it and is no border.
					if (other == c)
						continue;
					if (other >= 0)
						touches[c][other] = true;
					edges.get(c).add(new int[] { vertex(s[0], s[1]), vertex(s[2], s[3]) });
					// Marks the edge at both ends, so smooth knows how many border edges meet at
					// each vertex.
					links[vertex(s[0], s[1])] |= direction(s[0], s[1], s[2], s[3]);
					links[vertex(s[2], s[3])] |= direction(s[2], s[3], s[0], s[1]);
				}
			}
		// Must come after every border is marked and before any coordinate is written out.
		smooth(links);

		// continents, grown over the countries that touch
		double[][] centres = new double[n][2];
		int[] count = new int[n];
		for (int k = 0; k < cell.length; k++)
			if (cell[k] >= 0) {
				// Centres are in cells (column, row), not pixels, as spread and armyLocation
				// expect.
				centres[cell[k]][0] += k / rows;
				centres[cell[k]][1] += k % rows;
				count[cell[k]]++;
			}
		for (int c = 0; c < n; c++) {
			// Each country holds at least its own seed cell, so count is never zero.
			centres[c][0] /= count[c];
			centres[c][1] /= count[c];
		}
		// About one continent per 5.5 countries, from 2 to 12: 15 countries give 3, 26 give 5, 40
		// give 7, 60 give 11.
		int m = Math.min(12, Math.max(2, Math.round(n / 5.5f)));
		int[][] near = new int[n][];
		for (int c = 0; c < n; c++) {
			List<Integer> list = new ArrayList<Integer>();
			for (int o = 0; o < n; o++)
				if (touches[c][o])
					list.add(o);
			near[c] = toArray(list);
		}
		int[] continent = grow(spread(centres, m), near);

		StringBuilder xml = new StringBuilder("<luxboard>\n<width>" + dim[0] + "</width>\n<height>" + dim[1] + "</height>\n");
		for (int k = 0; k < m; k++) {
			int size = 0, borders = 0;
			for (int c = 0; c < n; c++)
				if (continent[c] == k) {
					size++;
					for (int o = 0; o < near[c].length; o++)
						if (continent[near[c][o]] != k) {
							// Counts each country on the continent's edge once, however many
							// outside neighbours it has.
							borders++;
							break;
						}
				}
			// Bonus is (countries + 2 × edge countries) / 3, at least 1: 5 countries with 3 on the
			// edge give 3.
			xml.append("<continent><name>" + name(3) + "</name><bonus>" + Math.max(1, (size + 2 * borders) / 3)
					+ "</bonus></continent>\n");
		}
		for (int c = 0; c < n; c++) {
			String adjoining = "";
			for (int o = 0; o < near[c].length; o++)
				adjoining += (o > 0 ? "," : "") + near[c][o];
			xml.append("<country><id>" + c + "</id><name>" + name(2) + "</name><continent>" + continent[c]
					+ "</continent><adjoining>" + adjoining
					+ "</adjoining><armyLocation>" + armyLocation(c, centres[c]) + "</armyLocation>\n");
			// A country can need several outlines, for example one round a hole another country
			// fills.
			List<List<Integer>> loops = loops(edges.get(c));
			for (int l = 0; l < loops.size(); l++) {
				List<Integer> loop = loops.get(l);
				xml.append("<polygon>");
				for (int k = 0; k < loop.size(); k++)
					xml.append(Math.round(vx[loop.get(k)]) + "," + Math.round(vy[loop.get(k)]) + " ");
				// Drops the trailing space.
				xml.setLength(xml.length() - 1);
				xml.append("</polygon>\n");
			}
			xml.append("</country>\n");
		}
		return xml.append("</luxboard>\n").toString();
	}

	private int vertex(int i, int j)
	{
		// Vertices are stored column by column, rows + 1 to a column.
		return i * (rows + 1) + j;
	}

	private int cellAt(int i, int j)
	{
		// Anything outside the grid counts as sea.
		return i < 0 || j < 0 || i >= cols || j >= rows ? -1 : cell[i * rows + j];
	}

	/** The grid direction from (i,j) to (i2,j2) as one bit: right, up, left, down. */
	private static int direction(int i, int j, int i2, int j2)
	{
		// The bits follow the order of step in smooth: right 1, up 2, left 4, down 8.
		if (i2 > i)
			return 1;
		if (j2 > j)
			return 2;
		if (i2 < i)
			return 4;
		return 8;
	}

	/** Land grows from the middle, first where a few random waves are high, over a share of the cells. */
	private void growLand(double share)
	{
		double[][] waves = new double[6][];
		for (int w = 0; w < waves.length; w++)
			waves[w] = new double[] { rand.nextGaussian() * 0.25, rand.nextGaussian() * 0.25, rand.nextDouble() * 7 };
		final double[] height = new double[cols * rows];
		for (int k = 0; k < height.length; k++) {
			double x = k / rows, y = k % rows;
			for (int w = 0; w < waves.length; w++)
				height[k] += Math.sin(waves[w][0] * x + waves[w][1] * y + waves[w][2]);
			// Noise less six times the distance from the middle as a share of the board, so height
			// falls toward the edges.
			height[k] += rand.nextDouble() - Math.hypot(x / cols - 0.5, y / rows - 0.5) * 6;
		}
		cell = new int[cols * rows];
		Arrays.fill(cell, -1);
		// Highest cell first, so the land spreads along the crests.
		PriorityQueue<Integer> frontier = new PriorityQueue<Integer>(11, new Comparator<Integer>()
		{
			public int compare(Integer a, Integer b)
			{
				return Double.compare(height[b], height[a]);
			}
		});
		frontier.add(cols / 2 * rows + rows / 2);
		// A cell may be queued more than once; the check below skips it once taken.
		for (int land = 0; land < share * cell.length && !frontier.isEmpty();) {
			int k = frontier.poll(), i = k / rows, j = k % rows;
			// The outer ring of cells always stays sea, so land never touches the edge.
			if (cell[k] != -1 || i < 1 || j < 1 || i >= cols - 1 || j >= rows - 1)
				continue;
			cell[k] = -2;
			land++;
			// Only inner cells get here, so all four neighbours are inside the array.
			frontier.add(k + rows);
			frontier.add(k - rows);
			frontier.add(k + 1);
			frontier.add(k - 1);
		}
		// sea not joined to the sea all round the edge becomes land
		List<Integer> open = new ArrayList<Integer>(Arrays.asList(0));
		while (!open.isEmpty()) {
			int k = open.remove(open.size() - 1);
			if (k >= 0 && k < cell.length && cell[k] == -1) {
				cell[k] = -3;
				// At the end of a column k + 1 wraps to the next column's first cell; both are
				// edge cells and always sea, so the flood is unchanged.
				open.addAll(Arrays.asList(k + rows, k - rows, k + 1, k - 1));
			}
		}
		for (int k = 0; k < cell.length; k++)
			cell[k] = cell[k] == -3 ? -1 : -2;
	}

	/** Cuts the land into countries grown from spread-out seeds. */
	private void growCountries(int wanted)
	{
		List<Integer> land = new ArrayList<Integer>();
		for (int k = 0; k < cell.length; k++)
			if (cell[k] == -2)
				land.add(k);
		double[][] points = new double[land.size()][];
		for (int p = 0; p < points.length; p++)
			points[p] = new double[] { land.get(p) / rows, land.get(p) % rows };
		int[] index = new int[cell.length];
		for (int p = 0; p < points.length; p++)
			index[land.get(p)] = p;
		int[][] touches = new int[points.length][];
		for (int p = 0; p < points.length; p++) {
			List<Integer> near = new ArrayList<Integer>();
			int k = land.get(p);
			// Land is never on the outer ring, so these indices are always in range.
			int[] around = { k + rows, k - rows, k + 1, k - 1 };
			for (int a = 0; a < around.length; a++)
				if (cell[around[a]] == -2)
					near.add(index[around[a]]);
			touches[p] = toArray(near);
		}
		int[] country = grow(spread(points, wanted), touches);
		for (int p = 0; p < points.length; p++)
			cell[land.get(p)] = country[p];
	}

	/** The numbers of the list as an array. */
	private static int[] toArray(List<Integer> list)
	{
		int[] array = new int[list.size()];
		for (int i = 0; i < array.length; i++)
			array[i] = list.get(i);
		return array;
	}

	/** Picks n of the points far from each other: each the best of a few random tries. */
	private int[] spread(double[][] points, int n)
	{
		int[] chosen = new int[n];
		for (int s = 0; s < n; s++) {
			double best = -1;
			// At least ten tries, and on until a try is not yet chosen; the try farthest from its
			// nearest chosen point is kept.
			for (int t = 0; t < 10 || best < 0; t++) {
				int p = rand.nextInt(points.length);
				double nearest = Double.MAX_VALUE;
				for (int q = 0; q < s; q++)
					nearest = Math.min(nearest, chosen[q] == p ? -1 : Math.hypot(points[p][0] - points[chosen[q]][0],
							points[p][1] - points[chosen[q]][1]));
				if (nearest > best) {
					best = nearest;
					chosen[s] = p;
				}
			}
		}
		return chosen;
	}

	/**
	 * Grows groups from the seeds over a graph (each node's touching nodes), each group taking one
	 * free touching node a round, until every node reachable is taken. Returns each node's group.
	 */
	private int[] grow(int[] seeds, int[][] touches)
	{
		int[] group = new int[touches.length];
		Arrays.fill(group, -1);
		List<List<Integer>> frontier = new ArrayList<List<Integer>>();
		for (int s = 0; s < seeds.length; s++) {
			group[seeds[s]] = s;
			frontier.add(new ArrayList<Integer>());
			for (int b = 0; b < touches[seeds[s]].length; b++)
				frontier.get(s).add(touches[seeds[s]][b]);
		}
		boolean grew = true;
		// Stops after a round in which no group took anything.
		while (grew) {
			grew = false;
			for (int s = 0; s < seeds.length; s++)
				for (List<Integer> free = frontier.get(s); !free.isEmpty();) {
					// Taken nodes are dropped until a free one turns up; one node per group per
					// round keeps the groups growing at an even pace.
					int a = free.remove(rand.nextInt(free.size()));
					if (group[a] == -1) {
						group[a] = s;
						for (int b = 0; b < touches[a].length; b++)
							free.add(touches[a][b]);
						grew = true;
						break;
					}
				}
		}
		return group;
	}

	/**
	 * Twice moves each vertex on just two border edges halfway to the middle of their other ends,
	 * so the steps of the cell edges become curves. Corners of three countries stay put.
	 */
	private void smooth(int[] links)
	{
		// Vertex index step for right, up, left and down, in the order of the direction bits.
		int[] step = { rows + 1, 1, -rows - 1, -1 };
		for (int pass = 0; pass < 2; pass++) {
			// New positions come only from the old ones, so the order of the vertices does not
			// matter.
			double[] nx = vx.clone(), ny = vy.clone();
			for (int v = 0; v < vx.length; v++)
				if (Integer.bitCount(links[v]) == 2) {
					double sx = 0, sy = 0;
					for (int d = 0; d < 4; d++)
						if ((links[v] & (1 << d)) != 0) {
							sx += vx[v + step[d]];
							sy += vy[v + step[d]];
						}
					// Half its own place plus a quarter of each neighbour: a bend at (20,20)
					// between (0,20) and (20,0) moves to (15,15).
					nx[v] = vx[v] / 2 + sx / 4;
					ny[v] = vy[v] / 2 + sy / 4;
				}
			vx = nx;
			vy = ny;
		}
	}

	/** Joins a country's directed border edges into closed outlines. */
	private static List<List<Integer>> loops(List<int[]> edges)
	{
		List<List<Integer>> loops = new ArrayList<List<Integer>>();
		List<int[]> left = new ArrayList<int[]>(edges);
		while (!left.isEmpty()) {
			List<Integer> loop = new ArrayList<Integer>();
			// Starts at any edge and follows edges starting where the last one ended until it
			// comes back to the start.
			int[] edge = left.remove(0);
			int start = edge[0];
			while (true) {
				loop.add(edge[0]);
				if (edge[1] == start)
					break;
				for (int e = 0; e < left.size(); e++)
					if (left.get(e)[0] == edge[1]) {
						edge = left.remove(e);
						break;
					}
			}
			loops.add(loop);
		}
		return loops;
	}

	/** The middle of the country's cell nearest its centre, preferring cells inside the country. */
	private String armyLocation(int c, double[] centre)
	{
		int best = 0;
		double bestScore = Double.MAX_VALUE;
		for (int k = 0; k < cell.length; k++)
			if (cell[k] == c) {
				int i = k / rows, j = k % rows;
				boolean inside = cellAt(i + 1, j) == c && cellAt(i - 1, j) == c && cellAt(i, j + 1) == c && cellAt(i, j - 1) == c;
				// A cell on the country's edge counts 1.5 cells farther, so an inner cell up to
				// 1.5 cells farther still wins.
				double score = Math.hypot(i - centre[0], j - centre[1]) + (inside ? 0 : 1.5);
				if (score < bestScore) {
					bestScore = score;
					best = k;
				}
			}
		int i = best / rows, j = best % rows;
		double x = 0, y = 0;
		// The middle of the cell as the mean of its four corners after smoothing.
		int[] corners = { vertex(i, j), vertex(i + 1, j), vertex(i, j + 1), vertex(i + 1, j + 1) };
		for (int k = 0; k < corners.length; k++) {
			x += vx[corners[k]] / 4;
			y += vy[corners[k]] / 4;
		}
		return Math.round(x) + "," + Math.round(y);
	}

	private String name(int syllables)
	{
		String name = "";
		// Gives 2 to syllables + 1 syllables: name(3) makes 2 to 4, name(2) makes 2 or 3.
		for (int s = 1 + rand.nextInt(syllables); s >= 0; s--)
			name += SYLLABLES[rand.nextInt(SYLLABLES.length)];
		return Character.toUpperCase(name.charAt(0)) + name.substring(1);
	}
}
