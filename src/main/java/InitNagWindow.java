import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The trial's message at start-up, past the 2nd map: the maps played so far, with Buy, Enter Code
 * and Continue. make() builds the trial's other messages too.
 */
public class InitNagWindow
{
	static JDialog dialog;

	public static void show(int count)
	{
		// An earlier message is disposed first.
		hide();
		// Modeless, so start-up goes on while it shows.
		dialog = make("Trial", "This trial copy has begun " + count + " of its " + LuxController.SHAREWARE_LIMIT
				+ " maps. Buying the game keeps it playing for good and opens every option.", "Continue", false);
		dialog.setVisible(true);
	}

	public static void hide()
	{
		if (dialog != null)
			dialog.dispose();
		dialog = null;
	}

	/** A trial message with Buy, Enter Code and a last button that closes it. */
	static JDialog make(String title, String words, String last, boolean modal)
	{
		// No owner window. A modal one blocks the caller until it closes.
		final JDialog d = new JDialog((Window) null, title, modal ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS);
		// The HTML width wraps the words at 280 pixels.
		JLabel text = new JLabel("<html><body style='width:280px'>" + words + "</body></html>");
		text.setBorder(BorderFactory.createEmptyBorder(14, 14, 6, 14));
		SSButton buy = new SSButton("Buy"), code = new SSButton(Translator.getString("EnterCode")), close = new SSButton(last);
		buy.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				UpdateController.getInstance().gotoLuxBuy(d);
			}
		});
		code.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				// Enter Code opens its own window; this message stays open.
				EnterCodeWindow.show();
			}
		});
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				d.dispose();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(buy);
		buttons.add(code);
		buttons.add(close);
		d.getContentPane().add(text);
		// "South" is the border layout's south edge of the content pane.
		d.getContentPane().add(buttons, "South");
		// Enter presses the closing button.
		d.getRootPane().setDefaultButton(close);
		d.pack();
		d.setLocationRelativeTo(null);
		return d;
	}
}
