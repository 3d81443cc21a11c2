package nl.ixvodex.libx.openmap;

import java.awt.Transparency;

import nl.ixvodex.util.ImageCache;

/**
 * A layer that paints through an off-screen image of the map bean when it needs one, for example
 * to compose transparent tiles; getTransparency tells what kind of image it needs.
 */
public interface TemporaryImageConsumer extends Transparency {
    boolean isTemporaryImageRequired();

    /**
     * Called with the image before painting and with null afterwards.
     */
    void setTemporaryImage(ImageCache temporaryImage);
}
