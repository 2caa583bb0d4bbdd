import java.awt.Desktop;
import java.io.File;

/**
 * Opens a folder (or a web page) in the desktop's own program.
 */
public class FolderLauncher
{
	public static void openPath(String path)
	{
		try {
			// Throwable is caught because Desktop may be unsupported here; then xdg-open is tried.
			Desktop.getDesktop().open(new File(path));
		} catch (Throwable t) {
			launch(path);
		}
	}

	/** Hands a path or address to xdg-open where java.awt.Desktop cannot. */
	static void launch(String target)
	{
		try {
			// Started without waiting for it to finish.
			new ProcessBuilder("xdg-open", target).start();
		} catch (Exception e) {
			System.out.println("FolderLauncher -> could not open " + target + ": " + e);
		}
	}
}
