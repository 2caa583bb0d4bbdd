/*
 * A panel that fills itself with one colour inside a lowered bevel border. setColor stores the new
 * colour and repaints.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * A clickable colour swatch.
 */
public class SSColorWell extends JPanel
{
	Color color;

	public SSColorWell(Color color)
	{
		this.color = color;
		setPreferredSize(new Dimension(30, 22));
		setBorder(BorderFactory.createLoweredBevelBorder());
	}

	public Color getColor()
	{
		return color;
	}

	public void setColor(Color color)
	{
		this.color = color;
		repaint();
	}

	/**
	 * Fills the whole area. Swing paints the border after this method, so the bevel stays visible.
	 */
	protected void paintComponent(Graphics g)
	{
		g.setColor(color);
		g.fillRect(0, 0, getWidth(), getHeight());
	}
}
