public class InitNagWindow
{
	public static void show(int count) { }

	public static void hide() { }
}
