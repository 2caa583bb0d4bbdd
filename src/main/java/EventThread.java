/*
 * Schedules a one-shot Swing timer, so the call runs on the event thread, then finds the target's
 * public method by name and invokes it by reflection, printing any failure instead of throwing it.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Calls a named public one-argument method on the Swing thread after a delay.
 */
public class EventThread
{
	public static void callMethod(final Object target, final String methodName, final Object arg, int delayMillis)
	{
		// A negative delay is clamped to 0.
		Timer timer = new Timer(Math.max(0, delayMillis), new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				invoke(target, methodName, arg);
			}
		});
		timer.setRepeats(false);
		timer.start();
	}

	static void invoke(Object target, String methodName, Object arg)
	{
		try {
			// getMethod needs a public method declared with exactly an Object parameter.
			target.getClass().getMethod(methodName, Object.class).invoke(target, arg);
		} catch (Exception e) {
			System.out.println("EventThread -> " + methodName + " failed: " + e);
			e.printStackTrace();
		}
	}
}
