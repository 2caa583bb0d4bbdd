public class PluginManager
{
	static PluginManager instance = new PluginManager();

	public static PluginManager getInstance() { return instance; }

	public void lookForTheme(String name) { }
}
