package nl.ixvodex.util;

import java.awt.Color;

/**
 * Colour helpers.
 */
public final class ColorUtils {
    private ColorUtils() {
    }

    /**
     * The colour of an ARGB hexadecimal text, e.g. "FFFF0000" for opaque red, as written by
     * Integer.toHexString(color.getRGB()).
     */
    public static Color createAlphaColor(String argbHex) {
        return new Color((int) Long.parseLong(argbHex.trim(), 16), true);
    }

    // S5b (GrayscaleImageTimeSeriesParser): fully transparent, to clear an ARGB image with
    public static final Color TRANSPARENT_COLOR = new Color(0, 0, 0, 0);
}
