/*
 * Wraps images as a Swing icon whose image is a BufferedImage, so pixel access and memory
 * accounting work on it. Each constructor passes a BufferedImage to super, converting other images
 * through toBufferedImage. The URL and file constructors read with ImageIO and go through read,
 * which turns an unreadable source into an IOException.
 */
package nl.ixvodex.util;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * An ImageIcon whose image is always a BufferedImage, so its pixels can be read and its memory size
 * is known.
 */
public class BufferedImageIcon extends ImageIcon implements MemorySizeProvider {

    public BufferedImageIcon(BufferedImage image) {
        super(image);
    }

    public BufferedImageIcon(Image image) {
        super(toBufferedImage(image));
    }

    public BufferedImageIcon(Image image, String description) {
        super(toBufferedImage(image), description);
    }

    public BufferedImageIcon(URL url, String description) throws IOException {
        // ImageIO.read returns null when no reader handles the data; read rejects that so no icon
        // is built without an image.
        this(read(ImageIO.read(url), url), description);
    }

    public BufferedImageIcon(File file) throws IOException {
        this(read(ImageIO.read(file), file), file.getPath());
    }

    private static BufferedImage read(BufferedImage image, Object source) throws IOException {
        if (image == null) throw new IOException("Not an image: " + source);
        return image;
    }

    @Override
    public BufferedImage getImage() {
        // The cast holds because each constructor hands super a BufferedImage.
        return (BufferedImage) super.getImage();
    }

    @Override
    public long getMemorySize() {
        return MemorySizeUtils.getShallowSizeOfInstanceOf(BufferedImageIcon.class) + MemorySizeUtils.sizeOf(getImage());
    }

    public static BufferedImage toBufferedImage(Image image) {
        if (image instanceof BufferedImage) return (BufferedImage) image;
        // waits for a toolkit image to be loaded so its size is known
        ImageIcon loaded = new ImageIcon(image);
        // An image whose size is unknown reports -1; clamping to 1 keeps BufferedImage from
        // rejecting the size and yields a transparent 1 x 1 image.
        int width = Math.max(1, loaded.getIconWidth());
        int height = Math.max(1, loaded.getIconHeight());
        BufferedImage res = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = res.createGraphics();
        try {
            g.drawImage(loaded.getImage(), 0, 0, null);
        } finally {
            g.dispose();
        }
        return res;
    }
}
