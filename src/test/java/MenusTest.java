import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The launcher's menus as a user meets them: the Plugin Manager and a missing theme, the Help menu
 * and the Online menu (with the tracker stand-in). Its static steps act as the user for the other
 * tests too: click a menu item or a button, answer a message, play a game from New Game.
 */
public class MenusTest
{
	/**
	 * Two Human seats. play() empties the rest.
	 */
	static final String[] HUMANS = { "Human", "Human" };
	static LuxController lux;
	static File support;

	@BeforeClass
	public static void start() throws Exception
	{
		support = support("lux-menus");
		// Made empty so File.delete, which removes only empty folders, can remove it later.
		new File(support, "Themes/Stars").mkdirs();
		Files.copy(new File("src/test/resources/tiny.luxb").toPath(), new File(support, "Boards/tiny.luxb").toPath());
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				LuxController.main(new String[0]);
			}
		});
		lux = LuxController.getInstance();
	}

	@AfterClass
	public static void end()
	{
		Prefs.node.remove("theme");
		Prefs.node.remove("tutorial");
	}

	/**
	 * The Plugin Manager lists themes and boards and opens a folder; a game whose theme is
	 * gone says so and uses Ocean.
	 */
	@Test
	public void thePluginManagerListsAndOpensAndAGoneThemeFallsBackToOcean() throws Exception
	{
		click(lux.newGameWindow.getJMenuBar(), "plugins");
		// One entry for each of the three plugin folders made here.
		assertEquals(3, PluginWindow.list.getModel().getSize());
		assertEquals("Theme: Stars", PluginWindow.list.getModel().getElementAt(1));
		assertEquals("Board: tiny", PluginWindow.list.getModel().getElementAt(2));
		PluginWindow.list.setSelectedIndex(1);
		// The opened path is read from what Open Folder prints.
		assertTrue(printed(button(PluginWindow.window, "Open Folder")).contains(new File(support, "Themes").getPath()));
		assertTrue(new File(support, "Themes/Stars").delete());

		// Stars is gone by now, so the game reports it missing, uses Ocean and stores Ocean in
		// Prefs too.
		Prefs.put("theme", "Stars");
		GameController game = play("tiny", HUMANS);
		assertTrue(answer().contains("\"Stars\" is not installed"));
		assertEquals("Ocean", game.luxView.getTheme());
		assertEquals("Ocean", Prefs.get("theme"));
		end(game);
	}

	/** The Help menu shows each text of docs/, switches the tutorial off and on, and shows About. */
	@Test
	public void theHelpMenuShowsItsTextsSwitchesTheTutorialAndShowsAbout() throws Exception
	{
		JMenuBar bar = lux.newGameWindow.getJMenuBar();
		// Parallel to texts: command i shows file i of docs.
		String[] commands = { "showRulesNotes", "showPrefsNotes", "showHostingNotes", "showReleaseNotes", "showChangelog" };
		String[] texts = { "Rules.txt", "Prefs.txt", "Hosting.txt", "ReadMe.txt", "Changelog.txt" };
		for (int i = 0; i < commands.length; i++)
		{
			Frame shown = frame(click(bar, commands[i]).getText());
			assertEquals(new String(Files.readAllBytes(new File("docs", texts[i]).toPath()), "UTF-8"),
					((JTextArea) find(shown, JTextArea.class, null)).getText());
			shown.dispose();
		}
		click(bar, "stopTutorial");
		assertTrue(answer().contains("turned off"));
		// The default is the opposite of the expected value, so only a stored value passes. The
		// same holds below.
		assertFalse(Prefs.getBoolean("tutorial", true));
		click(bar, "restartTutorial");
		assertTrue(answer().contains("turned on"));
		assertTrue(Prefs.getBoolean("tutorial", false));
		click(bar, "showAboutLux");
		assertTrue(answer().contains("Version " + UpdateController.VERSION));
	}

	/**
	 * The Online menu hands each page to the browser, and signs up for the newsletter and
	 * checks for an update at the tracker stand-in.
	 */
	@Test
	public void theOnlineMenuOpensItsPagesSignsUpForTheNewsletterAndChecksForUpdates() throws Exception
	{
		// Binding port 0 yields a port free at that moment. It is closed so the tracker process
		// can take it.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		// Runs the source file with the tests' own Java, passing it the port and 9.9 as the
		// version it reports.
		Process tracker = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/TrackerStandIn.java",
				"" + port, "9.9").inheritIO().start();
		// These properties send java.net HTTP traffic through the local process on that port.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
		try
		{
			JMenuBar bar = lux.newGameWindow.getJMenuBar();
			JMenu online = bar.getMenu(1);
			Vector pages = new Vector();
			for (int i = 0; i < online.getItemCount(); i++)
			{
				JMenuItem item = online.getItem(i);
				// Separators come back as null. Newsletter and update check are tested below, and
				// every other item is a page.
				if (item != null && !"newsletter".equals(item.getActionCommand()) && !"updateCheck".equals(item.getActionCommand()))
				{
					String page = printed(item);
					// Opening fails here, and the printed failure names the site.
					assertTrue(page, page.contains("could not open " + UpdateController.SITE));
					assertFalse(pages.contains(page));
					pages.add(page);
				}
			}
			// Nine pages, each printed differently.
			assertEquals(9, pages.size());
			// Waits up to 10 s for the tracker process to accept connections.
			for (int i = 0; i < 100 && !listening(port); i++)
				Thread.sleep(100);
			click(bar, "newsletter");
			Frame signUp = frame("Newsletter");
			((JTextField) find(signUp, JTextField.class, null)).setText("ann@example.org");
			press(button(signUp, "Sign Up"));
			JLabel said = (JLabel) find(signUp, JLabel.class, null);
			// The sign-up reply arrives after the click returns, so the label is polled for up to
			// 10 s.
			for (int i = 0; i < 200 && !said.getText().contains("newsletter"); i++)
				Thread.sleep(50);
			assertEquals("ann@example.org was added to the newsletter.", said.getText());
			click(bar, "updateCheck");
			assertTrue(answer().contains("Version 9.9 is out"));
		}
		finally
		{
			// Runs even on failure, so later tests do not send HTTP through a proxy that is gone.
			tracker.destroy();
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	private static boolean listening(int port)
	{
		try
		{
			new Socket("127.0.0.1", port).close();
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/** A Support folder of the test's own, with the Ocean theme and a Boards folder, beside the help texts. */
	static File support(String name) throws IOException
	{
		// Each call makes a new temporary root, so test classes never share plugin folders.
		File root = Files.createTempDirectory(name).toFile(), folder = new File(root, "Support");
		new File(folder, "Themes/Ocean").mkdirs();
		new File(folder, "Boards").mkdirs();
		// A link to the project's docs, so the Help texts exist beside this Support folder as
		// well.
		Files.createSymbolicLink(new File(root, "docs").toPath(), new File("docs").getAbsoluteFile().toPath());
		LuxController.supportFolderMemory = folder.getPath() + File.separator;
		return folder;
	}

	/** Plays a game of the map from the New Game window, with a seat of each type given, and waits for its board. */
	static GameController play(final String map, final String[] types) throws Exception
	{
		final LuxController lux = LuxController.getInstance();
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				for (int i = 0; i < lux.playerTypes.length; i++)
					lux.playerTypes[i].setSelectedItem(i < types.length ? types[i] : "<no player>");
				lux.mapSelector.setSelectedItem(map);
				lux.initialCountries.setSelectedItem(Translator.getString("selected"));
				lux.initialArmies.setSelectedItem(Translator.getString("placed"));
				lux.actionPerformed(new ActionEvent(lux, 0, "startGame"));
			}
		});
		// The newest window is the game just started.
		GameController game = (GameController) lux.windows.lastElement();
		for (int i = 0; i < 100 && !game.doneCreation; i++)
			Thread.sleep(50);
		assertTrue(game.doneCreation);
		return game;
	}

	static void end(final GameController game) throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				game.kill(null);
			}
		});
	}

	/** Clicks the menu item with the action command, anywhere in the menu bar, and returns it. */
	static JMenuItem click(JMenuBar bar, String command) throws Exception
	{
		JMenuItem item = item(bar, command);
		press(item);
		return item;
	}

	static JMenuItem item(MenuElement menu, String command)
	{
		MenuElement[] inside = menu.getSubElements();
		for (int i = 0; i < inside.length; i++)
		{
			if (inside[i] instanceof JMenuItem && command.equals(((JMenuItem) inside[i]).getActionCommand()))
				return (JMenuItem) inside[i];
			JMenuItem found = item(inside[i], command);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Clicks the button as the user does, and returns when its work is done or a message it shows waits. */
	static void press(final AbstractButton button) throws Exception
	{
		// The click runs later so a modal message it shows cannot block the test thread. The empty
		// invokeAndWait returns once the click has run, or once a modal dialog pumps events.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// doClick(0) skips the pressed-look pause.
				button.doClick(0);
			}
		});
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
			}
		});
	}

	/** What the program prints while the button or menu item does its work. */
	static String printed(AbstractButton button) throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		// Output is captured only while the click runs. System.out comes back even if press fails.
		System.setOut(new PrintStream(text, true));
		try
		{
			press(button);
		}
		finally
		{
			System.setOut(out);
		}
		return text.toString();
	}

	/** Waits for the message or question the program shows, answers OK and returns its words. */
	static String answer() throws Exception
	{
		// Up to 10 s for a showing dialog that holds an option pane.
		for (int i = 0; i < 200; i++)
		{
			Window[] windows = Window.getWindows();
			for (int w = 0; w < windows.length; w++)
			{
				Component pane = null;
				if (windows[w] instanceof JDialog && windows[w].isShowing())
					pane = find(((JDialog) windows[w]).getContentPane(), JOptionPane.class, null);
				if (pane != null)
				{
					press(button((Container) pane, "OK"));
					return String.valueOf(((JOptionPane) pane).getMessage());
				}
			}
			Thread.sleep(50);
		}
		fail("no message was shown");
		return null;
	}

	static Frame frame(String title)
	{
		Frame[] frames = Frame.getFrames();
		for (int i = 0; i < frames.length; i++)
		{
			if (frames[i].isShowing() && title.equals(frames[i].getTitle()))
				return frames[i];
		}
		return null;
	}

	static AbstractButton button(Container container, String text)
	{
		return (AbstractButton) find(container, JButton.class, text);
	}

	/** The first component of the type inside the container, and with the text when one is given. */
	static Component find(Container container, Class type, String text)
	{
		for (int i = 0; i < container.getComponentCount(); i++)
		{
			Component child = container.getComponent(i);
			// Text is compared only when given, and the cast means text may be given only for
			// button types.
			if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText())))
				return child;
			Component found = null;
			if (child instanceof Container)
				found = find((Container) child, type, text);
			if (found != null)
				return found;
		}
		return null;
	}
}
