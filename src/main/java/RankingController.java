import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * The record book: the games finished on this computer, with each player's games and wins. It is
 * kept as plain text in the Support folder, one line per game: the winner's name, then the other
 * players' names, separated by tabs.
 */
public class RankingController
{
	static SSFrame window;
	static JLabel total = new JLabel();
	/**
	 * Columns are Player, Games and Wins. refresh() replaces every row.
	 */
	static DefaultTableModel model = new DefaultTableModel(new Object[] { "Player", "Games", "Wins" }, 0);

	static File file()
	{
		return new File(LuxController.supportFolderPath() + "RecordBook.txt");
	}

	public static void show()
	{
		if (window == null) {
			window = new SSFrame(Translator.getString("RecordBook"));
			window.setLocationID("recordBook");
			window.getContentPane().add(total, "North");
			SSTable table = new SSTable(model);
			table.setColumnWidth(0, 160);
			// With no default editor, the cells cannot be edited.
			table.setDefaultEditor(Object.class, null);
			window.getContentPane().add(new JScrollPane(table));
			window.setSize(340, 300);
		}
		refresh();
		window.setVisible(true);
		window.toFront();
	}

	/** Records one finished game: every seat's name and which seat won. */
	public static synchronized void recordGame(String[] playerNames, int winner)
	{
		// A winner index outside the seats records nothing.
		if (winner < 0 || winner >= playerNames.length)
			return;
		// The winner always comes first; refresh() counts the first name of a line as the win.
		StringBuilder line = new StringBuilder(clean(playerNames[winner]));
		for (int i = 0; i < playerNames.length; i++)
			if (i != winner)
				line.append('\t').append(clean(playerNames[i]));
		try {
			// Opened in append mode, so each game adds one line and the earlier lines stay.
			FileWriter out = new FileWriter(file(), true);
			try {
				out.write(line + "\n");
			} finally {
				out.close();
			}
		} catch (Exception e) {
			System.out.println("RankingController -> could not write the record book: " + e);
		}
		// refresh() changes Swing models, so it runs on the event thread.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				refresh();
			}
		});
	}

	static String clean(String name)
	{
		// Tabs and line breaks in a name become spaces, so a name cannot split a field or a line.
		// A null name is stored as "null".
		return String.valueOf(name).replaceAll("\\s", " ");
	}

	/** Reads the book again: the number of games, and each player's games and wins, most wins first. */
	static synchronized void refresh()
	{
		List<String> lines = new ArrayList<String>();
		try {
			if (file().exists())
				lines = Files.readAllLines(file().toPath());
		} catch (Exception e) {
			System.out.println("RankingController -> could not read the record book: " + e);
		}
		Map<String, int[]> players = new LinkedHashMap<String, int[]>();
		int games = 0;
		for (int n = 0; n < lines.size(); n++) {
			String line = lines.get(n);
			// A blank line is skipped and does not count as a game.
			if (line.isEmpty())
				continue;
			games++;
			String[] names = line.split("\t");
			for (int i = 0; i < names.length; i++) {
				int[] count = players.get(names[i]);
				if (count == null)
					players.put(names[i], count = new int[2]);
				count[0]++;
				if (i == 0)
					count[1]++;
			}
		}
		List<Map.Entry<String, int[]>> rows = new ArrayList<Map.Entry<String, int[]>>(players.entrySet());
		Collections.sort(rows, new Comparator<Map.Entry<String, int[]>>()
		{
			public int compare(Map.Entry<String, int[]> a, Map.Entry<String, int[]> b)
			{
				// Most wins first, then most games. The sort is stable, so full ties keep the
				// order in which names were first read.
				return a.getValue()[1] != b.getValue()[1] ? b.getValue()[1] - a.getValue()[1] : b.getValue()[0] - a.getValue()[0];
			}
		});
		model.setRowCount(0);
		for (int i = 0; i < rows.size(); i++)
			model.addRow(new Object[] { rows.get(i).getKey(), rows.get(i).getValue()[0], rows.get(i).getValue()[1] });
		total.setText(" " + games + " game" + (games == 1 ? "" : "s") + " finished on this computer");
	}
}
