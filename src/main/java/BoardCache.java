import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Generated boards kept in Support/Cache as "size" + "number" + ".luxb", made a few ahead in the
 * background. A new board of a size takes a number from the cache; loading it uses the file up.
 */
public class BoardCache
{
	/** The generated board sizes offered in the map list. */
	public static String[] SIZES = { "Small", "Medium", "Large", "Huge" };

	/** Boards kept ready for each size. */
	private static final int AHEAD = 3;
	private static final Random random = new Random();
	/**
	 * Volatile: the background thread clears it while other threads read it.
	 */
	private static volatile boolean filling;

	static File file(String size, int number)
	{
		// For example size "Small" and number 123 give Cache/Small123.luxb.
		return new File(LuxController.supportFolderPath() + "Cache", size + number + ".luxb");
	}

	/** The numbers of the cached boards of a size. */
	private static List<Integer> cached(String size)
	{
		List<Integer> numbers = new ArrayList<Integer>();
		// list() gives null when the Cache folder does not exist yet; the loop treats that as
		// empty.
		String[] names = file(size, 0).getParentFile().list();
		for (int i = 0; names != null && i < names.length; i++)
			if (names[i].matches(size + "\\d+\\.luxb"))
				numbers.add(Integer.valueOf(names[i].substring(size.length(), names[i].length() - 5)));
		return numbers;
	}

	/** A number for a new board of the size: one made ahead in the cache when there is one. */
	public static int nextNumber(String size)
	{
		List<Integer> numbers = cached(size);
		// With nothing cached, any number in 0..999999; the same number always gives the same
		// board.
		return numbers.isEmpty() ? random.nextInt(1000000) : numbers.get(random.nextInt(numbers.size()));
	}

	/** The XML of the board of a size and number: its cached file, else generated now. */
	static String getBoard(String size, int number) throws IOException
	{
		File file = file(size, number);
		// A cached file holds exactly what generate gives for that size and number, so either way
		// the board is the same.
		if (file.exists())
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		return BoardGenerator.generate(size, number);
	}

	/** Makes boards in the background until each size has a few ready. */
	public static synchronized void fillUpCache()
	{
		// Only one filling thread at a time; a call while it runs returns at once.
		if (filling)
			return;
		filling = true;
		Thread thread = new Thread(new Runnable()
		{
			public void run()
			{
				try {
					for (int s = 0; s < SIZES.length; s++) {
						String size = SIZES[s];
						// Counts the files again for each size and makes only the missing ones, up
						// to AHEAD.
						for (int i = cached(size).size(); i < AHEAD; i++) {
							int number = random.nextInt(1000000);
							// Writing to ".part" then moving means a reader never sees a
							// half-written board.
							File file = file(size, number), part = new File(file.getPath() + ".part");
							part.getParentFile().mkdirs();
							Files.write(part.toPath(), BoardGenerator.generate(size, number).getBytes(StandardCharsets.UTF_8));
							Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
						}
					}
				} catch (Exception e) {
					// Any failure ends the whole fill, but the flag is still cleared so a later
					// call can try again.
					System.out.println("BoardCache.fillUpCache() -> " + e);
				}
				filling = false;
			}
		}, "BoardCache");
		// A daemon thread, so it never keeps the program from quitting.
		thread.setDaemon(true);
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}
}
