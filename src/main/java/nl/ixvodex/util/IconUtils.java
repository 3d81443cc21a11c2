package nl.ixvodex.util;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Icons read from the class path.
 */
public final class IconUtils {
    private IconUtils() {
    }

    /**
     * The icon painted into an image of its size.
     */
    public static BufferedImageIcon toBufferedImageIcon(Icon icon) {
        if (icon instanceof BufferedImageIcon) return (BufferedImageIcon) icon;
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(Math.max(1, icon.getIconWidth()),
                Math.max(1, icon.getIconHeight()), java.awt.image.BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = image.createGraphics();
        try {
            icon.paintIcon(null, g, 0, 0);
        } finally {
            g.dispose();
        }
        return new BufferedImageIcon(image);
    }

    /**
     * The image dir/name beside the class (its package folder); null when there is no such
     * resource.
     */
    /**
     * Reads an image (png, gif, jpg, bmp) from the stream; the stream is not closed.
     */
    public static BufferedImageIcon createIcon(java.io.InputStream inputStream) throws java.io.IOException {
        java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(inputStream);
        if (image == null) throw new java.io.IOException("Not a supported image");
        return new BufferedImageIcon(image);
    }

    public static Icon getIcon(Class<?> clazz, String dir, String name) {
        URL url = clazz.getResource(dir + '/' + name);
        if (url == null) return null;
        return new ImageIcon(url);
    }
}
