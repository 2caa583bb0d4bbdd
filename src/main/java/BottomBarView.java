import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JPanel;

/**
 * The bar below the board: the current player, armies left to place, the count per click and
 * the cards.
 */
public class BottomBarView extends JPanel
{
	GameController control;
	Color[] colors = new Color[0];

	public BottomBarView(int width, int height, GameController control)
	{
		super(new FlowLayout(FlowLayout.RIGHT));
		this.control = control;
		setPreferredSize(new Dimension(width, height));
	}

	public void setColors(Color[] colors) { this.colors = colors; }

	public void clearView() { repaint(); }

	public void gotoPlayer(int player) { repaint(); }

	public void resetPlayer() { repaint(); }

	public void showCards(int numberOfCards, int nextSetValue) { repaint(); }

	public void hideCards() { repaint(); }

	public int getFluxArmies() { return 1; }

	public int getNumberSelectedArmies() { return 1; }
}
