import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the game's tracker server (http://tracker.example/lux/), which cannot be reached
 * from here: the list of hosted network games (host.php, host_remove.php, list.php), ranking
 * nicknames and results (nickname_check.php, addranking.php), the newsletter (newsletter.php) and
 * the newest version (version.php). It answers only from what it has been sent, keeps it in
 * memory, and listens on 127.0.0.1. The game reaches it as its HTTP proxy:
 *     java stubs/TrackerStandIn.java PORT [NEWEST_VERSION]
 *     java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT -jar target/lux.jar
 */
public class TrackerStandIn
{
	static final String[] HOST_FIELDS = { "name", "numberOfPlayers", "boardSize", "initialCountries", "initialArmies",
			"turnTimerLength", "cardSequence", "version" };
	static Map<String, Map<String, String>> hosts = new LinkedHashMap<String, Map<String, String>>(); // by address
	static Map<String, String> nickKeys = new HashMap<String, String>();
	static String newest = "4.21";

	public static void main(String[] args) throws IOException
	{
		if (args.length > 1)
			newest = args[1];
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
				Integer.parseInt(args[0])), 0);
		server.createContext("/", new HttpHandler()
		{
			public void handle(HttpExchange ex) throws IOException
			{
				TrackerStandIn.handle(ex);
			}
		});
		server.start();
		System.out.println("Tracker stand-in on 127.0.0.1:" + args[0] + ", newest version " + newest);
	}

	static synchronized void handle(HttpExchange ex) throws IOException
	{
		String path = ex.getRequestURI().getPath(), page = path.substring(path.lastIndexOf('/') + 1);
		Map<String, List<String>> q = params(ex.getRequestURI().getRawQuery());
		q.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		String ip = ex.getRemoteAddress().getAddress().getHostAddress(), answer;
		System.out.println(ex.getRequestMethod() + " " + page + " from " + ip);
		if (page.equals("host.php")) {
			Map<String, String> host = hosts.get(ip);
			if (host == null)
				hosts.put(ip, host = new HashMap<String, String>());
			for (int i = 0; i < HOST_FIELDS.length; i++)
				host.put(HOST_FIELDS[i], one(q, HOST_FIELDS[i]));
			host.putIfAbsent("networkKey", Long.toHexString(new Random().nextLong() & Long.MAX_VALUE));
			answer = "<ip>" + ip + "</ip><networkKey>" + host.get("networkKey") + "</networkKey>";
		} else if (page.equals("host_remove.php"))
			answer = "<result>" + (hosts.remove(ip) != null ? 1 : 0) + "</result>";
		else if (page.equals("list.php")) {
			StringBuilder list = new StringBuilder("<hosts>");
			Iterator<Map.Entry<String, Map<String, String>>> it = hosts.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, Map<String, String>> e = it.next();
				list.append("<host><ip>" + e.getKey() + "</ip>");
				for (int i = 0; i < HOST_FIELDS.length; i++)
					list.append("<" + HOST_FIELDS[i] + ">" + escape(e.getValue().get(HOST_FIELDS[i])) + "</" + HOST_FIELDS[i] + ">");
				list.append("</host>");
			}
			answer = list + "</hosts>";
		} else if (page.equals("nickname_check.php")) {
			String name = one(q, "name"), key = one(q, "key");
			boolean ok = false;
			if (!name.isEmpty() && !key.isEmpty()) {
				if (nickKeys.get(name) == null)
					nickKeys.put(name, key);
				ok = key.equals(nickKeys.get(name));
			}
			answer = "<result>" + (ok ? 1 : 0) + "</result>";
		} else if (page.equals("addranking.php"))
			answer = "<message>" + escape(addRanking(q)) + "</message>";
		else if (page.equals("newsletter.php")) {
			String email = one(q, "email");
			answer = "<result>" + escape(email.contains("@") ? email + " was added to the newsletter."
					: "That is not an e-mail address.") + "</result>";
		} else if (page.equals("version.php"))
			answer = "<result>" + newest + "</result>";
		else {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** Ranks a finished game sent by its host, and says how, one line per place. */
	static String addRanking(Map<String, List<String>> q)
	{
		String key = one(q, "networkKey");
		boolean known = false;
		Iterator<Map<String, String>> it = hosts.values().iterator();
		while (it.hasNext())
			if (key.equals(it.next().get("networkKey")))
				known = true;
		if (!known)
			return "[The tracker did not rank this game: it was not hosted through the tracker]";
		List<String> nicks = q.getOrDefault("nick[]", new ArrayList<String>()),
				rounds = q.getOrDefault("rounds[]", nicks), keys = q.getOrDefault("userKey[]", nicks);
		StringBuilder message = new StringBuilder("[Ranked game on " + one(q, "map") + ":");
		for (int i = 0; i < nicks.size(); i++) {
			boolean owns = !keys.get(i).isEmpty() && keys.get(i).equals(nickKeys.get(nicks.get(i)));
			message.append("~ " + (i + 1) + ". " + nicks.get(i) + ", " + rounds.get(i) + " rounds"
					+ (owns ? "" : " (unranked)"));
		}
		return message + "]";
	}

	static Map<String, List<String>> params(String text)
	{
		Map<String, List<String>> result = new HashMap<String, List<String>>();
		if (text != null && !text.isEmpty()) {
			String[] pairs = text.split("&");
			for (int i = 0; i < pairs.length; i++) {
				String[] kv = pairs[i].split("=", 2);
				String name = decode(kv[0]);
				List<String> values = result.get(name);
				if (values == null)
					result.put(name, values = new ArrayList<String>());
				values.add(kv.length > 1 ? decode(kv[1]) : "");
			}
		}
		return result;
	}

	static String one(Map<String, List<String>> q, String key)
	{
		List<String> values = q.get(key);
		return values == null ? "" : values.get(0);
	}

	static String decode(String s)
	{
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	static String escape(String s)
	{
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
