import javax.swing.JDialog;

/**
 * The trial-over message shown when Play a Game is locked past the trial's maps.
 */
public class SharewareOverWindow
{
	static JDialog dialog;

	public static void show()
	{
		// Any earlier dialog is disposed first, so at most one is ever open.
		hide();
		dialog = InitNagWindow.make("Trial Over", "This trial copy has played its " + LuxController.SHAREWARE_LIMIT
				+ " maps, so new games are locked. Buy the game or enter your code to keep playing.", "OK", false);
		dialog.setVisible(true);
	}

	public static void hide()
	{
		if (dialog != null)
			dialog.dispose();
		dialog = null;
	}
}
