import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * About 25 times a second calls advanceFrames() on each view it keeps, and drops a view when
 * that returns false.
 */
public class Ticker
{
	static Vector views = new Vector();
	static javax.swing.Timer timer;

	public static synchronized void keepMeTicking(LuxView view)
	{
		if (!views.contains(view))
			views.add(view);
		if (timer == null) {
			// 40 ms makes 25 ticks a second. A Swing timer runs tick() on the event thread.
			timer = new javax.swing.Timer(40, new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					tick();
				}
			});
			timer.start();
		}
	}

	public static synchronized void stopMeTicking(LuxView view)
	{
		views.remove(view);
	}

	static synchronized void tick()
	{
		// Loops over a copy so that views can be removed during the loop.
		Object[] all = views.toArray();
		for (int i = 0; i < all.length; i++)
			if (!((LuxView) all[i]).advanceFrames())
				views.remove(all[i]);
		// The timer stops once no views remain; the next keepMeTicking starts a new one.
		if (views.isEmpty() && timer != null) {
			timer.stop();
			timer = null;
		}
	}
}
