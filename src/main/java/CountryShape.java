import java.awt.Graphics2D;
import java.awt.Point;

/**
 * A polygon being drawn in the map editor.
 */
public class CountryShape
{
	public void draw(Graphics2D g) { }

	public void drawPoints(Graphics2D g) { }

	public void addPoint(Point p) { }

	public int getPointAt(Point p) { return -1; }

	public void movePointTo(int index, Point p) { }

	public int pointCount() { return 0; }

	public void close() { }
}
