package nl.ixvodex.util;

import java.awt.Color;

/**
 * A colour whose value can be changed after it is made, so that everything holding it shows the
 * new value; it remembers the value it was made with.
 */
public class EditableColor extends Color {
    private final int initialRGB;
    private int rgb;

    /**
     * argb as for Color(int, boolean): without hasAlpha the colour is opaque.
     */
    public EditableColor(int argb, boolean hasAlpha) {
        super(argb, hasAlpha);
        this.initialRGB = super.getRGB();
        this.rgb = initialRGB;
    }

    public int getInitialRGB() {
        return initialRGB;
    }

    /**
     * The current value; Color's component getters read it through this method.
     */
    @Override
    public int getRGB() {
        return rgb;
    }

    public void setRGB(int argb) {
        this.rgb = argb;
    }

    // (used by GeoDatumShapeLayer): a colour holding the value (alpha included) of the given one
    public EditableColor(Color color) {
        this(color.getRGB(), true);
    }

    // (used by LayerPanel): the colour it was made with
    public Color getInitialColor() {
        return new Color(initialRGB, true);
    }

    /**
     * Changes the alpha (0 transparent to 255 opaque), keeping the red, green and blue.
     */
    public void setAlpha(int alpha) {
        this.rgb = ((alpha & 0xFF) << 24) | (rgb & 0xFFFFFF);
    }
}
