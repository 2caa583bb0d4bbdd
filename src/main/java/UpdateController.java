/**
 * Help texts, web pages and the update check.
 */
public class UpdateController
{
	static UpdateController instance;

	public void awakeFromNib() { instance = this; }

	public static UpdateController getInstance()
	{
		if (instance == null)
			instance = new UpdateController();
		return instance;
	}

	public void notesRules(Object sender) { }
	public void notesPrefs(Object sender) { }
	public void notesHosting(Object sender) { }
	public void notesReadme(Object sender) { }
	public void notesChangelog(Object sender) { }
	public void gotoMaps(Object sender) { }
	public static void gotoThemes(Object sender) { }
	public static void gotoAI(Object sender) { }
	public void gotoBugReport(Object sender) { }
	public void gotoFeatureRequest(Object sender) { }
	public void gotoForums(Object sender) { }
	public void gotoWiki(Object sender) { }
	public void gotoLuxBuy(Object sender) { }
	public void gotoRankings(Object sender) { }
	public void gotoSillysoftHomepage(Object sender) { }
	public void checkForUpdate(Object sender) { }
}
