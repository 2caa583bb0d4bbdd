import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The host's server and the client's connection of a network game: one line-based text protocol
 * over TCP on one port (Prefs "networkPort", default 6061). A line is "command:arguments"; a line
 * with no known command is chat text. The host watches its world through the ViewManager and
 * sends each change, the turn state, and at each new map the options and the board; a client
 * mirrors them into its own world and views, and sends its seat's moves, chat and votes.
 */
public class NetBoss implements LuxObserver
{
	GameController control;
	boolean hostQuitOnPurpose;
	boolean internetPublic;
	boolean hosting, closed, remoteMove, sawWindow, overShown;
	String networkKey, hostName = "?", myName;
	/** A client's seat, -1 while it watches. */
	int seat = -1;
	ChatView chat = new ChatView(this);
	SSFrame soloWindow;
	ServerSocket server;
	LuxTracker tracker;
	final Vector<Connection> connections = new Vector<Connection>();
	/**
	 * Fires every 300 ms on the Swing thread. tick() returns at once until a game exists.
	 */
	Timer timer = new Timer(300, new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			tick();
		}
	});
	/**
	 * Starts as "" because stateLine() is "" until hands are dealt, so tick() sends nothing before
	 * then.
	 */
	String lastState = "";
	/** For the rankings: each seat's finishing place (0 while in) and the rounds it lasted. */
	int[] place = new int[0], rounds = new int[0];
	/** This hosted game's results, and its log of what log() was told during it. */
	PingRankings rankings;
	int round, lastPlayer;
	Runnable showVoteRunnable = new Runnable()
	{
		public void run()
		{
			showVote();
		}
	};

	/** One line-based link: on the host one per client, on a client the one to the host. */
	class Connection extends Thread
	{
		Socket socket;
		BufferedReader in;
		PrintWriter out;
		String name = "?", nick = "", key = "";
		int seat = -1;

		Connection(Socket socket) throws IOException
		{
			this.socket = socket;
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			// Autoflush is on, so each println goes out at once without a separate flush.
			out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
			// A daemon thread, so an open link never keeps the program running.
			setDaemon(true);
		}

		/**
		 * Synchronized so lines sent from the Swing, reader and timer threads never interleave
		 * within one line.
		 */
		synchronized void send(String line)
		{
			out.println(line);
		}

		public void run()
		{
			try {
				String line;
				// readLine gives null when the other side closes. Either way the loop ends in
				// lost().
				while ((line = in.readLine()) != null)
					received(this, line);
			} catch (IOException e) {
			}
			lost(this);
		}

		void close()
		{
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/** Hosts: listens for clients on the network port. */
	public NetBoss(boolean internetPublic)
	{
		this.internetPublic = internetPublic;
		hosting = true;
		try {
			server = new ServerSocket(port());
			Thread accept = new Thread(new Runnable()
			{
				public void run()
				{
					// shutdown() sets closed before closing the server, so the accept that then
					// fails ends the loop.
					while (!closed)
						try {
							new Connection(server.accept()).start();
						} catch (IOException e) {
						}
				}
			}, "NetBoss accept");
			accept.setDaemon(true);
			accept.start();
			print("[Hosting on port " + port() + ": others join with File > " + Translator.getString("JoinNetworkGame") + "]");
		} catch (IOException e) {
			print("[Network players cannot join: port " + port() + " is not free (" + e.getMessage() + ")]");
		}
	}

	/** Joins the host at address ("name" or "name:port"); the host's refusal comes as the exception's message. */
	public static NetBoss join(String address) throws IOException
	{
		String name = address.trim();
		// Only a single colon marks a port, e.g. "box:7000" gives box on 7000. A name with several
		// colons, or a leading one, is kept whole on the default port.
		int port = port(), colon = name.lastIndexOf(':');
		if (colon > 0 && name.indexOf(':') == colon) {
			port = Integer.parseInt(name.substring(colon + 1).trim());
			name = name.substring(0, colon);
		}
		Socket socket = new Socket();
		// The connect waits at most 5 seconds.
		socket.connect(new InetSocketAddress(name, port), 5000);
		// The read timeout covers only the wait for the answer to hello. It is cleared below so a
		// quiet game never drops.
		socket.setSoTimeout(10000);
		return new NetBoss(socket);
	}

	private NetBoss(Socket socket) throws IOException
	{
		Connection host = new Connection(socket);
		host.send("hello:" + pack(Prefs.get("playerNames0", System.getProperty("user.name")),
				Prefs.get("rankingNick", ""), Prefs.get("rankingKey", "")));
		// The answer is read here, before the reader thread starts, so it is never handed to
		// received().
		String answer = host.in.readLine();
		if (answer == null || !answer.startsWith("welcome:")) {
			host.close();
			// A refusal is "refused:text", and everything after the first colon becomes the
			// message.
			throw new IOException(answer == null ? "The host closed the connection." : answer.substring(answer.indexOf(':') + 1));
		}
		// 8 is the length of "welcome:". The fields are seat, the name the host gave, and the
		// host's name.
		String[] f = unpack(answer.substring(8));
		seat = Integer.parseInt(f[0]);
		myName = f[1];
		hostName = f[2];
		socket.setSoTimeout(0);
		connections.add(host);
		host.start();
		timer.start();
		print("[Joined " + hostName + "'s game" + (seat < 0 ? ": every seat is taken, so you watch]" : " as " + myName + "]"));
	}

	static int port()
	{
		return Prefs.getInt("networkPort", 6061);
	}

	/** Starts the hosted game with the New Game window's choices. */
	public void startGame()
	{
		LuxOptions ops = LuxController.getInstance().currentOptions().ensureProperOrder();
		ops.allowNetworkPlayers = true;
		control = new GameController(ops, true, this);
		control.viewManager.addObserver(this);
		myName = ops.playerNames[0];
		if (internetPublic)
			tracker = new LuxTracker(this, myName, 1);
		timer.start();
	}

	// ---- the host ----

	void received(Connection c, String line)
	{
		if (line.isEmpty())
			return;
		int colon = line.indexOf(':');
		// With no colon the command is "" and arg is the whole line, e.g. "hi there". Only the
		// first colon splits, so "chat:a:b" carries "a:b".
		String command = colon < 0 ? "" : line.substring(0, colon), arg = line.substring(colon + 1);
		try {
			if (hosting)
				hostReceived(c, command, arg);
			else
				clientReceived(command, arg, line);
		} catch (Exception e) {
			log("Could not follow \"" + line + "\": " + e);
		}
	}

	void hostReceived(final Connection c, final String command, final String arg) throws Exception
	{
		// hello is the only command taken before welcome() adds the connection.
		if (command.equals("hello")) {
			welcome(c, unpack(arg));
			return;
		}
		if (!connections.contains(c))
			return;
		if (command.equals("chat")) {
			print(c.name + ": " + arg);
			sendAllBut(c, "chat:" + c.name + ": " + arg);
			return;
		}
		// Watchers may chat but not move or vote.
		if (c.seat < 0)
			return;
		final String[] f = arg.split(",");
		// The world is read and changed only on the Swing thread.
		ui(new Runnable()
		{
			public void run()
			{
				LuxWorld w = control.world;
				// A vote is taken from any seat, whether or not it is that seat's turn.
				if (command.equals("vote"))
					control.recieveVote(Boolean.parseBoolean(arg));
				// Moves count only for the sender's own seat, on its turn.
				if (w == null || w.currentPlayer != c.seat)
					return;
				// This lets move() pass the call, since the host window's guiControl is false for
				// this seat. It is set and cleared on the same Swing call.
				remoteMove = true;
				if (command.equals("click"))
					w.countryClicked(Integer.parseInt(f[0]), Boolean.parseBoolean(f[1]), Boolean.parseBoolean(f[2]),
							Integer.parseInt(f[3]));
				else if (command.equals("fortify"))
					w.userCanStartFortifyPhase();
				else if (command.equals("endTurn"))
					w.endUserTurn();
				else if (command.equals("cash")) {
					Vector<Card> hand = new Vector<Card>(java.util.Arrays.asList(w.getCurrentPlayerCards())), set = new Vector<Card>();
					// Each code takes the first matching card not yet taken, so repeated codes
					// pick different cards.
					for (int i = 0; i < f.length; i++)
						for (int j = 0; j < hand.size(); j++)
							if (hand.get(j).getCode() == Integer.parseInt(f[i]) && !set.contains(hand.get(j))) {
								set.add(hand.get(j));
								break;
							}
					w.cashUserCards(set);
				}
				remoteMove = false;
			}
		});
	}

	/** A client said hello: refuse a banned key, else give it the first open Human seat after the host's, else let it watch. */
	void welcome(Connection c, String[] hello)
	{
		c.name = hello[0];
		c.nick = hello[1];
		c.key = hello[2];
		// Clients are refused until the hands are dealt, because the welcome sends a snapshot and
		// the turn state.
		boolean starting = control == null || control.world == null || control.world.hands == null;
		if (NaughtyList.contains(c.key) || starting) {
			c.send("refused:" + (starting ? "The game is still starting: try again in a moment."
					: "This ranking key is not allowed in network games."));
			c.close();
			return;
		}
		// Connection changes are sent under this same lock, so none can slip in between the
		// snapshot and the add.
		synchronized (connections) {
			LuxOptions ops = control.ops;
			// Seat 0 is the host's. The client takes the first Human seat this window still
			// controls.
			for (int i = 1; i < ops.playerTypes.length && c.seat < 0; i++)
				if ("Human".equals(ops.playerTypes[i]) && ops.guiControl[i])
					c.seat = i;
			for (int i = 0; i < ops.playerNames.length; i++)
				if (ops.playerNames[i].equals(c.name))
					c.name += "+";
			if (c.seat >= 0) {
				// The host window stops playing the seat the client took.
				ops.guiControl[c.seat] = false;
				ops.playerNames[c.seat] = c.name;
			}
			c.send("welcome:" + pack(c.seat, c.name, myName));
			c.send(mapLine());
			c.send(snapshot());
			connections.add(c);
			sendNames();
		}
		tell(c.name + (c.seat < 0 ? " is watching" : " joined and plays seat " + (c.seat + 1)));
		if (tracker != null)
			tracker.setNumberOfPlayers(connections.size() + 1);
	}

	/** The options and board of the map being played, for a client to start it. */
	String mapLine()
	{
		LuxOptions o = control.ops;
		// Lists are packed and then packed again as one field, so their inner spaces survive. The
		// board XML travels inside this one line because encoding turns its line breaks into %0A.
		return "map:" + pack(pack((Object[]) o.playerNames), pack((Object[]) o.playerTypes), pack((Object[]) o.playerColors),
				o.initialCountries, o.initialArmies, o.useCards, o.cardSequenceCode, o.useTurnTimer, o.turnTimerLength,
				o.immediateCardCash, o.boardSize, o.boardNumber, o.boardName(), o.boardFile.xml);
	}

	/** Every country's owner and armies, then the turn state. */
	String snapshot()
	{
		StringBuilder s = new StringBuilder("snap:");
		Country[] countries = control.world.countries;
		for (int i = 0; i < countries.length; i++)
			s.append(countries[i].owner + "," + countries[i].armies + " ");
		// Three lines. sendToAll splits them on "\n", and println in send() writes them as
		// separate lines too.
		return s + "\n" + stateLine() + "\ngotoPlayer:" + control.world.currentPlayer;
	}

	/** Whose turn and phase, the armies left to place, the sets cashed and each hand of cards. */
	String stateLine()
	{
		LuxWorld w = control.world;
		// Stays "" until cards are dealt, and tick() compares against that.
		if (w == null || w.hands == null)
			return "";
		Object[] f = new Object[5 + w.hands.length];
		f[0] = w.currentPlayer;
		f[1] = w.turnPhase;
		f[2] = w.gamePhase;
		f[3] = w.armiesLeft;
		f[4] = w.setsCashed;
		for (int p = 0; p < w.hands.length; p++) {
			String hand = "";
			Card[] cards = w.getPlayerCards(p);
			for (int i = 0; i < cards.length; i++)
				hand += cards[i].getCode() + "/" + cards[i].getSymbol() + " ";
			f[5 + p] = hand;
		}
		return "state:" + pack(f);
	}

	void sendNames()
	{
		sendToAll("names:" + pack(pack((Object[]) control.ops.playerNames), pack((Object[]) control.ops.playerTypes)));
		control.luxView.repaint();
	}

	/** Prints a line of news here and in every client's chat. */
	void tell(String news)
	{
		print("[" + news + "]");
		sendToAll("chat:[" + news + "]");
	}

	void lost(final Connection c)
	{
		c.close();
		// After shutdown() the readers end because their sockets closed, and that is not reported.
		if (closed)
			return;
		if (!hosting) {
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					if (control != null && control.boardWindow != null)
						control.lostServer(hostName);
				}
			});
			return;
		}
		// false for a connection that was refused or never welcomed, which then gives no leave
		// news.
		if (!connections.remove(c))
			return;
		tell(c.name + " left the game");
		if (tracker != null)
			tracker.setNumberOfPlayers(connections.size() + 1);
		if (c.seat >= 0) {
			// Read here on the reader thread, before the Swing call runs.
			final boolean guests = guest() != null;
			ui(new Runnable()
			{
				public void run()
				{
					control.lostClient(c.name, guests);
				}
			});
		}
	}

	Connection guest()
	{
		Connection[] all = connections.toArray(new Connection[0]);
		for (int i = 0; i < all.length; i++)
			if (all[i].seat < 0)
				return all[i];
		return null;
	}

	/** The first watching client takes over the seat of one who left. */
	void giveSeatToGuest(int seat)
	{
		Connection g = guest();
		if (g == null || seat < 0)
			return;
		g.seat = seat;
		control.ops.playerNames[seat] = g.name;
		g.send("seat:" + seat);
		sendNames();
		tell(g.name + " takes over seat " + (seat + 1));
	}

	/** Everyone who holds a seat, the host included when it plays one here. */
	int voters()
	{
		int n = control.ops.controlsAnySeat() ? 1 : 0;
		Connection[] all = connections.toArray(new Connection[0]);
		for (int i = 0; i < all.length; i++)
			n += all[i].seat >= 0 ? 1 : 0;
		return n;
	}

	/**
	 * A click method of the world asks whether it may go on (null) or what to answer. On the host
	 * only this window's seats and the network's moves for their own seats go on; a client sends
	 * its seat's move to the host.
	 */
	Boolean move(LuxWorld w, Object... move)
	{
		// null lets the world go on, FALSE stops it. Only this window's seats, or a network move
		// in progress, go on.
		if (hosting)
			return remoteMove || control.ops.guiControl[w.currentPlayer] ? null : Boolean.FALSE;
		// A client sends moves only for its own seat, on its turn, up to the PLAY phase.
		if (seat < 0 || seat != w.currentPlayer || w.gamePhase > LuxWorld.PLAY)
			return false;
		String line = move[0] + ":";
		if (move[0].equals("cash")) {
			Card[] set = (Card[]) ((Vector) move[1]).toArray(new Card[0]);
			if (set.length != 3 || !Card.isSet(set[0], set[1], set[2]))
				return false;
			line += set[0].getCode() + "," + set[1].getCode() + "," + set[2].getCode();
			// The cashed cards leave the local hand at once. The host's next state line replaces
			// the hand.
			w.hands[seat].removeAll(java.util.Arrays.asList(set));
		} else
			for (int i = 1; i < move.length; i++)
				line += (i > 1 ? "," : "") + move[i];
		sendToAll(line);
		// Every sent move answers true, except fortify, which is true only in turn phase 1 with no
		// armies left.
		return !move[0].equals("fortify") || (w.turnPhase == 1 && w.armiesLeft == 0);
	}

	// ---- what the host's view manager passes on ----

	public void reset()
	{
		int n = control.ops.playerNames.length;
		place = new int[n];
		rounds = new int[n];
		rankings = new PingRankings(new String[n], new String[n], control.ops.boardName());
		round = 0;
		// Equal to the player count, so the first gotoPlayer of play starts round 1.
		lastPlayer = n;
		overShown = false;
		synchronized (connections) {
			sendToAll(mapLine());
			sendToAll(snapshot());
		}
	}

	public void resetPlayer()
	{
		sendToAll("resetPlayer:");
	}

	public void gotoPlayer(int player)
	{
		// A round ends when the turn comes back to a lower or equal seat, e.g. seats 0,1,2,3 then
		// 0 counts a new round.
		if (control.world.gamePhase == LuxWorld.PLAY && player <= lastPlayer)
			round++;
		lastPlayer = player;
		synchronized (connections) {
			// The state line goes first so clients know the new turn state when gotoPlayer
			// arrives.
			sendToAll(lastState = stateLine());
			sendToAll("gotoPlayer:" + player);
		}
	}

	public void selectCountry(int country)
	{
		sendToAll("select:" + country);
	}

	public void setCountryOwner(int country, int owner)
	{
		sendToAll("owner:" + country + "," + owner);
		for (int p = 0; p < place.length; p++)
			if (place[p] == 0 && control.world.gamePhase == LuxWorld.PLAY && control.world.owned(p) == 0) {
				int in = 0;
				for (int q = 0; q < place.length; q++)
					in += place[q] == 0 ? 1 : 0;
				place[p] = in;
				rounds[p] = round;
			}
	}

	public void setCountryArmies(int country, int armies)
	{
		sendToAll("armies:" + country + "," + armies);
	}

	public void explode(int country)
	{
		sendToAll("explode:" + country);
	}

	/** Tells the clients, and sends the result to the tracker when it hosts this game. */
	public void gameOver(String text)
	{
		synchronized (connections) {
			sendToAll(lastState = stateLine());
			sendToAll("gameOver:" + text);
		}
		int n = place.length;
		String[] nick = rankings.nick, key = rankings.userKey;
		for (int p = 0; p < n; p++) {
			if (place[p] == 0) {
				// Players still in at the end share first place.
				place[p] = 1;
				rounds[p] = round;
			}
			nick[p] = control.ops.playerNames[p];
			key[p] = "";
			// The host's own seats rank under the host's ranking nick and key. A seated client's
			// nick or name and key override them below.
			if (control.ops.guiControl[p]) {
				nick[p] = Prefs.get("rankingNick", "").isEmpty() ? nick[p] : Prefs.get("rankingNick", "");
				key[p] = Prefs.get("rankingKey", "");
			}
			Connection[] all = connections.toArray(new Connection[0]);
			for (int i = 0; i < all.length; i++)
				if (all[i].seat == p) {
					nick[p] = all[i].nick.isEmpty() ? all[i].name : all[i].nick;
					key[p] = all[i].key;
				}
		}
		if (networkKey != null)
			rankings.addRankings(place.clone(), rounds.clone(), networkKey, this);
	}

	/** Sends the turn state when it changed, gives the vote box after a game, and ends with the game window. */
	void tick()
	{
		if (control == null || closed)
			return;
		if (control.boardWindow != null)
			sawWindow = true;
		else if (sawWindow || control.doneCreation) {
			shutdown();
			return;
		}
		if (hosting) {
			synchronized (connections) {
				String state = stateLine();
				// Catches turn state changes that came without a view manager call.
				if (!state.equals(lastState))
					sendToAll(lastState = state);
			}
			// overShown keeps the vote box to once per game, and reset() clears it.
			if (control.gameIsOver && !overShown) {
				overShown = true;
				if (control.ops.controlsAnySeat() && voters() > 1)
					showVote();
			}
		}
	}

	void showVote()
	{
		control.giveStartingNetworkButtons();
		control.bottomBarView.revalidate();
		control.bottomBarView.repaint();
	}

	/** The game window is gone: stop hosting or leave the host. */
	void shutdown()
	{
		closed = true;
		timer.stop();
		if (hosting) {
			// The tracker stops on its own thread so this caller does not wait for it.
			new Thread(new Runnable()
			{
				public void run()
				{
					LuxTracker.stop();
				}
			}, "LuxTracker stop").start();
			try {
				if (server != null)
					server.close();
			} catch (IOException e) {
			}
		}
		// Closing the sockets ends each reader, and lost() then returns early because closed is
		// set.
		Connection[] all = connections.toArray(new Connection[0]);
		for (int i = 0; i < all.length; i++)
			all[i].close();
		if (soloWindow != null)
			soloWindow.dispose();
	}

	// ---- the client ----

	void clientReceived(String command, String arg, String line) throws Exception
	{
		String[] f = arg.split(",");
		LuxWorld w = control == null ? null : control.world;
		// Once this window's game is gone every line is dropped. Before a world exists only map is
		// taken.
		if (control != null && (control.boardWindow == null || w == null && !command.equals("map")))
			return; // this window's game is gone
		ViewManager v = control == null ? null : control.viewManager;
		if ("map".equals(command))
			startMap(unpack(arg));
		else if ("snap".equals(command)) {
			// trim drops the trailing space snapshot() leaves.
			String[] owners = arg.trim().split(" ");
			// Bounded by both the line and this board, so a count mismatch ignores the extra.
			for (int c = 0; c < owners.length && c < w.countries.length; c++) {
				String[] oa = owners[c].split(",");
				w.countries[c].owner = Integer.parseInt(oa[0]);
				w.countries[c].armies = Integer.parseInt(oa[1]);
				v.setCountryOwner(c, w.countries[c].owner);
				v.setCountryArmies(c, w.countries[c].armies);
			}
		} else if ("state".equals(command))
			setState(w, unpack(arg));
		else if ("gotoPlayer".equals(command))
			turnStarts(w, Integer.parseInt(arg));
		else if ("resetPlayer".equals(command))
			v.resetPlayer();
		else if ("select".equals(command))
			v.selectCountry(Integer.parseInt(arg));
		else if ("owner".equals(command)) {
			w.countries[Integer.parseInt(f[0])].owner = Integer.parseInt(f[1]);
			v.setCountryOwner(Integer.parseInt(f[0]), Integer.parseInt(f[1]));
		} else if ("armies".equals(command)) {
			w.countries[Integer.parseInt(f[0])].armies = Integer.parseInt(f[1]);
			v.setCountryArmies(Integer.parseInt(f[0]), Integer.parseInt(f[1]));
		} else if ("explode".equals(command))
			v.explode(Integer.parseInt(arg));
		else if ("gameOver".equals(command)) {
			v.gameOver(arg);
			control.gameOver();
			if (seat >= 0)
				ui(showVoteRunnable);
		} else if ("names".equals(command)) {
			String[] names = unpack(unpack(arg)[0]), types = unpack(unpack(arg)[1]);
			for (int p = 0; p < names.length; p++) {
				control.ops.playerNames[p] = names[p];
				control.ops.playerTypes[p] = types[p];
				if (w.agents != null)
					w.agents[p] = Agent.create(types[p]);
			}
			control.luxView.repaint();
			control.bottomBarView.repaint();
		} else if ("seat".equals(command)) {
			seat = Integer.parseInt(arg);
			control.ops.guiControl[seat] = true;
			if (control.gameIsOver)
				ui(showVoteRunnable);
			else
				ui(new Runnable()
				{
					public void run()
					{
						control.createUserButtons();
					}
				});
		} else if ("chat".equals(command))
			print(arg);
		else if ("hostQuitOnPurpose".equals(command))
			hostQuitOnPurpose = true;
		else
			print(line);
	}

	/** Starts (or restarts, for the next map) this window's game on the host's options and board. */
	void startMap(String[] f) throws Exception
	{
		LuxOptions o = new LuxOptions();
		o.playerNames = unpack(f[0]);
		o.playerTypes = unpack(f[1]);
		o.playerColors = unpack(f[2]);
		o.initialCountries = f[3];
		o.initialArmies = f[4];
		o.useCards = Boolean.parseBoolean(f[5]);
		o.cardSequenceCode = Integer.parseInt(f[6]);
		o.useTurnTimer = Boolean.parseBoolean(f[7]);
		o.turnTimerLength = Integer.parseInt(f[8]);
		o.immediateCardCash = Boolean.parseBoolean(f[9]);
		o.boardSize = f[10];
		o.boardNumber = Integer.parseInt(f[11]);
		// Slashes, backslashes and colons become "_", e.g. "a/b" gives "a_b.luxb", so the file
		// stays inside the temp folder.
		File folder = Files.createTempDirectory("lux").toFile(), file = new File(folder, f[12].replaceAll("[/\\\\:]", "_") + ".luxb");
		Files.write(file.toPath(), f[13].getBytes(StandardCharsets.UTF_8));
		// Files marked for deletion on exit go in reverse order, so the file goes before its
		// folder.
		folder.deleteOnExit();
		file.deleteOnExit();
		o.customBoard = o.allowNetworkPlayers = true;
		o.customBoardPath = file.getPath();
		o.guiControl = new boolean[o.playerNames.length];
		if (seat >= 0)
			o.guiControl[seat] = true;
		if (control == null)
			control = new GameController(o, false, this);
		else {
			control.ops = o;
			control.doneCreation = false;
			control.luxView.clearView();
			control.startGame();
		}
		// Waits up to 600 × 50 ms = 30 s for creation. This is the reader thread, so later lines
		// wait as well.
		for (int i = 0; i < 600 && !control.doneCreation; i++)
			Thread.sleep(50);
		control.viewManager.reset();
	}

	/** The host's turn state, into this window's world. */
	void setState(final LuxWorld w, String[] f)
	{
		// Kept so the card button and a forced cash react only when this seat's hand changed.
		int handSize = w.hands != null && seat >= 0 ? w.hands[seat].size() : 0;
		w.currentPlayer = Integer.parseInt(f[0]);
		w.turnPhase = Integer.parseInt(f[1]);
		w.gamePhase = Integer.parseInt(f[2]);
		w.armiesLeft = Integer.parseInt(f[3]);
		w.setsCashed = Integer.parseInt(f[4]);
		for (int p = 0; w.hands != null && p < w.hands.length && 5 + p < f.length; p++) {
			Vector<Card> cards = new Vector<Card>();
			// Each card is "code/symbol". The empty pieces of an empty hand are skipped below.
			String[] codes = f[5 + p].trim().split(" ");
			for (int i = 0; i < codes.length; i++)
				if (!codes[i].isEmpty())
					cards.add(new Card(Integer.parseInt(codes[i].split("/")[0]), Integer.parseInt(codes[i].split("/")[1])));
			w.hands[p] = cards;
		}
		control.bottomBarView.repaint();
		if (seat >= 0 && w.hands != null && w.hands[seat].size() != handSize) {
			final Card[] cards = w.getPlayerCards(seat);
			ui(new Runnable()
			{
				public void run()
				{
					control.updateCardButton(cards.length, Card.containsASet(cards));
					if (w.currentPlayer == seat && w.mustCash() && !control.luxView.cardsMode())
						control.clickCards(NetBoss.this);
				}
			});
		}
	}

	/** What the host's world does for a window at the start of each step, for this window's seat. */
	void turnStarts(final LuxWorld w, final int p)
	{
		control.viewManager.gotoPlayer(p);
		final boolean mine = p == seat && w.gamePhase == LuxWorld.PLAY, play = w.gamePhase == LuxWorld.PLAY;
		// A watcher reads seat 0's cards, but they are used only when the turn is this seat's.
		final Card[] cards = w.getPlayerCards(Math.max(seat, 0));
		final int when = LuxOptionsStatic.whenShowCards;
		ui(new Runnable()
		{
			public void run()
			{
				if (mine) {
					control.giveUserButtons();
					control.updateCardButton(cards.length, Card.containsASet(cards));
					// Cards open with more than 4 in hand, or with any card when whenShowCards is
					// above 1, or when it is 1 and they make a set.
					if ((cards.length > 4 || cards.length > 0 && (when > 1 || when == 1 && Card.containsASet(cards)))
							&& !control.luxView.cardsMode())
						control.clickCards(NetBoss.this);
				} else
					control.killUserButtons(play && seat >= 0);
				if (w.agents != null && w.agents[p] != null && control.nextMapButtonVisible && !control.gameIsOver) {
					control.createUserButtons();
					LuxController.getInstance().upSharewareCount();
				}
			}
		});
		if (mine && LuxOptionsStatic.useSound)
			control.yourTurnSound.play();
	}

	/** Runs r on the Swing thread while this window's game is still there. */
	void ui(final Runnable r)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// Checked when run, since the game may have gone since the call was queued.
				if (control.world != null && control.boardWindow != null)
					r.run();
			}
		});
	}

	// ---- what GameController and the tracker use ----

	public Object getChatView()
	{
		return chat;
	}

	/** Takes the chat out of its own window, to go back below the board. */
	public void prepForDrawer()
	{
		if (soloWindow != null) {
			// A component has one parent, so the chat is taken out of this window before it goes
			// back below the board.
			soloWindow.setContentPane(new JPanel());
			soloWindow.hide();
		}
	}

	public void goSolo()
	{
		if (soloWindow == null) {
			soloWindow = new SSFrame("Chat");
			soloWindow.setLocationID("ChatWindow");
		}
		soloWindow.setContentPane(chat);
		soloWindow.setSize(500, 250);
		soloWindow.show();
	}

	public boolean activeSoloWindow()
	{
		return soloWindow != null && soloWindow.isVisible();
	}

	public void focusChatField()
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				chat.field.requestFocusInWindow();
			}
		});
	}

	public boolean hasPlayingConnections()
	{
		Connection[] all = connections.toArray(new Connection[0]);
		for (int i = 0; i < all.length; i++)
			if (all[i].seat >= 0)
				return true;
		return false;
	}

	/** Sends each line of text to every client (from a client: to the host). */
	public void sendToAll(String text)
	{
		synchronized (connections) {
			// From a client, connections holds only the host.
			String[] lines = text.split("\n");
			for (int i = 0; i < lines.length; i++)
				for (int j = 0; j < connections.size(); j++)
					connections.get(j).send(lines[i]);
		}
	}

	void sendAllBut(Connection but, String line)
	{
		synchronized (connections) {
			for (int i = 0; i < connections.size(); i++)
				if (connections.get(i) != but)
					connections.get(i).send(line);
		}
	}

	/** A line typed in the chat field. */
	void say(String text)
	{
		print(myName + ": " + text);
		// A client sends bare text and the host puts the client's name in front.
		sendToAll(hosting ? "chat:" + myName + ": " + text : "chat:" + text);
	}

	public void print(String text)
	{
		chat.print(text);
	}

	public void passVote(boolean vote)
	{
		sendToAll("vote:" + vote);
	}

	public void setNetworkKey(String key)
	{
		networkKey = key;
	}

	public void log(String text)
	{
		// While a hosted game exists, its log gets the text.
		if (rankings != null)
			rankings.log(text);
		else
			System.out.println("NetBoss -> " + text);
	}

	/** Fields, each URL-encoded, joined by spaces; unpack reads them back. */
	static String pack(Object... fields)
	{
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < fields.length; i++)
			s.append(i > 0 ? " " : "").append(URLEncoder.encode(String.valueOf(fields[i]), StandardCharsets.UTF_8));
		return s.toString();
	}

	static String[] unpack(String text)
	{
		// The -1 keeps empty fields, e.g. "x " gives "x" and "". A single empty field packs to ""
		// and comes back as no fields.
		String[] f = text.isEmpty() ? new String[0] : text.split(" ", -1);
		for (int i = 0; i < f.length; i++)
			f[i] = URLDecoder.decode(f[i], StandardCharsets.UTF_8);
		return f;
	}
}
