import java.awt.Image;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

/**
 * A JFrame that remembers where it was (by its location ID) and carries the program's icon.
 */
public class SSFrame extends JFrame
{
	static Image defaultIcon;

	String locationID;
	boolean autoTracking = true;

	public SSFrame(String title)
	{
		super(title);
		// The icon is read when the frame is built, so setDefaultIcon only affects frames made
		// later.
		if (defaultIcon != null)
			setIconImage(defaultIcon);
		addComponentListener(new ComponentAdapter() {
			public void componentMoved(ComponentEvent e)
			{
				// Only moves of a showing frame that has an ID are stored, as "x,y".
				// setAutoTracking(false) stops the storing.
				if (autoTracking && locationID != null && isShowing())
					Prefs.put("frameLocation" + locationID, getX() + "," + getY());
			}
		});
	}

	/** Sets the icon of every SSFrame made after this call. */
	public static void setDefaultIcon(String name)
	{
		java.net.URL url = SSFrame.class.getResource(name);
		if (url != null)
			defaultIcon = new ImageIcon(url).getImage();
	}

	/** Names this window's stored position and moves the window there. */
	public void setLocationID(String id)
	{
		locationID = id;
		String stored = Prefs.get("frameLocation" + id, null);
		if (stored != null) {
			String[] xy = stored.split(",");
			// The stored text must be two integers joined by a comma; other text throws
			// NumberFormatException here.
			setLocation(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
		}
	}

	public void setAutoTracking(boolean track)
	{
		autoTracking = track;
	}
}
