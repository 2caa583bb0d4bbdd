/**
 * Stand-in for the outside sales service's licence check. No such service can be reached from
 * here, so this check always refuses: the program stays the trial.
 */
public class EsellerateWrapper
{
	public static boolean validRegistration(String name, String code)
	{
		return false;
	}
}
