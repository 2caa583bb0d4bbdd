import java.util.Arrays;
import java.util.Collections;
import java.util.Random;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * The state and rules of one game, played on its own thread (run()): the countries are chosen,
 * the starting armies placed, then each player in turn places, attacks and fortifies until one
 * owns the world. A "Human" seat moves through the public click methods (countryClicked,
 * cashUserCards, userCanStartFortifyPhase, endUserTurn), from this window or from the network; a
 * computer seat through its Agent, which calls the same rule methods. Every change goes out
 * through the view manager.
 */
public class LuxWorld implements Runnable
{
	/**
	 * humanTurn() tests CHOOSING..PLAY as a range, so these values must stay in this order.
	 * gamePhase is 0 before choosing starts.
	 */
	static final int CHOOSING = 1, PLACING = 2, PLAY = 3, OVER = 4;
	/** Milliseconds a computer player waits before each move; -1 picks it by the seats. */
	static int agentDelay = -1;

	GameController control;
	LuxOptions ops;
	ViewManager views;
	public Country[] countries = new Country[0];
	Board board;

	public int currentPlayer = 0;
	/** In play: 0 placing, 1 attacking, 2 fortifying. */
	public int turnPhase = 0;
	public int gamePhase = 0;
	/** The armies the current player has left to place. */
	public int armiesLeft;
	/** Each seat's computer player, null for a human seat. */
	Agent[] agents;
	Vector<Card>[] hands;
	Vector<Card> deck = new Vector<Card>();
	int setsCashed;
	boolean conquered, turnDone, killed;
	int selected = -1;
	/** The armies that arrived in each country by fortifying this turn. */
	int[] moved = new int[0];
	Random rand = new Random();
	Thread thread;
	int delay;

	public LuxWorld(GameController control)
	{
		this.control = control;
		this.ops = control.ops;
		this.views = control.viewManager;
		control.stats = new PlayerStats(this);
	}

	/** The board is loaded: make the seats' players, hands and the deck. */
	public void finishCreation()
	{
		int n = ops.playerNames.length;
		agents = new Agent[n];
		Vector<Card>[] empty = new Vector[n];
		for (int i = 0; i < n; i++) {
			agents[i] = Agent.create(ops.playerTypes[i]);
			empty[i] = new Vector<Card>();
		}
		hands = empty;
		for (int i = 0; i < countries.length; i++)
			deck.add(new Card(i, i % 3));
		deck.add(new Card(-1, -1));
		deck.add(new Card(-1, -1));
		Collections.shuffle(deck, rand);
		moved = new int[countries.length];
		control.luxView.loadTheme(null);
	}

	public void run()
	{
		thread = Thread.currentThread();
		if (!control.masterControl)
			return; // a network client mirrors the host's game
		// Games with a human seat move more slowly so the moves can be followed.
		if (agentDelay >= 0)
			delay = agentDelay;
		else if (Arrays.asList(agents).contains(null))
			delay = 150;
		else
			delay = 30;
		try {
			views.reset();
			updateCardButton(0, false);
			chooseCountries();
			placeStartingArmies();
			gamePhase = PLAY;
			// Starting from the last seat makes the first turn go to seat 0, or the next seat that
			// owns a country.
			int p = agents.length - 1;
			while (owners() > 1) {
				p = nextAlive(p);
				playTurn(p);
			}
			finish();
		} catch (Stopped s) {
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	void stop()
	{
		synchronized (this) {
			killed = true;
			notifyAll();
		}
	}

	private void chooseCountries()
	{
		gamePhase = CHOOSING;
		int n = agents.length;
		// The option holds translated text, so it is compared with the translation.
		if (!Translator.getString("selected").equals(ops.initialCountries)) {
			Vector<Integer> order = new Vector<Integer>();
			for (int i = 0; i < countries.length; i++)
				order.add(i);
			Collections.shuffle(order, rand);
			// Seats get countries in turn: 42 countries among 4 seats gives 11, 11, 10, 10.
			for (int i = 0; i < order.size(); i++)
				claim(order.get(i), i % n);
			return;
		}
		for (int p = 0; ownedBy(-1).size() > 0; p = (p + 1) % n) {
			startStep(p, 0);
			// A human seat has already picked inside startStep. A bad computer choice falls back
			// to a random free country.
			if (!turnDone && !pickCountry(agents[p].chooseCountry(this, p))) {
				Vector<Integer> free = ownedBy(-1);
				pickCountry(free.get(rand.nextInt(free.size())));
			}
		}
	}

	/** Each player's armies, 50 less 5 a player, beyond one on each country. */
	private void placeStartingArmies()
	{
		gamePhase = PLACING;
		int n = agents.length, total = 0;
		int[] left = new int[n];
		for (int p = 0; p < n; p++)
			total += left[p] = owned(p) == 0 ? 0 : Math.max(0, 50 - 5 * n - owned(p));
		if (Translator.getString("placed").equals(ops.initialArmies)) {
			for (int p = 0; total > 0; p = (p + 1) % n) {
				// Armies go out in chunks of at most 5 per seat in turn. Seats already done are
				// skipped until the total reaches 0.
				int chunk = Math.min(left[p], 5);
				if (chunk == 0)
					continue;
				startStep(p, chunk);
				if (!turnDone) {
					// A human seat has already placed its chunk inside startStep. A computer seat
					// places it here, and any leftover goes out at random.
					agents[p].placeArmies(this, p, armiesLeft);
					placeRest();
				}
				left[p] -= chunk;
				total -= chunk;
			}
			return;
		}
		boolean even = Translator.getString("even").equals(ops.initialArmies);
		for (int p = 0; p < n; p++) {
			Vector<Integer> own = ownedBy(p);
			Collections.shuffle(own, rand);
			for (int k = 0; k < left[p]; k++)
				countries[own.get(even ? k % own.size() : rand.nextInt(own.size()))].armies++;
		}
		for (int c = 0; c < countries.length; c++)
			views.setCountryArmies(c, countries[c].armies);
	}

	private void playTurn(int p)
	{
		startStep(p, income(p));
		if (!turnDone && gamePhase == PLAY && agents[p] != null) {
			Agent agent = agents[p];
			agentPlace(agent, p);
			// After an eliminated player's cards force a cash, the agent places the new armies and
			// attacks again.
			while (gamePhase == PLAY) {
				turnPhase = 1;
				agent.attackPhase(this, p);
				if (!mustCash())
					break;
				agentPlace(agent, p);
			}
			if (gamePhase == PLAY) {
				turnPhase = 2;
				agent.fortifyPhase(this, p);
			}
		}
		synchronized (this) {
			// One card a turn, only after a conquest and only while the deck has cards.
			if (conquered && ops.useCards && !deck.isEmpty())
				hands[p].add(deck.remove(0));
			selected = -1;
		}
		views.selectCountry(-1);
		if (ops.guiControl[p]) {
			Card[] cards = getPlayerCards(p);
			updateCardButton(cards.length, Card.containsASet(cards));
		}
	}

	private void agentPlace(Agent agent, int p)
	{
		agent.cashCards(this, p);
		cashForced();
		if (armiesLeft > 0)
			agent.placeArmies(this, p, armiesLeft);
		placeRest();
	}

	/** Cashes the current player's best sets while it holds too many cards. */
	private void cashForced()
	{
		// The loop stops once cashing is no longer forced or a cash fails, such as when no set is
		// found.
		boolean cashed = true;
		while (cashed)
			cashed = mustCash() && cashCards(Card.getBestSet(getCurrentPlayerCards(), currentPlayer, countries));
	}

	/** Places what is left at random on the current player's countries. */
	private void placeRest()
	{
		Vector<Integer> own = ownedBy(currentPlayer);
		boolean placed = true;
		// One call places everything left on one random own country. The loop ends when
		// placeArmies refuses, for example while a cash is forced.
		while (placed)
			placed = armiesLeft > 0 && own.size() > 0 && placeArmies(own.get(rand.nextInt(own.size())), armiesLeft);
	}

	/** Gives seat p the move with armies to place, tells the views and waits while a human moves. */
	private void startStep(final int p, int armies)
	{
		synchronized (this) {
			currentPlayer = p;
			armiesLeft = armies;
			turnPhase = 0;
			turnDone = conquered = false;
			selected = -1;
			moved = new int[countries.length];
		}
		views.gotoPlayer(p);
		final boolean local = ops.guiControl[p], play = gamePhase == PLAY;
		final boolean cardButton = play && ops.controlsAnySeat();
		control.forceTurnEnd = false;
		ui(new Runnable()
		{
			public void run()
			{
				if (local && play)
					control.giveUserButtons();
				else
					control.killUserButtons(cardButton);
				if (agents[p] != null && control.nextMapButtonVisible && !control.gameIsOver) {
					control.createUserButtons();
					LuxController.getInstance().upSharewareCount();
				}
			}
		});
		if (local && play) {
			if (LuxOptionsStatic.useSound)
				control.yourTurnSound.play();
			Card[] cards = getPlayerCards(p);
			int when = LuxOptionsStatic.whenShowCards;
			boolean hasSet = Card.containsASet(cards);
			updateCardButton(cards.length, hasSet);
			// Five or more cards always open the cards. Otherwise whenShowCards 2 or 3 opens any
			// hand, and 1 opens only a hand with a set.
			if (cards.length > 4 || (cards.length > 0 && (when == 3 || when == 2 || (when == 1 && hasSet)))) {
				if (control.luxView.cardsMode())
					control.clickCards(this);
				if (!control.luxView.cardsMode() && !killed)
					control.clickCards(this);
			}
		}
		synchronized (this) {
			// Only a human seat is waited for. The 500 ms wait lets check() notice a stop between
			// notifies.
			while (!turnDone && gamePhase != OVER && agents[currentPlayer] == null) {
				check();
				try {
					wait(500);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	private void finish()
	{
		// Play ends with one owner of every country, so country 0 names the winner. An empty board
		// gives -1 and no game over.
		int winner = countries.length > 0 ? countries[0].owner : -1;
		synchronized (this) {
			gamePhase = OVER;
			selected = -1;
		}
		views.selectCountry(-1);
		if (winner < 0)
			return;
		views.gameOver(ops.playerNames[winner]);
		control.gameOver();
		if (control.masterControl)
			RankingController.recordGame(ops.playerNames, winner);
	}

	private void ui(final Runnable r)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				if (!killed)
					r.run();
			}
		});
	}

	private void updateCardButton(final int cards, final boolean hasSet)
	{
		ui(new Runnable()
		{
			public void run()
			{
				control.updateCardButton(cards, hasSet);
			}
		});
	}

	private void repaintBar()
	{
		if (control.bottomBarView != null)
			control.bottomBarView.repaint();
	}

	/** Computer players take a moment before each move, so people can follow it. */
	private void pace()
	{
		check();
		// Only the game thread sleeps, and only for a computer seat, so clicks on other threads
		// are not slowed. check() on both sides lets stop() end the game quickly.
		if (Thread.currentThread() == thread && agents[currentPlayer] != null && delay > 0)
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
			}
		check();
	}

	private void check()
	{
		// Stopped is thrown only on the game thread. run() catches it and ends quietly.
		if (killed && Thread.currentThread() == thread)
			throw new Stopped();
	}

	static class Stopped extends RuntimeException
	{
	}

	// ---- the rules: every move of a click or of a computer player goes through these ----

	private void claim(int c, int p)
	{
		countries[c].owner = p;
		countries[c].armies = 1;
		views.setCountryOwner(c, p);
		views.setCountryArmies(c, 1);
	}

	/** While choosing, takes a free country for the current player. */
	public boolean pickCountry(int c)
	{
		pace();
		synchronized (this) {
			if (gamePhase != CHOOSING || turnDone || c < 0 || c >= countries.length || countries[c].owner != -1)
				return false;
			claim(c, currentPlayer);
			turnDone = true;
			notifyAll();
			return true;
		}
	}

	/** Places up to n of the armies left on one of the current player's countries. */
	public boolean placeArmies(int c, int n)
	{
		pace();
		synchronized (this) {
			if (!(gamePhase == PLACING || (gamePhase == PLAY && turnPhase == 0)) || armiesLeft < 1 || !owns(c) || mustCash())
				return false;
			// n is clamped to 1..armiesLeft: 0 places 1, and 7 with 3 left places 3.
			n = Math.max(1, Math.min(n, armiesLeft));
			countries[c].armies += n;
			armiesLeft -= n;
			views.setCountryArmies(c, countries[c].armies);
			// In play, placing the last army moves on to attacking. While placing starting armies,
			// it ends the step.
			if (armiesLeft == 0 && gamePhase == PLAY)
				turnPhase = 1;
			else if (armiesLeft == 0) {
				turnDone = true;
				notifyAll();
			}
			return true;
		}
	}

	/**
	 * Attacks a neighbouring enemy country from one of the current player's with 2 or more
	 * armies: one round of dice, or rounds until it is decided. A taken country gets every
	 * attacking army but one; a player losing its last country gives up its cards.
	 * Returns -1 when the attack is not allowed, 1 when the country was taken, else 0.
	 */
	public int attack(int from, int to, boolean tillDeath)
	{
		pace();
		synchronized (this) {
			if (gamePhase != PLAY || turnPhase > 1 || armiesLeft > 0 || mustCash() || !owns(from) || to < 0
					|| to >= countries.length || countries[to].owner == currentPlayer || !countries[from].canGoto(to)
					|| countries[from].armies < 2)
				return -1;
			turnPhase = 1;
			Country a = countries[from], d = countries[to];
			do {
				// The attacker rolls at most 3 dice and always leaves one army home: 3 armies roll
				// 2. The defender rolls at most 2.
				int[] lost = losses(roll(Math.min(3, a.armies - 1)), roll(Math.min(2, d.armies)));
				a.armies -= lost[0];
				d.armies -= lost[1];
				views.setCountryArmies(from, a.armies);
				views.setCountryArmies(to, d.armies);
				if (lost[0] > 0)
					views.explode(from);
				if (lost[1] > 0)
					views.explode(to);
			} while (tillDeath && d.armies > 0 && a.armies > 1);
			if (d.armies > 0)
				return 0;
			int loser = d.owner;
			d.owner = currentPlayer;
			// All attacking armies but one move in: 5 leaves 4 in the taken country and 1 behind.
			d.armies = a.armies - 1;
			a.armies = 1;
			views.setCountryOwner(to, currentPlayer);
			views.setCountryArmies(to, d.armies);
			views.setCountryArmies(from, 1);
			conquered = true;
			if (owned(loser) == 0) {
				hands[currentPlayer].addAll(hands[loser]);
				hands[loser].clear();
				if (ops.guiControl[currentPlayer]) {
					final Card[] cards = getPlayerCards(currentPlayer);
					ui(new Runnable()
					{
						public void run()
						{
							control.updateCardButton(cards.length, Card.containsASet(cards));
							// This runs later on the event thread, so cashing is checked again at
							// that moment.
							if (mustCash() && !control.luxView.cardsMode())
								control.clickCards(LuxWorld.this);
						}
					});
				}
			}
			if (owners() == 1) {
				gamePhase = OVER;
				notifyAll();
			}
			return 1;
		}
	}

	private int[] roll(int dice)
	{
		int[] roll = new int[dice];
		for (int i = 0; i < dice; i++)
			roll[i] = rand.nextInt(6) + 1;
		return roll;
	}

	/** One round's losses {attacker, defender}: the highest dice compared in pairs, ties to the defender. */
	static int[] losses(int[] attack, int[] defend)
	{
		// Copies are sorted so the caller's arrays are untouched. With {6,3,2} against {6,1}, 6-6
		// goes to the defender and 3-1 to the attacker, giving {1,1}.
		int[] a = attack.clone(), d = defend.clone(), lost = new int[2];
		Arrays.sort(a);
		Arrays.sort(d);
		for (int i = 1; i <= Math.min(a.length, d.length); i++)
			lost[a[a.length - i] > d[d.length - i] ? 1 : 0]++;
		return lost;
	}

	/** While fortifying, moves up to n armies to a neighbouring own country; an army moves once a turn. */
	public boolean fortify(int from, int to, int n)
	{
		pace();
		synchronized (this) {
			if (gamePhase != PLAY || turnPhase != 2 || !owns(from) || !owns(to) || !countries[from].canGoto(to))
				return false;
			int k = Math.min(Math.max(n, 1), movable(from));
			if (k < 1)
				return false;
			countries[from].armies -= k;
			countries[to].armies += k;
			moved[to] += k;
			views.setCountryArmies(from, countries[from].armies);
			views.setCountryArmies(to, countries[to].armies);
			return true;
		}
	}

	/** The armies of a country that may still move this turn. */
	int movable(int c)
	{
		// At least one army stays, and armies that arrived this turn cannot leave. 5 armies with 3
		// arrived gives 2; with none arrived it gives 4.
		return countries[c].armies - Math.max(1, moved[c]);
	}

	/** Cashes a set of the current player's cards for the next set's worth, to be placed. */
	public boolean cashCards(Card[] set)
	{
		pace();
		synchronized (this) {
			Vector<Card> hand = hands[currentPlayer];
			// Cashing is allowed while placing, or at any time with 5+ cards when
			// immediateCardCash is set.
			if (set == null || set.length != 3 || gamePhase != PLAY
					|| !(turnPhase == 0 || (ops.immediateCardCash && hand.size() > 4))
					|| !hand.containsAll(Arrays.asList(set)) || !Card.isSet(set[0], set[1], set[2]))
				return false;
			for (int i = 0; i < set.length; i++) {
				hand.remove(set[i]);
				// Cashed cards go to the end of the deck, and draws take the front, so they come
				// back last.
				deck.add(set[i]);
			}
			// The value uses the count before this cash is added.
			armiesLeft += getNextCardSetValue();
			setsCashed++;
			// The cashed armies must be placed before attacking.
			turnPhase = 0;
			selected = -1;
			views.selectCountry(-1);
			repaintBar();
			return true;
		}
	}

	/** With 5 or more cards a player cashes before placing (or at once after taking cards, if so set). */
	boolean mustCash()
	{
		return gamePhase == PLAY && hands[currentPlayer].size() > 4 && (turnPhase == 0 || ops.immediateCardCash);
	}

	/** Countries divided by 3 (at least 3) plus the bonus of each whole continent owned. */
	public int income(int p)
	{
		// With 14 countries this gives 4 plus bonuses; 7 gives 3. A continent with no countries
		// never pays.
		int owned = owned(p), income = Math.max(3, owned / 3);
		if (owned == 0)
			return 0;
		for (int cont = 0; board != null && cont < board.getNumberOfContinents(); cont++) {
			int all = 0, mine = 0;
			for (int i = 0; i < countries.length; i++)
				if (countries[i].continent == cont) {
					all++;
					if (countries[i].owner == p)
						mine++;
				}
			if (all > 0 && mine == all)
				income += board.getContinentBonus(cont);
		}
		return income;
	}

	boolean owns(int c)
	{
		return c >= 0 && c < countries.length && countries[c].owner == currentPlayer;
	}

	int owned(int p)
	{
		return ownedBy(p).size();
	}

	Vector<Integer> ownedBy(int p)
	{
		Vector<Integer> own = new Vector<Integer>();
		for (int c = 0; c < countries.length; c++)
			if (countries[c].owner == p)
				own.add(c);
		return own;
	}

	private int owners()
	{
		Vector<Integer> owners = new Vector<Integer>();
		for (int i = 0; i < countries.length; i++)
			if (countries[i].owner >= 0 && !owners.contains(countries[i].owner))
				owners.add(countries[i].owner);
		return owners.size();
	}

	private int nextAlive(int p)
	{
		// This never ends if no seat owns a country. It is only called while two or more do.
		do
			p = (p + 1) % agents.length;
		while (owned(p) == 0);
		return p;
	}

	// ---- a human seat's moves ----

	private boolean humanTurn()
	{
		// Human moves are taken only on the host, for a human seat whose step is still open.
		return control.masterControl && !killed && agents != null && agents[currentPlayer] == null
				&& !turnDone && gamePhase >= CHOOSING && gamePhase <= PLAY;
	}

	/** In a network game NetBoss.move says whether a click method goes on here (null) or what it answers. */
	private Boolean net(Object... move)
	{
		return control.netBoss == null ? null : control.netBoss.move(this, move);
	}

	private void select(int c)
	{
		selected = c;
		views.selectCountry(c);
	}

	/**
	 * A click on a country: choose it, place armies on it, select it to attack or fortify from,
	 * attack it from the selected country (until decided when flipTillDeath) or fortify it.
	 * Shift places or moves all.
	 */
	public synchronized void countryClicked(int c, boolean shiftPressed, boolean flipTillDeath, int numberSelected)
	{
		if (net("click", c, shiftPressed, flipTillDeath, numberSelected) != null || !humanTurn() || c < 0 || c >= countries.length)
			return;
		boolean mine = countries[c].owner == currentPlayer;
		if (gamePhase == CHOOSING)
			pickCountry(c);
		else if (gamePhase == PLACING || turnPhase == 0)
			placeArmies(c, shiftPressed ? armiesLeft : numberSelected);
		else if (turnPhase == 1) {
			if (mine)
				select(countries[c].armies > 1 ? c : -1);
			else if (selected != -1 && attack(selected, c, flipTillDeath) == 1)
				select(countries[c].armies > 1 ? c : -1);
			else if (selected != -1 && countries[selected].armies < 2)
				select(-1);
		} else if (selected != -1 && selected != c && fortify(selected, c, shiftPressed ? countries[selected].armies : numberSelected)) {
			if (movable(selected) < 1)
				select(-1);
		} else if (mine)
			select(movable(c) > 0 ? c : -1);
	}

	public synchronized boolean cashUserCards(Vector cards)
	{
		Boolean net = net("cash", cards);
		if (net != null)
			return net;
		return humanTurn() && cards.size() == 3 && cashCards((Card[]) cards.toArray(new Card[3]));
	}

	public synchronized boolean userCanStartFortifyPhase()
	{
		Boolean net = net("fortify");
		if (net != null)
			return net;
		// Fortifying starts only after all armies are placed and no cash is forced.
		if (!humanTurn() || gamePhase != PLAY || turnPhase != 1 || armiesLeft > 0 || mustCash())
			return false;
		turnPhase = 2;
		select(-1);
		repaintBar();
		return true;
	}

	public synchronized void endUserTurn()
	{
		if (net("endTurn") == null && humanTurn() && gamePhase == PLAY && armiesLeft == 0 && !mustCash()) {
			turnDone = true;
			notifyAll();
		}
	}

	/** The turn timer ran out: cash what must be, place the rest at random and end the turn. */
	public synchronized boolean turnTimerExpired()
	{
		if (!humanTurn() || gamePhase != PLAY)
			return false;
		cashForced();
		placeRest();
		turnDone = true;
		notifyAll();
		return true;
	}

	// ---- what the window reads ----

	public Board getBoard()
	{
		return board;
	}

	public Card[] getCurrentPlayerCards()
	{
		return getPlayerCards(currentPlayer);
	}

	public Card[] getPlayerCards(int player)
	{
		// Before finishCreation every hand reads as empty.
		return hands == null ? new Card[0] : hands[player].toArray(new Card[0]);
	}

	/** Whether the current (human) player may cash now: at the start of a turn in play. */
	public boolean cardPhase()
	{
		return gamePhase == PLAY && turnPhase == 0 && agents[currentPlayer] == null;
	}

	public int getNextCardSetValue()
	{
		return CardSequence.value(ops.cardSequenceCode, setsCashed);
	}
}
