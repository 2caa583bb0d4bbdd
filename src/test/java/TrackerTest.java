/*
 * Starts a tracker as a separate java process on a free port and routes the game's HTTP to it
 * through the http.proxyHost and http.proxyPort properties. The class setup opens the Preferences
 * window. The tests check the answers to a ranking-key check, the Join window's message when the
 * tracker cannot be reached, and the naughty list. startTracker, stopTracker, listens and freePort
 * are static so NetBossTest can reuse them.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Calls to the tracker, against its stand-in: a ranking nickname's key checked from the
 * Preferences window, the Join window's list while the tracker is gone, and the naughty list.
 */
public class TrackerTest
{
	static Process tracker;

	@BeforeClass
	public static void start() throws Exception
	{
		tracker = startTracker();
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				LuxController.main(new String[0]);
				LuxController.getInstance().actionPerformed(new ActionEvent(this, 0, "preferences"));
			}
		});
	}

	@AfterClass
	public static void end()
	{
		stopTracker(tracker);
		Prefs.node.remove(PrefsController.NICK);
		Prefs.node.remove(PrefsController.KEY);
	}

	/** Starts the stand-in on a free port as the README says, and points the game's HTTP at it. */
	static Process startTracker() throws Exception
	{
		int port = freePort();
		// Runs the java launcher of this JVM on a single source file, with the port as its
		// argument and its output logged under target.
		Process process = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator
				+ "java", "stubs/TrackerStandIn.java", "" + port).redirectErrorStream(true)
				.redirectOutput(new File("target/TrackerStandIn.log")).start();
		// Polls up to 200 times at 50 ms until the port accepts a connection.
		for (int i = 0; i < 200 && !listens(port); i++)
			Thread.sleep(50);
		assertTrue(listens(port));
		// HTTP requests now go through a proxy on this port, so they reach the local tracker
		// process.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
		return process;
	}

	static void stopTracker(Process process)
	{
		process.destroy();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	static boolean listens(int port)
	{
		try {
			new Socket("127.0.0.1", port).close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	static int freePort() throws IOException
	{
		// Port 0 makes the OS choose a free port; the socket is closed before the number is
		// returned.
		ServerSocket socket = new ServerSocket(0);
		try {
			return socket.getLocalPort();
		} finally {
			socket.close();
		}
	}

	static void waitForText(JLabel label, String text) throws Exception
	{
		for (int i = 0; i < 200 && !label.getText().equals(text); i++)
			Thread.sleep(50);
		assertEquals(text, label.getText());
	}

	@Test
	public void preferencesCheckARankingKeyWithTheTrackerAndTheJoinWindowSaysWhenItIsGone() throws Exception
	{
		Component[] rows = ((Container) PrefsController.window.getContentPane().getComponent(0)).getComponents();
		JTextField nick = null, key = null;
		SSButton check = null;
		// Relies on row order: the first text field is the nickname, the next the key, and the
		// SSButton the check button.
		for (int i = 0; i < rows.length; i++) {
			if (rows[i] instanceof JTextField && nick == null)
				nick = (JTextField) rows[i];
			else if (rows[i] instanceof JTextField)
				key = (JTextField) rows[i];
			else if (rows[i] instanceof SSButton)
				check = (SSButton) rows[i];
		}
		nick.setText("Ann");
		key.setText("first key");
		check.doClick();
		waitForText(PrefsController.keyAnswer, "Key checked");
		assertEquals("first key", Prefs.get(PrefsController.KEY, null));
		key.setText("other key");
		check.doClick();
		waitForText(PrefsController.keyAnswer, "Key refused: games go unranked");
		// A refused key is stored as an empty string.
		assertEquals("", Prefs.get(PrefsController.KEY, null));

		String port = System.getProperty("http.proxyPort");
		// A port with nothing listening makes both the key check and the Join window's tracker
		// request fail; the finally block restores the port for later tests.
		System.setProperty("http.proxyPort", "" + freePort());
		try {
			check.doClick();
			waitForText(PrefsController.keyAnswer, "The tracker could not be reached");
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					LuxController.getInstance().actionPerformed(new ActionEvent(this, 0, "showJoinWindow"));
				}
			});
			waitForText(JoinGame.status, "The tracker could not be reached: type the host's address.");
			assertEquals(0, JoinGame.games.size());
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void theNaughtyListHoldsItsKeysOnly()
	{
		// Only the exact listed key matches; a longer string that begins with it does not.
		assertTrue(NaughtyList.contains("Pat Sample"));
		assertFalse(NaughtyList.contains("Pat Sampler"));
	}
}
