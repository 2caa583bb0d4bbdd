/*
 * A JButton whose preferred width can be set, while the preferred height stays as the button
 * computes it.
 */
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.JButton;

public class SSButton extends JButton
{
	public SSButton(String text)
	{
		super(text);
	}

	public SSButton(Action action)
	{
		super(action);
	}

	public void setPreferredWidth(int width)
	{
		setPreferredSize(new Dimension(width, getPreferredSize().height));
	}
}
