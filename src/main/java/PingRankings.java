/*
 * Sends a finished game's results to the ranking service as a form POST on its own thread. It is
 * built with nicknames, user keys and the map at the start. log() gathers extra text, and
 * addRankings() supplies places, rounds and the network key and starts the thread, at most once.
 * run() sorts the parallel arrays into finishing order, builds the URL-encoded body, posts it, and
 * shows and broadcasts any message in the reply.
 */
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Date;

public class PingRankings extends Thread
{
  String[] nick;
  /**
   * Places are 1-based: 1 is the winner.
   */
  int[] finalPosition;	// From most to least successful (from 1st place to last place)
  int[] finalRounds;	// Rounds for each player
  String[] userKey;
  NetBoss boss;
  String networkKey;
  String map;
  StringBuffer extraInfo;		// Anything passed to log()
  /**
   * Guards against a second start(), which on a Thread throws IllegalThreadStateException.
   */
  private boolean sentData = false;

  PingRankings(String[] nick, String[] userKey, String map)
  {
	this.nick = nick;
	this.userKey = userKey;
	// Placeholder arrays until addRankings() replaces them.
	finalPosition = new int[nick.length];
	finalRounds = new int[nick.length];
	this.map = map;
	this.extraInfo = new StringBuffer();
  }

  void addRankings(int[] finalPosition, int[] finalRounds, String networkKey, NetBoss boss)
  {
	if(sentData)
	{
	  System.out.println("PingRankings almost sent data twice. That's not allowed.");
	  return;
	}
	this.sentData = true;

	// The caller's arrays are assigned, not copied, so the sort in run() reorders them in place.
	this.finalPosition = finalPosition;
	this.finalRounds = finalRounds;
	this.networkKey = networkKey;
	this.boss = boss;

	start();
  }


  public void run()
  {
	try{
	  // First sort all the information based on their rank:
	  for(int i = 0; i < nick.length; i++)
	  {
		if(finalPosition[i] != i+1)
		{
		  for(int j = 0; j < nick.length; j++)
		  {
			if(finalPosition[j] == i+1)
			{
				String temp = nick[i];
				nick[i] = nick[j];
				nick[j] = temp;
				temp = userKey[i];
				userKey[i] = userKey[j];
				userKey[j] = temp;
				int tempInt = finalPosition[i];
				finalPosition[i] = finalPosition[j];
				finalPosition[j] = tempInt;
				tempInt = finalRounds[i];
				finalRounds[i] = finalRounds[j];
				finalRounds[j] = tempInt;

				// Break out
				j = nick.length;
			}
		  }
		}
	  }


	  StringBuffer varlist = new StringBuffer("version=4.21&networkKey="+networkKey+"&map="+URLEncoder.encode(map)+"&extraInfo="+URLEncoder.encode(extraInfo.toString()));

	  for(int i = 0; i < nick.length; i++)
	  {
		// An empty key marks an unregistered player, whose nickname is replaced.
		if("".equals(userKey[i]))
		  nick[i] = "Unregistered";

		// Each player adds one nick[], rounds[] and userKey[] field in rank order; the bracket
		// names are encoded too.
		varlist.append("&"+URLEncoder.encode("nick[]")+"="+URLEncoder.encode(nick[i])+"&"+URLEncoder.encode("rounds[]")+"="+finalRounds[i]+"&"+URLEncoder.encode("userKey[]")+"="+URLEncoder.encode(userKey[i]));
	  }

		String urlstring = "http://tracker.example/lux/addranking.php";
		String postData = varlist.toString();

		URL url = new URL(urlstring);

		URLConnection conn = url.openConnection();
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);

		conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
		conn.setRequestProperty("User-agent", LuxController.userAgent);

		conn.connect();

		// writeBytes keeps only the low byte of each char, which suits this body because every
		// part is URL-encoded ASCII.
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		try
		{
		  out.writeBytes(postData);
		  out.flush();
		} finally
		{
		  out.close();
		}

		BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

		StringBuffer contents = new StringBuffer();
		String input;
		try
		{
		  while((input = in.readLine()) != null)
			contents.append(input);
		} finally
		{
		  in.close();
		}

		input = XML.extract("message", contents.toString());
		// Blank messages are ignored; '~' marks line breaks, so "a~b" is shown as two lines
		// locally and to every player.
		if(input != null && !"".equals(input.trim()))
		{
		  input = input.replace('~', '\n');
		  boss.print(input);
		  boss.sendToAll(input);
		  System.out.println(input);
		}

  	} catch(Throwable t)
  	{
  	  System.out.println("Lux -> Error adding internet record info: ");
  	  t.printStackTrace();
  	}
  }

  /**
   * Each entry is timestamped; only entries added before run() builds the body are sent.
   */
  void log(String info)
  {
	extraInfo.append(new Date()+": "+info+"\n");
	System.out.println(new Date()+": "+info);
  }


} // End PingRankings
