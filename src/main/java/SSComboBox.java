/*
 * A JComboBox built either empty or from an array of items.
 */
import javax.swing.JComboBox;

public class SSComboBox extends JComboBox
{
	public SSComboBox()
	{
		super();
	}

	public SSComboBox(Object[] items)
	{
		super(items);
	}
}
