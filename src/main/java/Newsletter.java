/*
 * Builds a small sign-up window. Pressing the button sends the trimmed, URL-encoded address to the
 * tracker's newsletter page on a background thread, then shows the tracker's result text in the
 * label on the Swing event thread. The button stays disabled from the press until that answer
 * arrives.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URLEncoder;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The newsletter sign-up: an e-mail address sent to the tracker, whose answer is shown.
 */
public class Newsletter
{
	public static void show(Object sender)
	{
		final SSFrame frame = new SSFrame("Newsletter");
		final SSTextField email = new SSTextField("", 24);
		final JLabel answer = new JLabel("Your e-mail address, for news of new versions:");
		final SSButton send = new SSButton("Sign Up");
		send.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				send.setEnabled(false);
				answer.setText("Sending...");
				new Thread(new Runnable() {
					public void run()
					{
						String text;
						try {
							// Any exception, whether from encoding or the network, gives the
							// unreachable message. A null extraction is turned into the no-answer
							// text just below.
							text = XML.extract("result", UrlFetcher.getURL(LuxTracker.trackerAddress + "newsletter.php?email="
									+ URLEncoder.encode(email.getText().trim(), "UTF-8")));
						} catch (Exception ex) {
							text = "The newsletter server could not be reached.";
						}
						final String shown = text == null ? "The newsletter server gave no answer." : text;
						// The answer, the re-enabled button and the repack are handled on the
						// event thread. pack resizes the frame to fit a longer answer.
						SwingUtilities.invokeLater(new Runnable() {
							public void run()
							{
								answer.setText(shown);
								send.setEnabled(true);
								frame.pack();
							}
						});
					}
				}, "Newsletter").start();
			}
		});
		JPanel p = new JPanel(new java.awt.BorderLayout(6, 6));
		p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		p.add(answer, "North");
		p.add(email);
		p.add(send, "East");
		frame.getContentPane().add(p);
		// Enter in the text field presses Sign Up.
		frame.getRootPane().setDefaultButton(send);
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}
}
