// Stands in for OpenMap's com.bbn.openmap.util.ColorFactory (OpenMap is not served by a registry):
// colors from hex strings, "RRGGBB" opaque or "AARRGGBB" with alpha (a leading '#' or "0x" is
// skipped; a negative number is read as AARRGGBB bits).
package com.bbn.openmap.util;

import java.awt.Color;

public final class ColorFactory {

    private ColorFactory() {
    }

    public static Color parseColor(String colorString) throws NumberFormatException {
        String s = colorString.trim();
        if (s.startsWith("#")) s = s.substring(1);
        else if (s.startsWith("0x") || s.startsWith("0X")) s = s.substring(2);
        long value = Long.parseLong(s, 16);
        boolean alpha = s.length() > 6 || value < 0;
        return new Color((int) value, alpha);
    }
}
