import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * The bar below the board: the current player's colour and name, the armies left to place and
 * the count each click places or moves; while the cards show, their number and the next set's
 * worth. GameController puts its buttons at the right.
 */
public class BottomBarView extends JPanel
{
	GameController control;
	/**
	 * Empty until setColors, and nothing is drawn until then.
	 */
	Color[] colors = new Color[0];
	/**
	 * -1 while there is no current player.
	 */
	int player = -1;
	/**
	 * cards is -1 while the cards are hidden.
	 */
	int cards = -1, nextSetValue;
	JComboBox perClick = new JComboBox(new String[] { "1", "2", "3", "5", "10", "All" });

	public BottomBarView(int width, int height, GameController control)
	{
		super(new FlowLayout(FlowLayout.RIGHT));
		this.control = control;
		setPreferredSize(new Dimension(width, height));
		setBackground(Color.black);
		perClick.setToolTipText("Armies placed or moved by each click");
		perClick.setFocusable(false);
		add(perClick);
	}

	public void setColors(Color[] colors)
	{
		this.colors = colors;
		repaint();
	}

	public void clearView()
	{
		player = cards = -1;
		repaint();
	}

	public void gotoPlayer(int player)
	{
		this.player = player;
		repaint();
	}

	/**
	 * Only repaints; the current player stays.
	 */
	public void resetPlayer()
	{
		repaint();
	}

	public void showCards(int numberOfCards, int nextSetValue)
	{
		cards = numberOfCards;
		this.nextSetValue = nextSetValue;
		repaint();
	}

	public void hideCards()
	{
		cards = -1;
		repaint();
	}

	/** The armies the current player has left to place. */
	public int getFluxArmies()
	{
		LuxWorld world = control.world;
		return world == null ? 0 : world.armiesLeft;
	}

	/** The count chosen for each click; All is as many as there are. */
	public int getNumberSelectedArmies()
	{
		String count = (String) perClick.getSelectedItem();
		// "All" is given as 10000 rather than a real count.
		return "All".equals(count) ? 10000 : Integer.parseInt(count);
	}

	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		LuxWorld world = control.world;
		// Draws nothing without a world, or when the player has no colour or name.
		if (world == null || player < 0 || player >= colors.length || player >= control.ops.playerNames.length)
			return;
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		int y = getHeight() / 2;
		g2.setColor(GraphicsTool.solid(colors[player]));
		g2.fillOval(10, y - 8, 16, 16);
		g2.setColor(Color.white);
		String text = control.ops.playerNames[player];
		// The card count replaces the whole text while the cards show; placing is reported before
		// the turn phase.
		if (cards >= 0)
			text = Translator.getString("Cards") + ": " + cards + "    next set: " + nextSetValue;
		else if (world.gamePhase == LuxWorld.CHOOSING)
			text += ": choose a country";
		else if (world.armiesLeft > 0)
			text += ": " + world.armiesLeft + " to place";
		else if (world.gamePhase == LuxWorld.PLAY)
			text += world.turnPhase == 2 ? ": fortify" : ": attack";
		g2.drawString(text, 34, y + 5);
	}
}
