import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * JOptionPane with a plain message dialog and the trial's registration dialog.
 */
public class SSOptionPane extends JOptionPane
{
	public static void showMessageDialog(String message)
	{
		JOptionPane.showMessageDialog(null, message);
	}

	/** The trial's words, with Buy, Enter Code and OK. */
	public static void showRegistrationDialog(String title, String words, Component parent, String reason)
	{
		Object[] buttons = { "Buy", Translator.getString("EnterCode"), "OK" };
		// OK (index 2) is the default. Closing the dialog returns -1, which does nothing, the same
		// as OK.
		int choice = JOptionPane.showOptionDialog(parent, words, title, JOptionPane.DEFAULT_OPTION,
				JOptionPane.INFORMATION_MESSAGE, null, buttons, buttons[2]);
		if (choice == 0)
			UpdateController.getInstance().gotoLuxBuy(reason);
		else if (choice == 1)
			EnterCodeWindow.show();
	}
}
