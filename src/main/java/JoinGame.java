/*
 * Shows a single, reused Join window whose list is filled from the tracker's host list and whose
 * address box takes the chosen row or typed text. The tracker query and the join each run on their
 * own thread so the window stays responsive, and each hands its results back through
 * SwingUtilities.invokeLater, so widgets are changed only on the Swing thread. Rows in games and
 * entries in addresses share indexes, and both are replaced together when a refresh finishes.
 */
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The Join Network Game window: the games the tracker lists and an address box ("host" or
 * "host:port"). Join connects to the chosen game; a host's refusal is shown in a message.
 */
public class JoinGame
{
	static SSFrame window;
	static DefaultListModel<String> games = new DefaultListModel<String>();
	/**
	 * Entry i is the ip of list row i, read by the selection listener.
	 */
	static Vector<String> addresses = new Vector<String>();
	static JList<String> list = new JList<String>(games);
	static SSTextField address = new SSTextField("", 18);
	static JLabel status = new JLabel(" ");

	public static void show()
	{
		// Built once; later calls only refresh the list and raise the window.
		if (window == null) {
			window = new SSFrame(Translator.getString("JoinNetworkGame"));
			window.setLocationID("JoinWindow");
			window.addWindowListener(new WindowAdapter()
			{
				public void windowClosing(WindowEvent e)
				{
					// With no game window open, closing this shows the New Game window again.
					if (LuxController.getInstance().windows.isEmpty())
						LuxController.getInstance().showNewGameWindow(null);
				}
			});
			list.addListSelectionListener(new ListSelectionListener()
			{
				public void valueChanged(ListSelectionEvent e)
				{
					if (list.getSelectedIndex() >= 0)
						address.setText(addresses.get(list.getSelectedIndex()));
				}
			});
			list.addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent e)
				{
					if (e.getClickCount() == 2)
						join();
				}
			});
			SSButton join = new SSButton("Join"), refresh = new SSButton("Refresh");
			join.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					join();
				}
			});
			refresh.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					refresh();
				}
			});
			JPanel bottom = new JPanel();
			bottom.add(new JLabel("Address:"));
			bottom.add(address);
			bottom.add(join);
			bottom.add(refresh);
			JPanel p = new JPanel(new BorderLayout(6, 6));
			p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			p.add(status, BorderLayout.NORTH);
			p.add(new JScrollPane(list));
			p.add(bottom, BorderLayout.SOUTH);
			window.setContentPane(p);
			window.getRootPane().setDefaultButton(join);
			window.setSize(560, 320);
		}
		refresh();
		window.show();
		window.toFront();
	}

	/** Asks the tracker for the hosted games. */
	static void refresh()
	{
		status.setText("Asking the tracker for games...");
		new Thread(new Runnable()
		{
			public void run()
			{
				final Vector<String> shown = new Vector<String>(), found = new Vector<String>();
				String text;
				try {
					// The reply is cut at each host tag; the piece before the first tag and any
					// piece without an ip are skipped.
					String[] hosts = LuxTracker.getHostList().split("<host>");
					for (int i = 0; i < hosts.length; i++) {
						String host = hosts[i], ip = XML.extract("ip", host);
						if (ip == null)
							continue;
						found.add(ip);
						shown.add(field("name", host) + "   " + field("boardSize", host) + ", " + field("numberOfPlayers", host)
								+ " connected, countries " + field("initialCountries", host) + ", armies "
								+ field("initialArmies", host) + "   (" + ip + ")");
					}
					text = shown.isEmpty() ? "No games are listed: type the host's address." : "Choose a game, or type the host's address.";
				} catch (Exception e) {
					// On a failure part-way, the list still shows the hosts parsed before it, and
					// an address can be typed.
					text = "The tracker could not be reached: type the host's address.";
				}
				final String said = text;
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						games.clear();
						// Swapped here, on the Swing thread, so rows and addresses change
						// together.
						addresses = found;
						for (int i = 0; i < shown.size(); i++)
							games.addElement(shown.get(i));
						status.setText(said);
					}
				});
			}
		}, "JoinGame list").start();
	}

	static String field(String tag, String text)
	{
		String value = XML.extract(tag, text);
		// &amp; is replaced last so that text such as &amp;lt; becomes &lt; and not <.
		return value == null ? "" : value.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
	}

	static void join()
	{
		final String to = address.getText().trim();
		// An empty address only beeps; no thread starts.
		if (to.isEmpty()) {
			SS.beep();
			return;
		}
		status.setText("Joining " + to + "...");
		new Thread(new Runnable()
		{
			public void run()
			{
				try {
					// On success the window hides; any exception's message goes to a dialog.
					NetBoss.join(to);
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							window.hide();
						}
					});
				} catch (final Exception e) {
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							status.setText("Could not join " + to + ".");
							SSOptionPane.showMessageDialog(window, "Could not join " + to + ":\n" + e.getMessage());
						}
					});
				}
			}
		}, "JoinGame join").start();
	}
}
