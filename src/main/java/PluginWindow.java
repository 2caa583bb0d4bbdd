import java.io.File;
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
		if (window == null) {
			window = new SSFrame(Translator.getString("PluginManager"));
			window.setLocationID("plugins");
			list.setVisibleRowCount(14);
			SSButton open = new SSButton("Open Folder");
			open.addActionListener(e -> FolderLauncher.openPath(list.getSelectedIndex() < 0
					? LuxController.supportFolderPath() : files.get(list.getSelectedIndex()).getParent()));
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
		for (String location : LuxController.getThemeLocations()) {
			File[] themes = new File(location).listFiles(File::isDirectory);
			if (themes == null)
				continue;
			Arrays.sort(themes);
			for (File theme : themes) {
				files.add(theme);
				names.add("Theme: " + theme.getName());
			}
		}
		for (File board : CrossPlatformLuxController.boardFiles()) {
			files.add(board);
			names.add("Board: " + board.getName().replaceAll("\\.luxb$", ""));
		}
		list.setListData(names);
	}
}
