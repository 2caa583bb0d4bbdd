import java.util.TimerTask;

/** Flashes the selected country of a LuxView. */
public class FlashTask extends TimerTask
{
	LuxView view;

	public FlashTask(LuxView view)
	{
		this.view = view;
	}

	public void run()
	{
		// Each tick of the timer calls flash with null.
		view.flash(null);
	}
}
