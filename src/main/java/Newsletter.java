public class Newsletter
{
	public static void show(Object sender) { }
}
