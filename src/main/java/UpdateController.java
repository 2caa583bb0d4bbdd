/*
 * Each Help item reads a UTF-8 text from the bundle's resources into a read-only, word-wrapped
 * window. Each Online item opens an address under SITE in the browser. checkForUpdate fetches the
 * tracker's version on a background thread, compares it part by part with VERSION and shows the
 * result in a dialog on the event thread. getInstance hands out one shared instance: the one set
 * by awakeFromNib, or one made on the first request.
 */
import java.awt.Desktop;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * The Help menu's texts from docs/, the Online menu's web pages (opened in the desktop's browser)
 * and the update check against the tracker.
 */
public class UpdateController
{
	static final String VERSION = "4.21";
	static final String SITE = "http://tracker.example/";

	static UpdateController instance;

	public void awakeFromNib()
	{
		instance = this;
	}

	public static UpdateController getInstance()
	{
		if (instance == null)
			instance = new UpdateController();
		return instance;
	}

	public void notesRules(Object sender)
	{
		showText("TheRulesOfLux", "Rules.txt");
	}

	public void notesPrefs(Object sender)
	{
		showText("PreferencesExplanations", "Prefs.txt");
	}

	public void notesHosting(Object sender)
	{
		showText("HostingTips", "Hosting.txt");
	}

	public void notesReadme(Object sender)
	{
		showText("ReadMe", "ReadMe.txt");
	}

	public void notesChangelog(Object sender)
	{
		showText("Changelog", "Changelog.txt");
	}

	public void gotoMaps(Object sender)
	{
		browse(SITE + "maps/");
	}

	public static void gotoThemes(Object sender)
	{
		browse(SITE + "themes/");
	}

	public static void gotoAI(Object sender)
	{
		browse(SITE + "agents/");
	}

	public void gotoBugReport(Object sender)
	{
		browse(SITE + "bugs/");
	}

	public void gotoFeatureRequest(Object sender)
	{
		browse(SITE + "features/");
	}

	public void gotoForums(Object sender)
	{
		browse(SITE + "forums/");
	}

	public void gotoWiki(Object sender)
	{
		browse(SITE + "wiki/");
	}

	public void gotoLuxBuy(Object sender)
	{
		browse(SITE + "buy/");
	}

	public void gotoRankings(Object sender)
	{
		browse(SITE + "rankings/");
	}

	public void gotoSillysoftHomepage(Object sender)
	{
		browse(SITE);
	}

	/** Shows a text of docs/ in a window of its own. */
	static void showText(String titleKey, String name)
	{
		String text;
		try {
			// A missing or unreadable file still opens a window, which shows the error text
			// instead.
			text = new String(Files.readAllBytes(new File(LuxController.bundleResourcesLocation() + name).toPath()), "UTF-8");
		} catch (Exception e) {
			text = "The help text could not be read: " + e;
		}
		JTextArea area = new JTextArea(text, 28, 64);
		area.setEditable(false);
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		// Putting the caret at the start makes the window open scrolled to the top.
		area.setCaretPosition(0);
		SSFrame frame = new SSFrame(Translator.getString(titleKey));
		frame.getContentPane().add(new JScrollPane(area));
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

	/** Opens a page in the desktop's browser, through xdg-open where java.awt.Desktop cannot. */
	static void browse(String address)
	{
		try {
			// Any Throwable from the desktop call falls back to FolderLauncher.launch with the
			// same address.
			Desktop.getDesktop().browse(new URI(address));
		} catch (Throwable t) {
			FolderLauncher.launch(address);
		}
	}

	/** Asks the tracker for the newest version and says whether this one is current. */
	public void checkForUpdate(Object sender)
	{
		new Thread(new Runnable() {
			public void run()
			{
				String message;
				try {
					String newest = XML.extract("result", UrlFetcher.getURL(LuxTracker.trackerAddress + "version.php"));
					// A null extraction counts as no version.
					if (newest == null)
						message = "The update server gave no version.";
					else if (newer(newest.trim(), VERSION))
						message = "Version " + newest.trim() + " is out; this is version " + VERSION + ".\nOnline > " + Translator.getString("Sillysoft") + " has it.";
					else
						message = "This version (" + VERSION + ") is the newest.";
				} catch (Exception e) {
					message = "The update server could not be reached: " + e.getMessage();
				}
				final String shown = message;
				SwingUtilities.invokeLater(new Runnable() {
					public void run()
					{
						SSOptionPane.showMessageDialog(shown);
					}
				});
			}
		}, "checkForUpdate").start();
	}

	/** Whether dotted version a is past version b. */
	static boolean newer(String a, String b)
	{
		// Compares the dot-separated parts as integers from left to right, and a shorter version
		// counts as zeros past its end. For "2.10" against "2.9", 2-2 is 0 and then 10-9 is
		// positive, so the result is true, unlike a text comparison. Equal versions give false.
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = part(x, i) - part(y, i);
			if (d != 0)
				return d > 0;
		}
		return false;
	}

	static int part(String[] parts, int i)
	{
		try {
			// A part that is not a number, or lies past the array's end, counts as 0, so "5.x"
			// compares as 5.0.
			return Integer.parseInt(parts[i].trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
