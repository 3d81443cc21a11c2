// Stands in for OpenMap's com.bbn.openmap.layer.util.LayerUtils (OpenMap is not served by a
// registry): reading layer properties.
package com.bbn.openmap.layer.util;

import java.awt.Color;
import java.util.Properties;

import com.bbn.openmap.util.ColorFactory;

public final class LayerUtils {

    private LayerUtils() {
    }

    /** The color of property propName (hex, see ColorFactory), else of dfault. */
    public static Color parseColorFromProperties(Properties p, String propName, String dfault) throws NumberFormatException {
        return ColorFactory.parseColor(p.getProperty(propName, dfault));
    }
}
