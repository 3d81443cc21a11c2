package nl.ixvodex.util;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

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
}
