package nl.ixvodex.util;

import java.awt.Color;

/**
 * Named colours, with the RGB values of the X11 colour names (e.g. "wheat", "DarkSeaGreen1").
 */
public final class HtmlColors {
    public static final Color WHEAT = new Color(0xF5DEB3);
    public static final Color DARK_SEA_GREEN1 = new Color(0xC1FFC1);
    public static final Color GRAY86 = new Color(0xDBDBDB);

    private HtmlColors() {
    }
}
