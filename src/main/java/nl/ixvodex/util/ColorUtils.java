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

    // (used by ShapePainter, SymbolLayer, GeoDatumShapeLayer, BufferedMapBeanx, ...): background to clear
    // off-screen ARGB images with
    public static final Color TRANSPARENT_COLOR = new Color(0, 0, 0, 0);

    // (used by ClassBreaks): count colours fading from first to last, both included, alpha too
    public static Color[] getGradientColors(Color first, Color last, int count) {
        Color[] res = new Color[count];
        for (int i = 0; i < count; i++) {
            float f = count == 1 ? 0f : (float) i / (count - 1);
            res[i] = new Color(
                    Math.round(first.getRed() + f * (last.getRed() - first.getRed())),
                    Math.round(first.getGreen() + f * (last.getGreen() - first.getGreen())),
                    Math.round(first.getBlue() + f * (last.getBlue() - first.getBlue())),
                    Math.round(first.getAlpha() + f * (last.getAlpha() - first.getAlpha())));
        }
        return res;
    }

    // (used by LayerPanel): the colour with the given alpha (0..255)
    // (used by explorer: ShapeResourceLayer): the ARGB values of the colours, 0 (nothing painted) for
    // a null colour; null for a null array
    public static int[] toRgbArray(Color[] colors) {
        if (colors == null) return null;
        int[] res = new int[colors.length];
        for (int i = 0; i < colors.length; i++) res[i] = colors[i] == null ? 0 : colors[i].getRGB();
        return res;
    }

    public static Color createAlphaColor(Color color, int alpha) {
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
    }

    // (timeseries table renderers): the colour with red, green and blue inverted, alpha kept,
    // for a selected cell
    public static Color invertColor(Color color) {
        return new Color(255 - color.getRed(), 255 - color.getGreen(), 255 - color.getBlue(), color.getAlpha());
    }

    /**
     * The ARGB hexadecimal text of the colour, e.g. "ffff0000" for opaque red, as
     * createAlphaColor(String) reads it.
     */
    public static String toHexString(Color color) {
        return Integer.toHexString(color.getRGB());
    }

    /**
     * The RGB hexadecimal text of the colour, e.g. "ff0000" for red; the alpha is left out (the callers put the '#'
     * before it where HTML, CSS or SVG needs one).
     */
    public static String toHexStringWithoutAlpha(Color color) {
        return String.format("%06x", color.getRGB() & 0xFFFFFF);
    }
}
