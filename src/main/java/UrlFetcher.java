/*
 * Opens a connection with the program's User-Agent and allows 10 seconds to connect and 20 seconds
 * for any one read. It copies the whole body into memory in 8 KB chunks and decodes it as UTF-8.
 * Failures reach the caller as IOException, and the stream is closed either way.
 */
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
		InputStream in = connection.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n = in.read(buffer); n != -1; n = in.read(buffer))
				out.write(buffer, 0, n);
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
