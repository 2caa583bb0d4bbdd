/**
 * Reads a value out of the tracker's small XML answers.
 */
public class XML
{
	/** The text between the first &lt;tag&gt; and the &lt;/tag&gt; after it, else null. */
	public static String extract(String tag, String text)
	{
		if (text == null)
			return null;
		int start = text.indexOf("<" + tag + ">");
		if (start == -1)
			return null;
		// Moves past "<tag>", which is the tag length plus the two brackets; for "result" that is
		// 8.
		start += tag.length() + 2;
		// The search starts after the opening tag, so a closing tag before it is ignored.
		int end = text.indexOf("</" + tag + ">", start);
		if (end == -1)
			return null;
		return text.substring(start, end);
	}
}
