/*
 * Copies files and whole folder trees with java.nio, overwriting existing targets, and sets the
 * Windows hidden attribute.
 */
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File copying for the support folder.
 */
public class FileTool
{
	public static void copyFile(String from, String to) throws IOException
	{
		File dest = new File(to);
		// Parent folders are made first so the copy has a place to land.
		if (dest.getParentFile() != null)
			dest.getParentFile().mkdirs();
		Files.copy(new File(from).toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	public static void copyFolder(String from, String to) throws IOException
	{
		File source = new File(from);
		// A plain file is copied directly; a folder is recreated and each entry copied recursively
		// under the same name.
		if (!source.isDirectory()) {
			copyFile(from, to);
			return;
		}
		new File(to).mkdirs();
		File[] files = source.listFiles();
		for (int i = 0; i < files.length; i++)
			copyFolder(files[i].getPath(), to + File.separator + files[i].getName());
	}

	/** Sets the hidden attribute on Windows; elsewhere a leading dot already hides the file. */
	public static void hideWindowsFile(String path, boolean hide) throws IOException
	{
		if (System.getProperty("os.name").toLowerCase().indexOf("windows") != -1 && new File(path).exists())
			Files.setAttribute(new File(path).toPath(), "dos:hidden", hide);
	}
}
