import java.awt.Color;
import java.awt.Graphics2D;

/**
 * A line drawn over or under the board between two points.
 */
public class ExtraLine
{
	public boolean above;
	public Color color = Color.black;

	public void reverseY(LuxView view) { }

	public void draw(Graphics2D g) { }
}
