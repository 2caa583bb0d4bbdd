/*
 * Shows the About dialog without blocking, giving the program name, its version and the running
 * Java version, with the globe icon when that resource is found.
 */
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * The About window: the program's name and version.
 */
public class AboutWindow
{
	public static void show()
	{
		java.net.URL icon = AboutWindow.class.getResource("globe.gif");
		JDialog d = new JOptionPane("Lux: The Game of Universal Domination\nVersion " + UpdateController.VERSION
				+ "\n\nJava " + System.getProperty("java.version"),
				JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION, icon == null ? null : new ImageIcon(icon))
				.createDialog(Translator.getString("AboutLux"));
		// Non-modal, so setVisible returns at once and the game stays usable.
		d.setModal(false);
		d.setVisible(true);
	}
}
