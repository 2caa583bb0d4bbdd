import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Fetches a page with a GET and returns its body as text.
 */
public class UrlFetcher
{
	public static String getURL(String address) throws IOException
	{
		URLConnection connection = new URL(address).openConnection();
		connection.setRequestProperty("User-Agent", LuxController.userAgent);
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(20000);
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString("UTF-8");
		}
	}
}
