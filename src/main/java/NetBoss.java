import javax.swing.JPanel;

/**
 * The host's server and the client's connection of a network game.
 */
public class NetBoss
{
	GameController control;
	boolean hostQuitOnPurpose;
	boolean internetPublic;

	public NetBoss(boolean internetPublic)
	{
		this.internetPublic = internetPublic;
	}

	public void startGame() { }

	public Object getChatView() { return new JPanel(); }

	public void prepForDrawer() { }

	public void focusChatField() { }

	public boolean hasPlayingConnections() { return false; }

	public void sendToAll(String line) { }

	public void print(String text) { System.out.println(text); }

	public boolean activeSoloWindow() { return false; }

	public void goSolo() { }

	public void passVote(boolean vote) { }

	public void setNetworkKey(String key) { }

	public void log(String text) { System.out.println(text); }
}
