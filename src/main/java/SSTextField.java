/*
 * A JTextField built from its starting text and a column count.
 */
import javax.swing.JTextField;

public class SSTextField extends JTextField
{
	public SSTextField(String text, int columns)
	{
		super(text, columns);
	}
}
