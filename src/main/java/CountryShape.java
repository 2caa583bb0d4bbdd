import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;

/**
 * A polygon being drawn in the map editor: points added one by one, joined by a line, closed when done.
 */
public class CountryShape
{
	/**
	 * Each axis is tested on its own, so a click finds a point anywhere in a 9 by 9 pixel square
	 * around it.
	 */
	private static final int NEAR = 4;	// pixels within which a click finds a point

	private Polygon poly = new Polygon();
	private boolean closed = false;

	public void draw(Graphics2D g)
	{
		// Until close, the last point is not joined back to the first.
		if (closed)
			g.drawPolygon(poly);
		else
			g.drawPolyline(poly.xpoints, poly.ypoints, poly.npoints);
	}

	public void drawPoints(Graphics2D g)
	{
		for (int i = 0; i < poly.npoints; i++)
			g.drawRect(poly.xpoints[i] - 2, poly.ypoints[i] - 2, 4, 4);
	}

	public void addPoint(Point p)
	{
		poly.addPoint(p.x, p.y);
	}

	/** The index of the point within a few pixels of p, else -1. */
	public int getPointAt(Point p)
	{
		for (int i = 0; i < poly.npoints; i++)
			if (Math.abs(poly.xpoints[i] - p.x) <= NEAR && Math.abs(poly.ypoints[i] - p.y) <= NEAR)
				return i;
		return -1;
	}

	public void movePointTo(int index, Point p)
	{
		poly.xpoints[index] = p.x;
		poly.ypoints[index] = p.y;
		// Polygon caches its bounds. The arrays were changed directly, so the cache must be
		// dropped, or bounds and hit tests use the old shape.
		poly.invalidate();
	}

	public int pointCount()
	{
		return poly.npoints;
	}

	public void close()
	{
		closed = true;
	}
}
