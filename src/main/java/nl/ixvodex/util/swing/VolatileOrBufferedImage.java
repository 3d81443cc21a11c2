package nl.ixvodex.util.swing;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;

/**
 * An off-screen image to paint into and draw from: an accelerated (volatile) image where the
 * screen offers one, else a buffered image. A volatile image is used only while no XOR painting
 * is required and acceleration is not disabled, since XOR painting needs the buffered image.
 * <p>
 * validate makes the image fit the size and tells whether its contents are still there: false
 * after it was made anew, restored after a loss, or marked dirty; the caller then paints it
 * again. Draw from it in a loop while contentsLost says the volatile contents were lost.
 */
public class VolatileOrBufferedImage {
    public static final VolatileOrBufferedImage[] EMPTY_ARRAY = new VolatileOrBufferedImage[0];

    /** XOR painting works only on the buffered image here, not on the accelerated one. */
    public static final boolean XOR_HARDWARE_SUPPORT = false;

    private final int transparency;
    private boolean xorSupportRequired = false;
    private boolean hardwareAccelerationDisabled = false;
    private VolatileImage volatileImage = null;
    private BufferedImage bufferedImage = null;
    private Graphics2D graphics = null;
    private boolean dirty = true;

    /** Live instances, held weakly, for clearSoftMemoryCache. */
    private static final java.util.Set<VolatileOrBufferedImage> INSTANCES =
        java.util.Collections.synchronizedSet(java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>()));

    {
        INSTANCES.add(this);
    }

    /**
     * Frees the cached (accelerated) copies of all live images. Buffered contents stay; volatile
     * contents are lost and painted again, as after any other loss.
     */
    public static void clearSoftMemoryCache() {
        synchronized (INSTANCES) {
            for (VolatileOrBufferedImage image : INSTANCES) {
                Image current = image.getImage();
                if (current != null) current.flush();
            }
        }
    }

    public VolatileOrBufferedImage() {
        this(Transparency.TRANSLUCENT);
    }

    public VolatileOrBufferedImage(int transparency) {
        this.transparency = transparency;
    }

    public int getTransparency() {
        return transparency;
    }

    public void setXorSupportRequired(boolean xorSupportRequired) {
        if (this.xorSupportRequired == xorSupportRequired) return;
        this.xorSupportRequired = xorSupportRequired;
        release();
    }

    public void setHardwareAccelerationDisabled(boolean hardwareAccelerationDisabled) {
        if (this.hardwareAccelerationDisabled == hardwareAccelerationDisabled) return;
        this.hardwareAccelerationDisabled = hardwareAccelerationDisabled;
        release();
    }

    /**
     * Makes the image width x height (at least 1 x 1) for the configuration (null: a buffered
     * image of its own); true when the former contents are still there.
     */
    public boolean validate(int width, int height, GraphicsConfiguration graphicsConfiguration) {
        width = Math.max(1, width);
        height = Math.max(1, height);
        boolean valid = !dirty;
        dirty = false;
        if (useVolatileImage(graphicsConfiguration)) {
            if (bufferedImage != null) release();
            if (volatileImage == null || volatileImage.getWidth() != width || volatileImage.getHeight() != height) {
                release();
                volatileImage = graphicsConfiguration.createCompatibleVolatileImage(width, height, transparency);
                return false;
            }
            int code = volatileImage.validate(graphicsConfiguration);
            if (code == VolatileImage.IMAGE_INCOMPATIBLE) {
                release();
                volatileImage = graphicsConfiguration.createCompatibleVolatileImage(width, height, transparency);
                return false;
            }
            if (code == VolatileImage.IMAGE_RESTORED) {
                if (graphics != null) graphics.dispose();
                graphics = null;
                return false;
            }
            return valid;
        }
        if (volatileImage != null) release();
        if (bufferedImage == null || bufferedImage.getWidth() != width || bufferedImage.getHeight() != height) {
            release();
            bufferedImage = graphicsConfiguration != null && !xorSupportRequired
                ? graphicsConfiguration.createCompatibleImage(width, height, transparency)
                : new BufferedImage(width, height, transparency == Transparency.OPAQUE ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
            return false;
        }
        return valid;
    }

    private boolean useVolatileImage(GraphicsConfiguration graphicsConfiguration) {
        return graphicsConfiguration != null && !xorSupportRequired && !hardwareAccelerationDisabled && !GraphicsEnvironment.isHeadless();
    }

    private void release() {
        if (graphics != null) graphics.dispose();
        graphics = null;
        if (volatileImage != null) volatileImage.flush();
        volatileImage = null;
        if (bufferedImage != null) bufferedImage.flush();
        bufferedImage = null;
        dirty = true;
    }

    /** The next validate reports the contents gone, so the owner paints the image again. */
    public void markDirty() {
        dirty = true;
    }

    public Image getImage() {
        return volatileImage != null ? volatileImage : bufferedImage;
    }

    /** The graphics of the current image, the same object until the image is made anew. */
    public Graphics2D getGraphics() {
        if (graphics == null) graphics = volatileImage != null ? volatileImage.createGraphics() : bufferedImage.createGraphics();
        return graphics;
    }

    public boolean contentsLost() {
        return volatileImage != null && volatileImage.contentsLost();
    }

    public int getWidth() {
        Image image = getImage();
        return image == null ? 0 : image.getWidth(null);
    }

    public int getHeight() {
        Image image = getImage();
        return image == null ? 0 : image.getHeight(null);
    }
}
