import static org.junit.Assert.*;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A network game on loopback in one process: a host started from the New Game window's choices
 * (seats: the host, one open Human seat, a computer player) and a client that joins it by address.
 */
public class NetBossTest
{
	static NetBoss host, client;

	@BeforeClass
	public static void hostAndJoin() throws Exception
	{
		try (ServerSocket free = new ServerSocket(0)) {
			Prefs.putInt("networkPort", free.getLocalPort());
		}
		Prefs.put("rankingKey", "");
		LuxWorld.agentDelay = 0;
		SwingUtilities.invokeAndWait(() -> {
			LuxController.main(new String[0]);
			LuxController lux = LuxController.getInstance();
			String[] types = { "Human", "Human", "Angry", "<no player>", "<no player>", "<no player>" };
			for (int i = 0; i < 6; i++)
				lux.playerTypes[i].setSelectedItem(types[i]);
			lux.mapSelector.setSelectedItem("Small");
			lux.initialCountries.setSelectedItem(Translator.getString("selected"));
			host = new NetBoss(false);
			host.startGame();
		});
		waitFor(() -> host.control.doneCreation && host.control.world.gamePhase == LuxWorld.CHOOSING);
		client = NetBoss.join("127.0.0.1");
		waitFor(() -> client.control != null && client.control.doneCreation);
	}

	@AfterClass
	public static void end() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			client.control.kill(null);
			host.control.kill(null);
		});
		Prefs.node.remove("networkPort");
	}

	static void waitFor(BooleanSupplier condition) throws Exception
	{
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}

	static int free(LuxWorld world)
	{
		for (int c = 0; c < world.countries.length; c++)
			if (world.countries[c].owner == -1)
				return c;
		return -1;
	}

	@Test
	public void theClientPlaysItsSeatOnTheHostsBoardAndChats() throws Exception
	{
		assertEquals(1, client.seat);
		assertFalse(host.control.ops.guiControl[1]);
		LuxWorld hostWorld = host.control.world, clientWorld = client.control.world;
		assertEquals(hostWorld.countries.length, clientWorld.countries.length);

		int mine = free(hostWorld);
		SwingUtilities.invokeAndWait(() -> host.control.countryClicked(mine, false, false, 1));
		waitFor(() -> clientWorld.countries[mine].owner == 0 && clientWorld.currentPlayer == 1);
		int theirs = free(clientWorld);
		SwingUtilities.invokeAndWait(() -> host.control.countryClicked(theirs, false, false, 1));
		assertEquals("the host's window does not move the client's seat", -1, hostWorld.countries[theirs].owner);
		SwingUtilities.invokeAndWait(() -> client.control.countryClicked(theirs, false, false, 1));
		waitFor(() -> hostWorld.countries[theirs].owner == 1);
		waitFor(() -> {
			for (int c = 0; c < hostWorld.countries.length; c++)
				if (hostWorld.countries[c].owner != clientWorld.countries[c].owner
						|| hostWorld.countries[c].armies != clientWorld.countries[c].armies)
					return false;
			return clientWorld.currentPlayer == hostWorld.currentPlayer;
		});

		client.say("hello host");
		host.say("hello client");
		waitFor(() -> host.chat.lines.getText().contains(": hello host")
				&& client.chat.lines.getText().contains(": hello client"));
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
		NetBoss guest = NetBoss.join("127.0.0.1");
		waitFor(() -> guest.control != null && guest.control.doneCreation);
		assertEquals(-1, guest.seat);
		assertEquals(host.control.world.countries.length, guest.control.world.countries.length);
		SwingUtilities.invokeAndWait(() -> guest.control.kill(null));
	}
}
