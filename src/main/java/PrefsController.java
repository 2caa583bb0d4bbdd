/*
 * Builds the Preferences window on first show and reuses it afterwards. Each check box, combo box
 * and the spinner writes its value to Prefs through changed. changed syncs, reloads the option
 * statics and reapplies the border width, so each control takes effect at once. The ranking key is
 * checked against the tracker on a background thread, and the answer label is updated on the event
 * thread.
 */
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The Preferences window: sound, explosions, poofs, army counts, when the cards show, the country
 * border width and the world ranking's nickname and key. Each change is stored in Prefs and shows
 * on the boards at once.
 */
public class PrefsController
{
	/** The Prefs keys of the ranking nickname and key sent with a network game's result. */
	static final String NICK = "rankingNick", KEY = "rankingKey";

	static SSFrame window;
	static SSComboBox explosions;
	static JLabel keyAnswer;

	public static void show()
	{
		// Building happens only once, so the controls keep their state between openings.
		if (window == null)
			make();
		window.setVisible(true);
		window.toFront();
	}

	static void make()
	{
		window = new SSFrame(Translator.getString("Preferences"));
		window.setLocationID("prefs");
		// Two columns with any number of rows: each row is a label followed by a control. Check
		// boxes use an empty label cell.
		JPanel p = new JPanel(new GridLayout(0, 2, 8, 4));
		p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		check(p, "Sounds", "useSound", true);
		explosions = combo(p, "Explosions", "explosions", 2, "None", "Few", "Some", "More", "Lots");
		check(p, "Poofs", "usePoofs", true);
		check(p, "Full explosions", "fullExplosions", false);
		check(p, "Army counts one less (hide lone armies)", "oneLessArmy", true);
		combo(p, "Show my cards", "whenShowCards", 0, "Only when I must cash", "When I hold a set", "When I hold cards", "Every turn");
		// Starts at the stored width, or 7 when unset, and allows 1 through 20 in steps of 1.
		final JSpinner border = new JSpinner(new SpinnerNumberModel(Prefs.getInt("countryBorderWidth", 7), 1, 20, 1));
		border.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e)
			{
				// The number model gives an Integer, which changed stores with putInt.
				changed("countryBorderWidth", border.getValue());
			}
		});
		row(p, "Country border width", border);
		final SSTextField nick = new SSTextField(Prefs.get(NICK, ""), 12), key = new SSTextField(Prefs.get(KEY, ""), 12);
		row(p, "Ranking nickname", nick);
		row(p, "Ranking key", key);
		SSButton checkKey = new SSButton("Check Key");
		// This only reports whether a key is stored. checkKey stores a refused key as empty, so a
		// stored key is one the tracker accepted.
		keyAnswer = new JLabel(Prefs.get(KEY, "").length() > 0 ? "Key checked" : "Games go unranked");
		checkKey.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				checkKey(nick.getText().trim(), key.getText().trim());
			}
		});
		p.add(checkKey);
		p.add(keyAnswer);
		window.getContentPane().add(p);
		window.pack();
	}

	static void row(JPanel p, String label, java.awt.Component c)
	{
		p.add(new JLabel(label));
		p.add(c);
	}

	static void check(JPanel p, String label, final String pref, boolean def)
	{
		final SSCheckBox box = new SSCheckBox(label, Prefs.getBoolean(pref, def));
		box.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				changed(pref, box.isSelected());
			}
		});
		row(p, "", box);
	}

	static SSComboBox combo(JPanel p, String label, final String pref, int def, String... items)
	{
		final SSComboBox box = new SSComboBox(items);
		// A stored index outside the items is clamped. With five items, a stored 9 selects index 4
		// and a stored -1 selects index 0.
		box.setSelectedIndex(Math.max(0, Math.min(items.length - 1, Prefs.getInt(pref, def))));
		box.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				changed(pref, box.getSelectedIndex());
			}
		});
		row(p, label, box);
		return box;
	}

	/** Stores one preference, reloads the statics and redraws every board. */
	static void changed(String pref, Object value)
	{
		// Check boxes send Boolean values; combo boxes and the spinner send Integer values.
		if (value instanceof Boolean)
			Prefs.putBoolean(pref, (Boolean) value);
		else
			Prefs.putInt(pref, (Integer) value);
		Prefs.sync();
		LuxOptionsStatic.reloadStatics();
		// The border width is reapplied on every change, whichever key changed.
		LuxView.setBorderWidth(Prefs.getInt("countryBorderWidth", 7));
	}

	/** Asks the tracker whether the nickname owns the key; only a valid pair is kept. */
	static void checkKey(final String nick, final String key)
	{
		keyAnswer.setText("Checking...");
		new Thread(new Runnable() {
			public void run()
			{
				String answer;
				try {
					// The nickname is stored whether or not the key is valid. If this call throws,
					// nothing is stored.
					boolean valid = LuxTracker.isNameKeyValid(nick, key);
					Prefs.put(NICK, nick);
					Prefs.put(KEY, valid ? key : "");
					Prefs.sync();
					answer = valid ? "Key checked" : "Key refused: games go unranked";
				} catch (Exception e) {
					answer = "The tracker could not be reached";
				}
				final String shown = answer;
				// keyAnswer is a Swing label, so it is set on the event thread.
				SwingUtilities.invokeLater(new Runnable() {
					public void run()
					{
						keyAnswer.setText(shown);
					}
				});
			}
		}).start();
	}
}
