/*
 * Defines fixed named colours as constants. At class load it indexes each public static HtmlColor
 * field under a normalised name, so get can look a colour up by a configured name in spaced,
 * camel-case or underscore form.
 */
package nl.ixvodex.util;

import java.awt.Color;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A color of the HTML color names, e.g. CORNFLOWER_BLUE is #6495ED.
 */
public final class HtmlColor extends Color {

    public static final HtmlColor BLACK = new HtmlColor(0x000000);
    public static final HtmlColor BLUE = new HtmlColor(0x0000FF);
    public static final HtmlColor RED = new HtmlColor(0xFF0000);
    public static final HtmlColor GREEN = new HtmlColor(0x008000);
    public static final HtmlColor AQUAMARINE = new HtmlColor(0x7FFFD4);
    public static final HtmlColor BROWN = new HtmlColor(0xA52A2A);
    public static final HtmlColor CADET_BLUE = new HtmlColor(0x5F9EA0);
    public static final HtmlColor CORAL = new HtmlColor(0xFF7F50);
    public static final HtmlColor CORNFLOWER_BLUE = new HtmlColor(0x6495ED);
    public static final HtmlColor CYAN = new HtmlColor(0x00FFFF);
    public static final HtmlColor DARK_GOLDENROD = new HtmlColor(0xB8860B);
    public static final HtmlColor DARK_GREEN = new HtmlColor(0x006400);
    public static final HtmlColor DEEP_PINK = new HtmlColor(0xFF1493);
    public static final HtmlColor DEEP_SKY_BLUE = new HtmlColor(0x00BFFF);
    public static final HtmlColor FIREBRICK = new HtmlColor(0xB22222);
    public static final HtmlColor GOLD = new HtmlColor(0xFFD700);
    public static final HtmlColor LIGHT_CORAL = new HtmlColor(0xF08080);
    public static final HtmlColor BLUE_VIOLET = new HtmlColor(0x8A2BE2);
    public static final HtmlColor MAGENTA = new HtmlColor(0xFF00FF);
    public static final HtmlColor MEDIUM_ORCHID = new HtmlColor(0xBA55D3);
    public static final HtmlColor MEDIUM_VIOLET_RED = new HtmlColor(0xC71585);
    public static final HtmlColor MEDIUM_SPRING_GREEN = new HtmlColor(0x00FA9A);
    public static final HtmlColor ORANGE = new HtmlColor(0xFFA500);
    public static final HtmlColor ROYAL_BLUE = new HtmlColor(0x4169E1);
    public static final HtmlColor SEA_GREEN = new HtmlColor(0x2E8B57);
    public static final HtmlColor SKY_BLUE = new HtmlColor(0x87CEEB);
    public static final HtmlColor VIOLET = new HtmlColor(0xEE82EE);
    public static final HtmlColor CHOCOLATE = new HtmlColor(0xD2691E);
    // (used by chart's table renderers): X11 colours
    public static final HtmlColor BLANCHED_ALMOND = new HtmlColor(0xFFEBCD);
    public static final HtmlColor LIGHT_BLUE = new HtmlColor(0xADD8E6);
    public static final HtmlColor LIGHT_SEA_GREEN = new HtmlColor(0x20B2AA);
    public static final HtmlColor LIGHT_GOLDENROD = new HtmlColor(0xEEDD82);
    public static final HtmlColor LIGHT_YELLOW2 = new HtmlColor(0xEEEED1);
    public static final HtmlColor CORNSILK2 = new HtmlColor(0xEEE8CD);

    /**
     * Opaque colour from 0xRRGGBB; Color sets its alpha to 255.
     */
    private HtmlColor(int rgb) {
        super(rgb);
    }

    /**
     * No colour: fully transparent, e.g. a shape without fill. Compared by identity.
     */
    public static final HtmlColor NONE = new HtmlColor(0x00000000, true);

    /**
     * With hasAlpha the top byte is the alpha, so 0x00000000 gives NONE an alpha of 0, which makes
     * it fully transparent.
     */
    private HtmlColor(int rgba, boolean hasAlpha) {
        super(rgba, hasAlpha);
    }

    // (used by LookupUtils, CastorUtils, DisplayOptions): the colour of a name as configured
    // ("cornflower blue", "CornflowerBlue" or "CORNFLOWER_BLUE"), null when it names none of these.
    private static final Map<String, HtmlColor> BY_NAME = new HashMap<String, HtmlColor>();

    static {
        // Static initialisers run in text order, so this runs after every constant above has been
        // assigned; placed above a constant, field.get would give null for it. getFields returns
        // only public fields.
        for (Field field : HtmlColor.class.getFields()) {
            // Only static fields of type HtmlColor are kept. NONE is one of them, so get("none")
            // returns it.
            if (field.getType() != HtmlColor.class || !Modifier.isStatic(field.getModifiers())) continue;
            try {
                BY_NAME.put(key(field.getName()), (HtmlColor) field.get(null));
            } catch (IllegalAccessException e) {
                // Turns the checked exception into an unchecked one, which fails the
                // initialisation of the class.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Drops spaces and underscores and lower-cases, so "cornflower blue", "CornflowerBlue" and
     * "CORNFLOWER_BLUE" all become "cornflowerblue". The root locale keeps this the same under any
     * default locale, e.g. a Turkish one where "I" would lower to a dotless i.
     */
    private static String key(String name) {
        return name.replace(" ", "").replace("_", "").toLowerCase(Locale.ROOT);
    }

    /**
     * Trims before keying, so surrounding blanks are ignored. Null, and any name that normalises
     * to no field, give null.
     */
    public static HtmlColor get(String name) {
        if (name == null) return null;
        return BY_NAME.get(key(name.trim()));
    }
}
