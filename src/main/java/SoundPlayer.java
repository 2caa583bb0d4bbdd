import java.net.URL;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

/**
 * Plays a class-resource sound. Having no audio device is not an error.
 */
public class SoundPlayer
{
	URL url;

	public SoundPlayer(String name)
	{
		// A missing resource leaves url null, and play() then does nothing.
		url = SoundPlayer.class.getResource(name);
	}

	public void play()
	{
		if (url == null)
			return;
		try {
			final Clip clip = AudioSystem.getClip();
			clip.open(AudioSystem.getAudioInputStream(url));
			// Each play opens its own clip, so sounds can overlap. Closing on STOP frees the line.
			clip.addLineListener(new LineListener() {
				public void update(LineEvent e)
				{
					if (e.getType() == LineEvent.Type.STOP)
						clip.close();
				}
			});
			clip.start();
		} catch (Throwable t) {
			// no audio device here: stay silent
		}
	}
}
