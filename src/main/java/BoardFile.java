/**
 * The XML of the loaded board (ops.boardFile): saving it, and saving it resized.
 */
public class BoardFile
{
	public boolean existsCustom() { return false; }

	public String pathCustom() { return ""; }

	public void saveCustom(String name) { }

	public void saveResized(float factor, String name) { }
}
