package nl.ixvodex.util;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.UnaryOperator;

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
        if (svgIconReader != null && name.toLowerCase().endsWith(".svg"))
            return SVG_ICON_CACHE.computeIfAbsent(url.toString(), u -> {
                try (java.io.InputStream inputStream = url.openStream()) {
                    return svgIconReader.apply(inputStream, name);
                } catch (java.io.IOException e) {
                    throw new java.io.UncheckedIOException(e);
                }
            });
        return ICON_CACHE.computeIfAbsent(url.toString(), u -> iconAdapter.apply(new ImageIcon(url, name)));
    }

    private static final Map<String, ImageIcon> ICON_CACHE = new ConcurrentHashMap<>();
    private static volatile UnaryOperator<ImageIcon> iconAdapter = UnaryOperator.identity();

    /**
     * Every icon read by getIcon passes through the adapter (a look and feel recolours and scales
     * them there); the read icons are kept until clearIconCache.
     */
    public static void setIconAdapter(UnaryOperator<ImageIcon> adapter) {
        iconAdapter = adapter == null ? UnaryOperator.identity() : adapter;
    }

    private static final Map<String, Icon> SVG_ICON_CACHE = new ConcurrentHashMap<>();
    private static volatile java.util.function.BiFunction<java.io.InputStream, String, Icon> svgIconReader = null;

    /**
     * getIcon reads the .svg images through the reader (an image reader does not read them); the
     * read icons are kept until clearIconCache.
     */
    public static void setSvgIconReader(java.util.function.BiFunction<java.io.InputStream, String, Icon> reader) {
        svgIconReader = reader;
    }

    public static void clearIconCache() {
        ICON_CACHE.clear();
        SVG_ICON_CACHE.clear();
    }

    /**
     * The icon's image passed through the filter (for example an RGBImageFilter).
     */
    public static ImageIcon applyImageFilter(ImageIcon icon, ImageFilter filter) {
        Image image = Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(icon.getImage().getSource(), filter));
        ImageIcon res = new ImageIcon(image);
        res.setDescription(icon.getDescription());
        return res;
    }

    /**
     * The icon at a percentage of its size: 16 pixels at 150 gives 24.
     */
    public static ImageIcon getScaledInstance(ImageIcon icon, int percentage) {
        int width = Math.max(1, icon.getIconWidth() * percentage / 100);
        int height = Math.max(1, icon.getIconHeight() * percentage / 100);
        ImageIcon res = new ImageIcon(icon.getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH));
        res.setDescription(icon.getDescription());
        return res;
    }
}
