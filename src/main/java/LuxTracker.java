/*
 * Registers a hosted network game with a tracker web service over HTTP and repeats the
 * registration every three minutes on a background thread until stop() is called. The constructor
 * starts the thread. Each pass of run() builds a GET query from the host name, player count, a
 * persistent client cookie and, when a game controller exists, the game options. It then reads
 * back the XML reply: an ip element means success and its networkKey goes to the NetBoss,
 * otherwise an error is printed. The static regThread and registering fields are how
 * setNumberOfPlayers() and stop() reach the running loop.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Random;

/**
	This class manages the registration of the user with the Lux Tracker
**/
public class LuxTracker implements Runnable
{
	static final String trackerAddress = "http://tracker.example/lux/";

	/**
	 * The thread running run(). It is static so the static stop() can interrupt it, and it is null
	 * before run() starts and after it exits.
	 */
	private static volatile Thread regThread;
	private static boolean initialRun;
	/**
	 * Loop condition for run(); stop() clears it to end the loop after the current pass.
	 */
	private static volatile boolean registering;

	private NetBoss boss;
	private String name;
	private int numberOfPlayers;

	public LuxTracker(NetBoss boss, String name, int numberOfPlayers)
	{
		this.boss = boss;
		this.name = name;
		this.numberOfPlayers = numberOfPlayers;
		// Reset so the first pass prints its status messages; later passes are silent unless they
		// fail.
		initialRun = true;
		registering = true;

		new Thread(this, "LuxTracker").start();
	}

	public void setNumberOfPlayers(int newNum)
	{
		this.numberOfPlayers = newNum;
		// Copied into a local so the null check and the interrupt see the same thread even if
		// run() clears the field in between; the interrupt cuts the three-minute sleep short so
		// the new count is sent at once.
		Thread thread = regThread;
		if(thread != null)
			thread.interrupt();
	}

	public void run()
	{
		regThread = Thread.currentThread();

		String contents = "";
		while(registering)
		{
			try{
				if(initialRun)
				{
					boss.print("[Registering with the LuxTracker...]");
				}

				String requestString = trackerAddress+"host.php?version=4.21&name="+URLEncoder.encode(name)+"&numberOfPlayers="+numberOfPlayers+"&" + cookie();

				// With no game controller yet, wait five seconds once in the hope options appear;
				// if still null the query goes out without option fields.
				if(boss.control == null)
				{
					try{
						Thread.sleep(5000);
					} catch(Throwable e){debug(e);}
				}

				// Options sit in their own try so a failure while reading them still lets the base
				// registration go out.
				try{
					if(boss.control != null)
					{
						if("custom".equals(boss.control.ops.boardSize))
						{
							requestString += ("&boardSize="+URLEncoder.encode(boss.control.ops.boardName()));
						} else
						{
							requestString += ("&boardSize="+boss.control.ops.boardSize);
						}
						requestString += ("&initialCountries="+boss.control.ops.initialCountries+"&initialArmies="+boss.control.ops.initialArmies);

						if(boss.control.ops.useTurnTimer)
						  requestString += "&turnTimerLength="+(boss.control.ops.turnTimerLength/60f)+URLEncoder.encode(" min");
						else
							requestString += "&turnTimerLength=--";

						if(boss.control.ops.useCards)
							requestString += ("&cardSequence="+URLEncoder.encode(CardSequence.sequences[boss.control.ops.cardSequenceCode]));
						else
							requestString += ("&cardSequence=off");

					}
				} catch(Throwable e){debug(e);}

				// Checked again because stop() may have run during the five-second wait.
				if(registering)
				{
					// Now try to register
					URL url = new URL(requestString);
					URLConnection conn = url.openConnection();
					conn.setRequestProperty("User-agent", LuxController.userAgent);
					conn.connect();

					BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

					String input;
					contents = "";
					try{
						while((input = in.readLine()) != null)
						  contents += input;
					} finally{
						in.close();
					}

					// The presence of an ip element in the reply is what marks success.
					input = XML.extract("ip", contents);
					if(input != null)
					{
						if(initialRun)
							boss.print("["+Translator.getString("RegisteredsuccessfullywithLuxTrackerfromaddress")+" "+input+"]");
						boss.setNetworkKey(XML.extract("networkKey",contents));
					} else
					{
						// Falls back to the server's error element, or a generic text if there is
						// none.
						input = XML.extract("error",contents);
						if(input == null)
							input = "Unknown error";

						boss.print("[ERROR connecting to the LuxTracker: "+input+"]");
						LuxController.beep();
						debug("Lux -> Error connecting to the LuxTracker: "+input);
					}
				}
			} catch(Throwable e)
			{
				boss.print("[Error connecting to the LuxTracker: Either you are not connected to the internet or the LuxTracker is currently offline]");
				debug("Lux -> Couldn't connect to the LuxTracker: "+e);
				boss.log("Couldn't connect to the LuxTracker: "+e);
			}

			initialRun = false;
			try{
				// An interrupt from setNumberOfPlayers() or stop() ends the sleep early; the loop
				// then rechecks registering.
				Thread.sleep(3 * 60 * 1000);	// Wake up every 3 mins
			} catch(Throwable e){}
		}
		registering = false;
		regThread = null;
		boss = null;
	}

	/**
	 * Clears the flag first so the loop cannot start another pass. The removal request is sent
	 * only while a registration thread exists, and a failure there is only logged before the
	 * thread is woken.
	 */
	public static void stop()
	{
		registering = false;
		Thread thread = regThread;
		if(thread != null)
		{
			try{
				debug("Lux -> Stopping the LuxTracker");
				UrlFetcher.getURL(trackerAddress+"host_remove.php");
			} catch(Exception e)
			{
				debug("Lux -> Error stopping the LuxTracker: "+e);
			}
			thread.interrupt();
		}
	}


  /**
   * The client ID is created once and stored in Prefs. nextInt(1000000)+1 gives 1..1000000, so 0
   * safely means "not yet set".
   */
  private static String cookie()
  {
    int clientID = Prefs.getInt("clientID", 0);
    if(clientID == 0)
    {
      clientID = (new Random()).nextInt(1000000) + 1;
      Prefs.putInt("clientID", clientID);
    }

    return "regCode="+URLEncoder.encode(Prefs.get("regCode", "trial"))+"&id="+clientID;
  }

	// A nice shortcut to returning what a normal user sees when they check the tracker.
	public static String getHostList() throws MalformedURLException, IOException
	{
		String address = trackerAddress+"list.php?"+cookie();

		return UrlFetcher.getURL(address);
	}

	/**
	 * Only a result element equal to "1" counts as valid; a missing element or any other text
	 * gives false.
	 */
	public static boolean isNameKeyValid(String name, String key)  throws MalformedURLException, IOException
	{
		String nickCheck = UrlFetcher.getURL(trackerAddress + "nickname_check.php?name="+URLEncoder.encode(name)+"&key="+URLEncoder.encode(key));
		nickCheck = XML.extract("result",nickCheck);
		return "1".equals(nickCheck);
	}


	static void debug(Object text)
	{
		System.out.println(text);
		System.out.flush();
	}

}
