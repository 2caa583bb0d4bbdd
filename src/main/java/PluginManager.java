import java.io.File;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Finds plugins the program asks for: a theme missing from the Support folder is copied back from
 * the bundle's Themes folder when it is there, else the user is told it is missing.
 */
public class PluginManager
{
	static PluginManager instance = new PluginManager();

	public static PluginManager getInstance()
	{
		return instance;
	}

	public void lookForTheme(final String name)
	{
		File bundled = new File(LuxController.bundleResourcesLocation() + "Themes" + File.separator + name);
		try {
			// Only a bundled folder of that name is copied.
			if (bundled.isDirectory()) {
				FileTool.copyFolder(bundled.getPath(), LuxController.supportFolderPath() + "Themes" + File.separator + name);
				// The copy succeeded, so no fallback and no warning.
				return;
			}
		} catch (Exception e) {
			// A failed copy falls through to the fallback below.
			System.out.println("PluginManager -> could not copy the theme " + name + ": " + e);
		}
		// Ocean is used instead, so the next game does not ask again.
		Prefs.put("theme", "Ocean");
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				JDialog d = new JOptionPane("The theme \"" + name + "\" is not installed, so Ocean is used instead.",
						JOptionPane.WARNING_MESSAGE).createDialog(Translator.getString("Theme"));
				// Non-modal, so the caller is not held up by the warning.
				d.setModal(false);
				d.setVisible(true);
			}
		});
	}
}
