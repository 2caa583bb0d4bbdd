/*
 * A JCheckBox built either from a label and a starting state or from an Action.
 */
import javax.swing.Action;
import javax.swing.JCheckBox;

public class SSCheckBox extends JCheckBox
{
	public SSCheckBox(String text, boolean selected)
	{
		super(text, selected);
	}

	public SSCheckBox(Action action)
	{
		super(action);
	}
}
