/*
 * One shared chooser window edits whichever well it was last opened for. Every change in the
 * chooser's selection is copied into that well until hideWindow clears it.
 */
import java.awt.BorderLayout;

import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * One window with a colour chooser that edits the well it was opened for.
 */
public class SSColourChooser
{
	static JFrame window;
	static JColorChooser chooser;
	static SSColorWell well;

	public static void showWindow(SSColorWell forWell)
	{
		if (window == null) {
			chooser = new JColorChooser();
			chooser.getSelectionModel().addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e)
				{
					if (well != null)
						well.setColor(chooser.getColor());
				}
			});
			window = new JFrame("Colors");
			window.getContentPane().add(chooser, BorderLayout.CENTER);
			window.pack();
		}
		// well is cleared before setColor, so setting the chooser to the new well's colour does
		// not write into the previous well. The new well is set only afterwards.
		well = null;
		chooser.setColor(forWell.getColor());
		well = forWell;
		java.awt.Point at = forWell.getLocationOnScreen();
		window.setLocation(at.x + forWell.getWidth() + 10, at.y);
		window.setVisible(true);
		window.toFront();
	}

	public static void hideWindow()
	{
		if (window != null)
			window.setVisible(false);
		// Clearing well keeps later chooser changes from reaching a hidden well.
		well = null;
	}
}
