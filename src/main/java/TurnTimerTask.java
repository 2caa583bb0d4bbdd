import java.util.TimerTask;

/** Ticks the turn timer of a LuxView. */
public class TurnTimerTask extends TimerTask
{
	LuxView view;

	public TurnTimerTask(LuxView view)
	{
		this.view = view;
	}

	/**
	 * Runs on the java.util.Timer's own thread, not on the Swing thread.
	 */
	public void run()
	{
		view.turnTimerTick();
	}
}
