import java.util.List;
import java.util.Vector;

/**
 * Fixed set of player keys. contains() needs an exact, case-sensitive match.
 */
public class NaughtyList {
  
  /**
   * Keys of the players on the naughty list.
   */
  private static List list = new Vector();

  static {  
	list.add("Pat Sample");
  }

  public static boolean contains(String key) {
    return list.contains(key);
  }
}
