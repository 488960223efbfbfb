import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * Stand-in for the third-party GIF writer that HttpClient.getImage expects beside the program:
 * it writes the image as a GIF through javax.imageio.
 */
public class GIFEncoder
{
	private BufferedImage image;

	public GIFEncoder(Image source)
	{
		Image loaded = new ImageIcon(source).getImage();	// waits until the image is produced
		image = new BufferedImage(loaded.getWidth(null), loaded.getHeight(null), BufferedImage.TYPE_INT_ARGB);
		image.getGraphics().drawImage(loaded, 0, 0, null);
	}

	public void Write(OutputStream output) throws IOException
	{
		ImageIO.write(image, "gif", output);
		output.flush();
	}
}
