import java.awt.BorderLayout;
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

/**
 * The Join Network Game window: the games the tracker lists and an address box ("host" or
 * "host:port"). Join connects to the chosen game; a host's refusal is shown in a message.
 */
public class JoinGame
{
	static SSFrame window;
	static DefaultListModel<String> games = new DefaultListModel<String>();
	static Vector<String> addresses = new Vector<String>();
	static JList<String> list = new JList<String>(games);
	static SSTextField address = new SSTextField("", 18);
	static JLabel status = new JLabel(" ");

	public static void show()
	{
		if (window == null) {
			window = new SSFrame(Translator.getString("JoinNetworkGame"));
			window.setLocationID("JoinWindow");
			window.addWindowListener(new WindowAdapter()
			{
				public void windowClosing(WindowEvent e)
				{
					if (LuxController.getInstance().windows.isEmpty())
						LuxController.getInstance().showNewGameWindow(null);
				}
			});
			list.addListSelectionListener(e -> {
				if (list.getSelectedIndex() >= 0)
					address.setText(addresses.get(list.getSelectedIndex()));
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
			join.addActionListener(e -> join());
			refresh.addActionListener(e -> refresh());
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
		new Thread(() -> {
			Vector<String> shown = new Vector<String>(), found = new Vector<String>();
			String text;
			try {
				for (String host : LuxTracker.getHostList().split("<host>")) {
					String ip = XML.extract("ip", host);
					if (ip == null)
						continue;
					found.add(ip);
					shown.add(field("name", host) + "   " + field("boardSize", host) + ", " + field("numberOfPlayers", host)
							+ " connected, countries " + field("initialCountries", host) + ", armies "
							+ field("initialArmies", host) + "   (" + ip + ")");
				}
				text = shown.isEmpty() ? "No games are listed: type the host's address." : "Choose a game, or type the host's address.";
			} catch (Exception e) {
				text = "The tracker could not be reached: type the host's address.";
			}
			String said = text;
			SwingUtilities.invokeLater(() -> {
				games.clear();
				addresses = found;
				for (String game : shown)
					games.addElement(game);
				status.setText(said);
			});
		}, "JoinGame list").start();
	}

	static String field(String tag, String text)
	{
		String value = XML.extract(tag, text);
		return value == null ? "" : value.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
	}

	static void join()
	{
		String to = address.getText().trim();
		if (to.isEmpty()) {
			SS.beep();
			return;
		}
		status.setText("Joining " + to + "...");
		new Thread(() -> {
			try {
				NetBoss.join(to);
				SwingUtilities.invokeLater(() -> window.hide());
			} catch (Exception e) {
				SwingUtilities.invokeLater(() -> {
					status.setText("Could not join " + to + ".");
					SSOptionPane.showMessageDialog(window, "Could not join " + to + ":\n" + e.getMessage());
				});
			}
		}, "JoinGame join").start();
	}
}
