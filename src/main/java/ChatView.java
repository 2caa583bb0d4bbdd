import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The chat of a network game: the lines said so far above a field to type in. It sits below the
 * board, or in a window of its own (NetBoss.goSolo).
 */
public class ChatView extends JPanel
{
	JTextArea lines = new JTextArea(4, 40);
	JTextField field = new JTextField();

	ChatView(final NetBoss boss)
	{
		super(new BorderLayout());
		lines.setEditable(false);
		lines.setLineWrap(true);
		lines.setWrapStyleWord(true);
		add(new JScrollPane(lines));
		add(field, BorderLayout.SOUTH);
		field.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				String text = field.getText().trim();
				// The field is cleared even for blank input, but blank text is never said.
				field.setText("");
				if (text.length() > 0)
					boss.say(text);
			}
		});
	}

	/**
	 * May be called from any thread; the text is added on the Swing thread.
	 */
	void print(final String text)
	{
		// The game window is laid out off the Swing thread, holding the tree lock while it reads the
		// chat: take that lock first here too, so the two never wait on each other.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				synchronized (lines.getTreeLock()) {
					lines.append(text + "\n");
					// Moving the caret to the end scrolls to the newest line.
					lines.setCaretPosition(lines.getDocument().getLength());
				}
			}
		});
	}
}
