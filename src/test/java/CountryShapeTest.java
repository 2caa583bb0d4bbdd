/*
 * Drives a MapEditor by calling its mouse and key handlers directly, then paints it into an
 * off-screen image to check pixels; the outline is drawn in black, so a pixel of 0 means a line
 * passes there.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * Draws shapes in the map editor as a user would, then drags a point in Edit Shapes.
 */
public class CountryShapeTest
{
	/**
	 * JUnit makes a new instance for each test, so each test gets a fresh editor.
	 */
	private MapEditor ed = new MapEditor();

	@After
	public void tearDown()
	{
		Window w = SwingUtilities.getWindowAncestor(ed);
		if (w != null)
			w.dispose();
	}

	private MouseEvent at(int x, int y)
	{
		// One pressed event with click count 1 serves as press, release and drag alike.
		return new MouseEvent(ed, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false);
	}

	private void click(int x, int y)
	{
		ed.mousePressed(at(x, y));
		ed.mouseReleased(at(x, y));
	}

	private void space()
	{
		ed.keyPressed(new KeyEvent(ed, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_SPACE, ' '));
	}

	/** The colour painted at x, y (0 is the black of the outlines). */
	private int pixel(int x, int y)
	{
		BufferedImage img = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		ed.paint(g);
		g.dispose();
		// Masking off the alpha byte makes black read as 0.
		return img.getRGB(x, y) & 0xffffff;
	}

	@Test
	public void drawCloseDropAndDragAPoint()
	{
		ed.initWindow();
		click(100, 100);
		click(200, 100);
		click(150, 200);
		assertNotEquals("open until Space", 0, pixel(125, 150));
		space();
		assertEquals("Space closes the shape", 0, pixel(125, 150));

		click(300, 100);
		click(400, 100);
		assertEquals(0, pixel(350, 100));
		space();
		assertNotEquals("fewer than 3 points drops it", 0, pixel(350, 100));

		Component[] components = ed.getParent().getComponents();
		for (int i = 0; i < components.length; i++)
			if (components[i] instanceof JComboBox)
				((JComboBox)components[i]).setSelectedIndex(1);
		ed.mousePressed(at(152, 202));	// a few pixels off the point
		ed.mouseDragged(at(150, 300));
		ed.mouseReleased(at(150, 300));
		// The point dragged from 150,200 to 150,300 now sits where the outline passes.
		assertEquals("point moved", 0, pixel(148, 298));
		assertNotEquals("nothing left at the old place", 0, pixel(150, 200));
	}
}
