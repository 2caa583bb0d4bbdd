package net.roydesign.mac;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stand-in for the Mac application-bundle helper library, which no registry serves. It finds a
 * file in the app bundle's resources folder (Contents/Resources beside the running jar's
 * Contents/Resources/Java folder).
 */
public class MRJAdapter
{
	public static File getBundleResource(String name) throws FileNotFoundException
	{
		try {
			File jar = new File(MRJAdapter.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			File resources = jar.getParentFile().getParentFile();
			File file = new File(resources, name);
			if (file.exists())
				return file;
		} catch (Exception e) {
			// fall through
		}
		throw new FileNotFoundException(name + " is not in the application bundle");
	}
}
