package nl.ixvodex.util;

import java.awt.RenderingHints;

/**
 * Filled circle masks, one per diameter (pixels), made on first use.
 */
public class CircleBitmapMaskFactory {
    private final int[] diameters;
    private final BitmapMask[] masks;

    public CircleBitmapMaskFactory(int[] diameters) {
        this.diameters = diameters;
        this.masks = new BitmapMask[diameters.length];
    }

    /**
     * The circle of the diameter at index; null for an index with no diameter.
     */
    public synchronized BitmapMask getMask(int index) {
        if (index < 0 || index >= diameters.length) return null;
        BitmapMask res = masks[index];
        if (res != null) return res;
        final int diameter = Math.max(1, diameters[index]);
        res = BitmapMask.create(diameter + 1, g -> {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            g.fillOval(0, 0, diameter, diameter);
        });
        masks[index] = res;
        return res;
    }
}
