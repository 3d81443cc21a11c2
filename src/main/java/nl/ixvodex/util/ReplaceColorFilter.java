package nl.ixvodex.util;

import java.awt.image.RGBImageFilter;

/**
 * Replaces every pixel of one ARGB colour by another (FewsLookAndFeel recolours the black lines of
 * the icons with it).
 */
public class ReplaceColorFilter extends RGBImageFilter {
    private final int from;
    private final int to;

    public ReplaceColorFilter(int from, int to) {
        this.from = from;
        this.to = to;
        canFilterIndexColorModel = true;
    }

    @Override
    public int filterRGB(int x, int y, int rgb) {
        return rgb == from ? to : rgb;
    }
}
