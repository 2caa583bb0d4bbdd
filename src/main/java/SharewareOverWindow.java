public class SharewareOverWindow
{
	public static void show() { }

	public static void hide() { }
}
