/*
 * Builds the Enter Code dialog anew on each show, keeping its widgets in static fields. Register
 * passes the trimmed name and code to LuxController.registerCode; on true the dialog closes,
 * otherwise the answer label reports the refusal and the dialog stays open for another try. The
 * name box starts from the regName preference.
 */
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The Enter Code window: a name and code handed to LuxController.registerCode, and its answer.
 */
public class EnterCodeWindow
{
	static JDialog dialog;
	static SSTextField name, code;
	static SSButton register;
	static JLabel answer;

	public static void show()
	{
		// Only one dialog at a time: the earlier one is dropped before the static fields point at
		// new widgets.
		if (dialog != null)
			dialog.dispose();
		// Owned by the closing nag while that one waits, so that it takes clicks.
		dialog = new JDialog(ClosingNagWindow.dialog, Translator.getString("EnterCode"));
		name = new SSTextField(Prefs.get("regName", ""), 22);
		code = new SSTextField("", 22);
		answer = new JLabel("The name and code you were given when you bought.");
		register = new SSButton("Register");
		register.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				if (LuxController.getInstance().registerCode(name.getText().trim(), code.getText().trim()))
					dialog.dispose();
				else
					answer.setText("That code was refused: this copy stays a trial.");
			}
		});
		JPanel p = new JPanel(new GridLayout(0, 1, 4, 4));
		p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		p.add(new JLabel("Name:"));
		p.add(name);
		p.add(new JLabel("Code:"));
		p.add(code);
		p.add(answer);
		p.add(register);
		dialog.getContentPane().add(p);
		// Enter in either text field presses Register.
		dialog.getRootPane().setDefaultButton(register);
		dialog.pack();
		dialog.setLocationRelativeTo(null);
		dialog.setVisible(true);
	}
}
