public class ClosingNagWindow
{
	public static void show() { }

	public static void hide() { }
}
