package nl.ixvodex.util;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

/**
 * Reading images.
 */
public final class ImageUtils {
    private ImageUtils() {
    }

    /**
     * Reads a png, gif, jpg or bmp image; an IOException naming the file when the stream holds no
     * image that can be read.
     */
    public static BufferedImage read(InputStream inputStream, String fileName) throws IOException {
        final BufferedImage res = ImageIO.read(inputStream);
        if (res == null) throw new IOException("Not a readable image " + fileName);
        return res;
    }

    /**
     * The component painted as it is (its present size) into a new image with transparency, e.g.
     * a check box turned into an icon.
     */
    public static BufferedImage createImage(JComponent component) {
        final BufferedImage res = new BufferedImage(component.getWidth(), component.getHeight(), BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g = res.createGraphics();
        try {
            component.paint(g);
        } finally {
            g.dispose();
        }
        return res;
    }
}
