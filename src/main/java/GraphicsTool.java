/*
 * Static drawing helpers: changing a colour's alpha, flipping shapes from y-up map coordinates,
 * nudging overlapping rectangles apart, drawing multi-line text centred in a bordered box, and
 * rendering a component into a PNG or JPEG image.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Drawing helpers for the board view.
 */
public class GraphicsTool
{
	public static Color transparent(Color c, float alpha)
	{
		// alpha runs 0 to 1 and is scaled to 0-255 and clamped: 0.85 gives 216 because the cast
		// truncates 216.75, and 1.5 gives 255.
		return new Color(c.getRed(), c.getGreen(), c.getBlue(), Math.max(0, Math.min(255, (int) (alpha * 255))));
	}

	public static Color solid(Color c)
	{
		return new Color(c.getRed(), c.getGreen(), c.getBlue());
	}

	/** Flips a shape's y coordinates against the given height. */
	public static GeneralPath reverseY(GeneralPath shape, int height)
	{
		GeneralPath result = (GeneralPath) shape.clone();
		// The matrix maps (x, y) to (x, height - y): with height 400, y 0 becomes 400 and y 400
		// becomes 0. The clone keeps the passed shape unchanged.
		AffineTransform flip = new AffineTransform(1, 0, 0, -1, 0, height);
		result.transform(flip);
		return result;
	}

	/**
	 * Nudges overlapping rectangles apart (by step, or by bigStep sideways) inside the bounds.
	 * Returns whether any was moved.
	 */
	public static boolean arrangeRects(Rectangle[] rects, Rectangle bounds, int step, int bigStep)
	{
		boolean moved = false;
		for (int i = 0; i < rects.length; i++)
			for (int j = i + 1; j < rects.length; j++)
				if (rects[i] != null && rects[j] != null && rects[i].intersects(rects[j])) {
					// Only the later rectangle of each overlapping pair moves, away from the
					// earlier one: bigStep sideways, step up or down; at equal x or y it goes
					// right or down.
					int dx = rects[j].x >= rects[i].x ? bigStep : -bigStep;
					int dy = rects[j].y >= rects[i].y ? step : -step;
					rects[j].translate(dx, dy);
					if (bounds != null && !bounds.contains(rects[j])) {
						// Clamp back inside bounds; a rectangle wider than bounds ends at bounds.x
						// because the max is applied last.
						rects[j].x = Math.max(bounds.x, Math.min(rects[j].x, bounds.x + bounds.width - rects[j].width));
						rects[j].y = Math.max(bounds.y, Math.min(rects[j].y, bounds.y + bounds.height - rects[j].height));
					}
					// One pass only: a move can create new overlaps with pairs already checked.
					moved = true;
				}
		return moved;
	}

	/** Text centred at x,y in a white box with a border of the given colour. */
	public static void drawBoxedString(Graphics2D g, String text, int x, int y, int inset, Color border, int borderWidth)
	{
		drawBoxedString(g, text, x, y, inset, inset, transparent(Color.white, 0.85f), border, borderWidth);
	}

	/** Text centred at x,y, one line per \n, in a filled box with a border. */
	public static void drawBoxedString(Graphics2D g, String text, int x, int y, int insetX, int insetY, Color fill, Color border, int borderWidth)
	{
		String[] lines = text.split("\n");
		FontMetrics fm = g.getFontMetrics();
		int width = 0;
		for (int i = 0; i < lines.length; i++)
			width = Math.max(width, fm.stringWidth(lines[i]));
		int lineHeight = fm.getAscent() + fm.getDescent();
		int height = lineHeight * lines.length;
		// The box is centred on x,y: text 100 wide in two lines of 15 with inset 4 gives left
		// x-54, top y-19 and a box 108 by 38.
		int left = x - width / 2 - insetX, top = y - height / 2 - insetY;
		g.setColor(fill);
		g.fillRect(left, top, width + 2 * insetX, height + 2 * insetY);
		if (border != null && borderWidth > 0) {
			g.setColor(border);
			g.setStroke(new BasicStroke(borderWidth));
			g.drawRect(left, top, width + 2 * insetX, height + 2 * insetY);
		}
		g.setColor(Color.black);
		for (int i = 0; i < lines.length; i++)
			g.drawString(lines[i], x - fm.stringWidth(lines[i]) / 2, top + insetY + i * lineHeight + fm.getAscent());
	}

	public static void saveComponentAsPNG(Component c, String filename, boolean withAlpha) throws Exception
	{
		ImageIO.write(paint(c, withAlpha), "png", new File(filename + ".png"));
	}

	public static void saveComponentAsJPEG(Component c, String filename, boolean withAlpha) throws Exception
	{
		ImageIO.write(paint(c, false), "jpg", new File(filename + ".jpg"));
	}

	static BufferedImage paint(Component c, boolean withAlpha)
	{
		// At least 1 by 1, since BufferedImage refuses zero sizes for a component not yet laid
		// out.
		BufferedImage image = new BufferedImage(Math.max(1, c.getWidth()), Math.max(1, c.getHeight()),
				withAlpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		c.paint(g);
		g.dispose();
		return image;
	}
}
