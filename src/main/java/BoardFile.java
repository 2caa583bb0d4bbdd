import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The XML of the loaded board (ops.boardFile) and the file it came from, if any: saving it into
 * Support/Boards/Saved, and saving it resized.
 */
public class BoardFile
{
	/** The elements that hold coordinates, and the numbers in them. */
	private static final Pattern COORDINATES = Pattern.compile("<(width|height|polygon|armyLocation|labelLocation|from|to)>([^<]*)<");
	/**
	 * Integers or decimals, optionally negative.
	 */
	private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");

	String xml;
	private String path;

	/** The board's XML, read from the file at path, or a generated board when path is null. */
	public BoardFile(String xml, String path)
	{
		this.xml = xml;
		this.path = path;
	}

	/** Whether the board was read from a board file that is still there. */
	public boolean existsCustom()
	{
		// False for a generated board (null path) or a file removed since.
		return path != null && new File(path).exists();
	}

	public String pathCustom()
	{
		return path;
	}

	/** Writes the board as the file name in Support/Boards/Saved. */
	public void saveCustom(String name)
	{
		write(xml, name);
	}

	/** Writes the board with every coordinate multiplied by factor. */
	public void saveResized(float factor, String name)
	{
		Matcher element = COORDINATES.matcher(xml);
		StringBuffer result = new StringBuffer();
		while (element.find()) {
			Matcher number = NUMBER.matcher(element.group(2));
			StringBuffer scaled = new StringBuffer();
			while (number.find())
				number.appendReplacement(scaled, "" + Math.round(Float.parseFloat(number.group()) * factor));
			number.appendTail(scaled);
			// Quoted so any '$' or '\' in the element text is copied as it is.
			element.appendReplacement(result, Matcher.quoteReplacement("<" + element.group(1) + ">" + scaled + "<"));
		}
		element.appendTail(result);
		write(result.toString(), name);
	}

	private static void write(String text, String name)
	{
		// A file of the same name is overwritten.
		File file = new File(LuxController.supportFolderPath() + "Boards" + File.separator + "Saved", name);
		file.getParentFile().mkdirs();
		try {
			Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			// Unchecked, so callers do not have to catch it.
			throw new UncheckedIOException(e);
		}
	}
}
