package nl.ixvodex.util;

import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;

/**
 * An off-screen image that is kept between paints and made again only when the size changes or
 * it is marked dirty. validate tells the caller whether the kept content can be drawn as is.
 */
public final class ImageCache {
    public static final ImageCache[] EMPTY_ARRAY = new ImageCache[0];

    private final int transparency;
    private BufferedImage image = null;
    private boolean dirty = true;

    public ImageCache() {
        this(Transparency.TRANSLUCENT);
    }

    public ImageCache(int transparency) {
        this.transparency = transparency;
    }

    public int getTransparency() {
        return transparency;
    }

    public boolean validate(int width, int height, GraphicsConfiguration graphicsConfiguration) {
        return validate(width, height, graphicsConfiguration, false);
    }

    /**
     * Returns true when the image has the size and its content is still valid. Otherwise the
     * image is made (again) or cleared, the dirty mark is removed and false is returned: the
     * caller must paint it.
     */
    public boolean validate(int width, int height, GraphicsConfiguration graphicsConfiguration, boolean accelerated) {
        width = Math.max(1, width);
        height = Math.max(1, height);
        if (image != null && image.getWidth() == width && image.getHeight() == height) {
            if (!dirty) return true;
            clearImage();
            dirty = false;
            return false;
        }
        image = graphicsConfiguration != null
                ? graphicsConfiguration.createCompatibleImage(width, height, transparency)
                : new BufferedImage(width, height, transparency == Transparency.OPAQUE ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
        dirty = false;
        return false;
    }

    public Image getImage() {
        return image;
    }

    /**
     * No accelerated (volatile) copy is kept.
     */
    public VolatileImage getAcceleratedImage() {
        return null;
    }

    public Graphics2D createGraphics() {
        if (image == null) throw new IllegalStateException("validate first");
        return image.createGraphics();
    }

    /**
     * True when the content is no longer valid (marked dirty, or never painted).
     */
    public boolean contentsLost() {
        return dirty || image == null;
    }

    public void markDirty() {
        dirty = true;
    }

    public void clear() {
        image = null;
        dirty = true;
    }

    private void clearImage() {
        if (transparency == Transparency.OPAQUE) return;
        Graphics2D g = image.createGraphics();
        try {
            g.setComposite(java.awt.AlphaComposite.Clear);
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
        } finally {
            g.dispose();
        }
    }
}
