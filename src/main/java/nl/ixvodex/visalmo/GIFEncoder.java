package nl.ixvodex.visalmo;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Encodes an image as GIF (through the JDK's GIF writer, which reduces the colours to a palette).
 */
public class GIFEncoder {
    private final BufferedImage image;

    public GIFEncoder(Image image) {
        this.image = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
        Graphics g = this.image.getGraphics();
        try {
            g.drawImage(image, 0, 0, null);
        } finally {
            g.dispose();
        }
    }

    public void Write(OutputStream output) throws IOException {
        if (!ImageIO.write(image, "gif", output)) throw new IOException("No GIF writer");
    }
}
