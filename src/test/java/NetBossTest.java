/*
 * Drives a networked game over loopback inside one JVM, with a local tracker process. hostAndJoin
 * starts the tracker and seeds the New Game seats. It then starts a public host and joins it from
 * the Join window's list, keeping the host and client NetBoss objects in static fields. Each test
 * reuses those statics and the game state the earlier tests leave behind, so the methods run in
 * name order: aBanned, allSeats, theClient, theSeat. Network threads update the worlds
 * asynchronously, so every check goes through waitFor polling. Swing calls go through
 * invokeAndWait so they run on the event thread.
 */
import static org.junit.Assert.*;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A network game on loopback in one process, with the tracker stand-in: a public host started from
 * the New Game window's choices (seats: the host, one open Human seat, a computer player) and a
 * client that joins it from the Join window's list. The tests go on from each other's game, so
 * they run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NetBossTest
{
	static Process tracker;
	/**
	 * guest is set only by the last test, so leave must accept null.
	 */
	static NetBoss host, client, guest;

	/** A condition polled until it holds. */
	static abstract class Until
	{
		abstract boolean met() throws Exception;
	}

	@BeforeClass
	public static void hostAndJoin() throws Exception
	{
		tracker = TrackerTest.startTracker();
		// The host listens on a port the OS reported free, so it does not clash with the tracker's
		// port.
		Prefs.putInt("networkPort", TrackerTest.freePort());
		// Starts with an empty ranking key; the first test sets a listed key to see a join refused
		// and then puts this empty value back.
		Prefs.put("rankingKey", "");
		// Seat 0 is the host, seat 1 the open Human seat the client takes, and seat 2 a computer
		// player; the rest stay empty.
		GameTest.chooseSeats(new String[] { "Human", "Human", "Angry", "<no player>", "<no player>", "<no player>" });
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				host = new NetBoss(true);
				host.startGame();
			}
		});
		waitFor(new Until()
		{
			boolean met()
			{
				// The host is ready once it has a networkKey, its world is built and the game
				// waits in the choosing phase.
				return host.networkKey != null && host.control.doneCreation && host.control.world.gamePhase == LuxWorld.CHOOSING;
			}
		});
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				LuxController.getInstance().actionPerformed(new ActionEvent(this, 0, "showJoinWindow"));
			}
		});
		waitFor(new Until()
		{
			boolean met()
			{
				// Exactly one listed game means the Join window has fetched the host's entry from
				// the tracker.
				return JoinGame.games.size() == 1;
			}
		});
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				JoinGame.list.setSelectedIndex(0);
				JoinGame.window.getRootPane().getDefaultButton().doClick();
			}
		});
		waitFor(new Until()
		{
			boolean met()
			{
				// The client's window is the only GameController whose masterControl is false; the
				// host's own window is skipped.
				Vector windows = LuxController.getInstance().windows;
				for (int i = 0; i < windows.size(); i++)
					if (!((GameController) windows.get(i)).masterControl)
						client = ((GameController) windows.get(i)).netBoss;
				return client != null && client.control != null && client.control.doneCreation;
			}
		});
	}

	@AfterClass
	public static void end() throws Exception
	{
		// The client and guest close before the host, so the host is still there while they leave.
		leave(client);
		leave(guest);
		leave(host);
		TrackerTest.stopTracker(tracker);
		Prefs.node.remove("networkPort");
		Prefs.node.remove("rankingKey");
	}

	static void waitFor(Until condition) throws Exception
	{
		// Polls up to 200 times at 50 ms, about 10 seconds, then asserts once more so a timeout
		// fails the test.
		for (int i = 0; i < 200 && !condition.met(); i++)
			Thread.sleep(50);
		assertTrue(condition.met());
	}

	/**
	 * Returns the lowest-numbered country owned by player, or -1 if none. Passing -1 finds a
	 * country still unclaimed in the choosing phase.
	 */
	static int owned(LuxWorld world, int player)
	{
		for (int c = 0; c < world.countries.length; c++)
			if (world.countries[c].owner == player)
				return c;
		return -1;
	}

	/** Joins by address and waits for the game window. */
	static NetBoss join() throws Exception
	{
		final NetBoss boss = NetBoss.join("127.0.0.1");
		waitFor(new Until()
		{
			boolean met()
			{
				return boss.control != null && boss.control.doneCreation && boss.sawWindow;
			}
		});
		return boss;
	}

	/** Closes this game window, as End Game does once it is agreed to. */
	static void leave(final NetBoss boss) throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				// Skips a null boss and a window that is already closed, so end can call this for
				// every field.
				if (boss != null && boss.control.boardWindow != null)
					boss.control.kill(null);
			}
		});
	}

	/** In this window: a shift-click on the country (none when -1), then a click on the button (if any). */
	static void play(final NetBoss boss, final int country, final AbstractButton button) throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				if (country >= 0)
					boss.control.countryClicked(country, true, false, 1);
				if (button != null)
					button.doClick();
			}
		});
	}

	@Test
	public void aBannedKeyIsRefusedAndAFullGameIsOnlyWatched() throws Exception
	{
		Prefs.put("rankingKey", "Pat Sample");
		try {
			NetBoss.join("127.0.0.1");
			fail("a key on the naughty list joined");
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("not allowed"));
		} finally {
			Prefs.put("rankingKey", "");
		}
		NetBoss watcher = join();
		// The only Human seat is the client's, so this second joiner gets seat -1 and only
		// watches, yet still receives the full board.
		assertEquals(-1, watcher.seat);
		assertEquals(host.control.world.countries.length, watcher.control.world.countries.length);
		leave(watcher);
		waitFor(new Until()
		{
			boolean met()
			{
				// Once the watcher leaves, the host is left with only the client's connection.
				return host.connections.size() == 1;
			}
		});
	}

	@Test
	public void allSeatsVoteForTheNextMap() throws Exception
	{
		final LuxWorld hostWorld = host.control.world, clientWorld = client.control.world;
		assertSame(host.control.bottomBarView, host.control.buttonVoteNextMap.getParent());
		assertSame(client.control.bottomBarView, client.control.buttonVoteNextMap.getParent());
		play(host, -1, host.control.buttonVoteNextMap);
		waitFor(new Until()
		{
			boolean met()
			{
				// Two Human seats vote, so one vote is reported as 1 of 2 and the world is kept.
				return client.chat.lines.getText().contains("[Votes for the next map: 1 of 2]");
			}
		});
		assertSame(hostWorld, host.control.world);
		play(client, -1, client.control.buttonVoteNextMap);
		waitFor(new Until()
		{
			boolean met()
			{
				// The second vote makes both sides build new world objects and go back to
				// choosing.
				return host.control.world != hostWorld && host.control.doneCreation && client.control.world != clientWorld
						&& client.control.doneCreation && host.control.world.gamePhase == LuxWorld.CHOOSING;
			}
		});
		assertTrue(client.chat.lines.getText().contains("[Votes for the next map: 2 of 2]"));
	}

	@Test
	public void theClientPlaysItsSeatOnTheHostsBoardAndChats() throws Exception
	{
		assertTrue(JoinGame.games.get(0), JoinGame.games.get(0).startsWith(host.myName + "   Small, 1 connected"));
		assertEquals(1, client.seat);
		// The host's window does not control seat 1; only the client's window moves it.
		assertFalse(host.control.ops.guiControl[1]);
		final LuxWorld hostWorld = host.control.world, clientWorld = client.control.world;
		assertEquals(hostWorld.countries.length, clientWorld.countries.length);

		final int mine = owned(hostWorld, -1);
		play(host, mine, null);
		waitFor(new Until()
		{
			boolean met()
			{
				// The host claims an unclaimed country for seat 0; the client's copy sees owner 0
				// and the turn passing to seat 1.
				return clientWorld.countries[mine].owner == 0 && clientWorld.currentPlayer == 1;
			}
		});
		final int theirs = owned(clientWorld, -1);
		play(host, theirs, null);
		assertEquals("the host's window does not move the client's seat", -1, hostWorld.countries[theirs].owner);
		play(client, theirs, null);
		waitFor(new Until()
		{
			boolean met()
			{
				// Waits until every country's owner and armies match in both worlds, so the two
				// copies stay in step.
				for (int c = 0; c < hostWorld.countries.length; c++)
					if (hostWorld.countries[c].owner != clientWorld.countries[c].owner
							|| hostWorld.countries[c].armies != clientWorld.countries[c].armies)
						return false;
				return hostWorld.countries[theirs].owner == 1 && clientWorld.currentPlayer == hostWorld.currentPlayer;
			}
		});

		client.say("hello host");
		host.say("hello client");
		waitFor(new Until()
		{
			boolean met()
			{
				return host.chat.lines.getText().contains(": hello host") && client.chat.lines.getText().contains(": hello client");
			}
		});
	}

	/** Ends with the link to a watching client broken: that client has lost its host. */
	@Test
	public void theSeatOfALostClientIsHandedOverAndTheRankingsGoToTheTracker() throws Exception
	{
		// Joins as a watcher that can take the seat when it is freed.
		final NetBoss first = join();
		String port = System.getProperty("http.proxyPort");
		// Points HTTP at a port with nothing listening, so the ranking report cannot reach the
		// tracker.
		System.setProperty("http.proxyPort", "" + TrackerTest.freePort());
		leave(client);
		waitFor(new Until()
		{
			boolean met()
			{
				return first.seat == 1 && host.rankings.extraInfo.indexOf("Couldn't connect to the LuxTracker") >= 0;
			}
		});
		System.setProperty("http.proxyPort", port);
		assertEquals(first.myName, host.control.ops.playerNames[1]);
		leave(first);
		waitFor(new Until()
		{
			boolean met()
			{
				// When no joiner is left to take seat 1, the host hands it to the computer type
				// Cluster.
				return "Cluster".equals(host.control.ops.playerTypes[1]);
			}
		});
		guest = join();

		// Makes one move for seat 0 per call: claims an unclaimed country, places armies on its
		// own country, or ends the turn. It does nothing on other seats' turns or once the game is
		// over.
		final Runnable hostMoves = new Runnable()
		{
			public void run()
			{
				LuxWorld world = host.control.world;
				if (world.currentPlayer != 0 || world.gamePhase == LuxWorld.OVER)
					return;
				if (world.gamePhase == LuxWorld.CHOOSING)
					host.control.countryClicked(owned(world, -1), false, false, 1);
				else if (world.armiesLeft > 0)
					host.control.countryClicked(owned(world, 0), true, false, 1);
				else
					host.control.buttonEndTurn.doClick();
			}
		};
		// At most 5000 steps; the 1 ms sleep gives the network and computer-player threads time
		// between host moves.
		for (int i = 0; i < 5000 && !host.control.gameIsOver; i++) {
			SwingUtilities.invokeAndWait(hostMoves);
			Thread.sleep(1);
		}
		final String ranked = "[Ranked game on " + host.control.ops.boardName() + ":";
		waitFor(new Until()
		{
			boolean met()
			{
				return guest.chat.lines.getText().contains(ranked);
			}
		});
		assertTrue(host.rankings.extraInfo.toString(), host.rankings.extraInfo.indexOf("Couldn't connect to the LuxTracker") >= 0);

		final JDialog[] lost = new JDialog[1];
		// Closing the host's only connection cuts the guest's link, so the guest should show a
		// dialog over its board window.
		host.connections.get(0).close();
		waitFor(new Until()
		{
			boolean met()
			{
				Window[] windows = Window.getWindows();
				for (int i = 0; i < windows.length; i++)
					if (windows[i] instanceof JDialog && windows[i].isShowing() && windows[i].getOwner() == guest.control.boardWindow)
						lost[0] = (JDialog) windows[i];
				return lost[0] != null;
			}
		});
		// The dialog's JOptionPane must carry the translated connection-lost message.
		assertEquals(Translator.getString("ConnectionLostWords"), ((JOptionPane) lost[0].getContentPane().getComponent(0)).getMessage());
		lost[0].dispose();
	}
}
