import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.Timer;

/**
 * Shows an image in an undecorated window centred on a frame, then disposes itself.
 */
public class SplashScreen extends JWindow
{
	/**
	 * @param owner the window's owner, may be null
	 * @param image the image shown
	 * @param centre the frame the window is centred on
	 * @param waitTime milliseconds before the window goes
	 */
	public SplashScreen(Frame owner, URL image, Frame centre, int waitTime)
	{
		super(owner);
		getContentPane().add(new JLabel(new ImageIcon(image)));
		pack();
		setLocationRelativeTo(centre);
		setVisible(true);

		Timer timer = new Timer(waitTime, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		timer.setRepeats(false);
		timer.start();
	}
}
