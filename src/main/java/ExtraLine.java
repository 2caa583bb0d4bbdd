import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;

/**
 * A line of a board drawn between two points, under the countries or above them. Its colour is
 * null for the theme's line colour.
 */
public class ExtraLine
{
	public boolean above;
	public Color color;
	private Line2D.Double line;

	/** From (x1,y1) to (x2,y2) in map coordinates, y going up. */
	public ExtraLine(double x1, double y1, double x2, double y2, Color color, boolean above)
	{
		line = new Line2D.Double(x1, y1, x2, y2);
		this.color = color;
		this.above = above;
	}

	/** Flips y against the board's height, into the view's coordinates. */
	public void reverseY(LuxView view)
	{
		int height = view.control.ops.height;
		// Each call flips again, so call it once. With height 600, y 100 becomes 500.
		line.setLine(line.x1, height - line.y1, line.x2, height - line.y2);
	}

	public void draw(Graphics2D g)
	{
		// This stroke stays set on g after drawing.
		g.setStroke(new BasicStroke(2));
		g.draw(line);
	}
}
