/*
 * Shows one shared window listing theme folders and board files, and rebuilds the list on each
 * show. refresh fills the files vector and the list's names in the same order, so a list index is
 * also an index into files. The Open Folder button relies on that to open the folder holding the
 * selected entry, or the Support folder when nothing is selected.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * The Plugin Manager: the installed themes and boards, and a button that opens the folder holding
 * the chosen one.
 */
public class PluginWindow
{
	static SSFrame window;
	static JList<String> list = new JList<String>();
	static Vector<File> files = new Vector<File>();

	public static void show()
	{
		// The window and its button are built once. Later calls only refresh the list and raise
		// the window.
		if (window == null) {
			window = new SSFrame(Translator.getString("PluginManager"));
			window.setLocationID("plugins");
			list.setVisibleRowCount(14);
			SSButton open = new SSButton("Open Folder");
			open.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e)
				{
					FolderLauncher.openPath(list.getSelectedIndex() < 0
							? LuxController.supportFolderPath() : files.get(list.getSelectedIndex()).getParent());
				}
			});
			JPanel buttons = new JPanel();
			buttons.add(open);
			window.getContentPane().add(new JScrollPane(list));
			window.getContentPane().add(buttons, "South");
			window.setSize(320, 360);
		}
		refresh();
		window.setVisible(true);
		window.toFront();
	}

	/** Lists every theme folder and every board file. */
	static void refresh()
	{
		files.clear();
		Vector<String> names = new Vector<String>();
		String[] locations = LuxController.getThemeLocations();
		for (int l = 0; l < locations.length; l++) {
			File[] themes = new File(locations[l]).listFiles(new FileFilter() {
				public boolean accept(File file)
				{
					return file.isDirectory();
				}
			});
			// listFiles gives null when a location is not a readable folder, so that location adds
			// nothing.
			if (themes == null)
				continue;
			// Sorting keeps each location's themes in name order.
			Arrays.sort(themes);
			for (int i = 0; i < themes.length; i++) {
				files.add(themes[i]);
				names.add("Theme: " + themes[i].getName());
			}
		}
		Vector<File> boards = CrossPlatformLuxController.boardFiles();
		for (int i = 0; i < boards.size(); i++) {
			files.add(boards.get(i));
			// Drops the board file's ending, so "Classic.luxb" is listed as "Board: Classic".
			names.add("Board: " + boards.get(i).getName().replaceAll("\\.luxb$", ""));
		}
		list.setListData(names);
	}
}
