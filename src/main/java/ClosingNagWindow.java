import javax.swing.JDialog;

/**
 * The trial's message on quitting. It is modal: quitting waits until it is closed.
 */
public class ClosingNagWindow
{
	static JDialog dialog;

	public static void show()
	{
		dialog = InitNagWindow.make("Thanks for playing", "You have been playing a trial copy. If you like it, buy it: "
				+ "that keeps it playing for good and opens every option.", "Quit", true);
		// Modal, so this returns only once the dialog is closed.
		dialog.setVisible(true);
		// Cleared so a later hide does nothing.
		dialog = null;
	}

	public static void hide()
	{
		// Closing it also lets the waiting show return.
		if (dialog != null)
			dialog.dispose();
	}
}
