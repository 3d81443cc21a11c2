package nl.ixvodex.fews.util;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.util.EditableColor;
import nl.ixvodex.util.HtmlColor;

/**
 * Hands out colors from a fixed palette so that no two users get the same one while they hold it.
 * Colors are keyed by RGB value.
 */
public class UniqueColorReleaser {
    private Map<Integer, Color> reservedColors = new HashMap<Integer, Color>();
    // the colours handed out, in order; the default palette unless the constructor gets one
    private List<? extends Color> palette = RELEASABLE_COLORS_LIST;
    private Map<Integer, Color> usedColors = null;
    private Map<Integer, Color> freeColors = null;

    private static final List<HtmlColor> RELEASABLE_COLORS_LIST = new ArrayList<HtmlColor>();
    private static final Map<Integer, HtmlColor> DISPENSIBLE_COLORS;

    static {
        RELEASABLE_COLORS_LIST.add(HtmlColor.BLUE);
        RELEASABLE_COLORS_LIST.add(HtmlColor.RED);
        RELEASABLE_COLORS_LIST.add(HtmlColor.GREEN);
        RELEASABLE_COLORS_LIST.add(HtmlColor.AQUAMARINE);
        RELEASABLE_COLORS_LIST.add(HtmlColor.BROWN);
        RELEASABLE_COLORS_LIST.add(HtmlColor.CADET_BLUE);
        RELEASABLE_COLORS_LIST.add(HtmlColor.CORAL);
        RELEASABLE_COLORS_LIST.add(HtmlColor.CORNFLOWER_BLUE);
        RELEASABLE_COLORS_LIST.add(HtmlColor.CYAN);
        RELEASABLE_COLORS_LIST.add(HtmlColor.DARK_GOLDENROD);
        RELEASABLE_COLORS_LIST.add(HtmlColor.DARK_GREEN);
        RELEASABLE_COLORS_LIST.add(HtmlColor.DEEP_PINK);
        RELEASABLE_COLORS_LIST.add(HtmlColor.DEEP_SKY_BLUE);
        RELEASABLE_COLORS_LIST.add(HtmlColor.FIREBRICK);
        RELEASABLE_COLORS_LIST.add(HtmlColor.GOLD);
        RELEASABLE_COLORS_LIST.add(HtmlColor.LIGHT_CORAL);
        RELEASABLE_COLORS_LIST.add(HtmlColor.BLUE_VIOLET);
        RELEASABLE_COLORS_LIST.add(HtmlColor.MAGENTA);
        RELEASABLE_COLORS_LIST.add(HtmlColor.MEDIUM_ORCHID);
        RELEASABLE_COLORS_LIST.add(HtmlColor.MEDIUM_VIOLET_RED);
        RELEASABLE_COLORS_LIST.add(HtmlColor.MEDIUM_SPRING_GREEN);
        RELEASABLE_COLORS_LIST.add(HtmlColor.ORANGE);
        RELEASABLE_COLORS_LIST.add(HtmlColor.ROYAL_BLUE);
        RELEASABLE_COLORS_LIST.add(HtmlColor.SEA_GREEN);
        RELEASABLE_COLORS_LIST.add(HtmlColor.SKY_BLUE);
        RELEASABLE_COLORS_LIST.add(HtmlColor.VIOLET);
        RELEASABLE_COLORS_LIST.add(HtmlColor.CHOCOLATE);

        // Lookup by RGB value for reserveColor. Palette entries with equal RGB would collapse into
        // one key.
        DISPENSIBLE_COLORS = new HashMap<Integer, HtmlColor>(RELEASABLE_COLORS_LIST.size());
        for (int i = 0, n = RELEASABLE_COLORS_LIST.size(); i < n; i++) {
            HtmlColor color = RELEASABLE_COLORS_LIST.get(i);
            Integer key = color.getRGB();
            DISPENSIBLE_COLORS.put(key, color);
        }
    }

    public UniqueColorReleaser() {
        reset();
    }

    /**
     * Hands out the given colours (in order) instead of the default palette.
     */
    public UniqueColorReleaser(nl.ixvodex.util.UnmodifiableList<Color> colors) {
        List<Color> list = new ArrayList<Color>(colors.size());
        for (int i = 0; i < colors.size(); i++) list.add(colors.get(i));
        this.palette = list;
        reset();
    }

    /**
     * Only palette colors can be reserved; others are ignored. A reserved color leaves the free
     * pool, so the no-argument getUniqueColor never hands it out.
     */
    public void reserveColor(Color color) {
        Integer key = color.getRGB();
        Color htmlColor = palette == RELEASABLE_COLORS_LIST ? DISPENSIBLE_COLORS.get(key) : getPaletteColor(key);
        if (htmlColor == null) {
            return;
        }
        reservedColors.put(key, htmlColor);
        freeColors.remove(key);
    }

    public void reset() {
        // The LinkedHashMap keeps palette order, so free colors are handed out starting with BLUE.
        // Reservations are not cleared here and survive a reset.
        freeColors = new LinkedHashMap<Integer, Color>(palette.size());
        for (int i = 0, n = palette.size(); i < n; i++) {
            Color color = palette.get(i);
            Integer key = color.getRGB();
            if (!reservedColors.containsKey(key)) {
                freeColors.put(key, color);
            }
        }
        usedColors = new HashMap<Integer, Color>();
    }

    public void stopUsingColor(Color color) {
        Integer key = color instanceof EditableColor ? ((EditableColor)color).getInitialRGB() : color.getRGB();
        // Only colors recorded as used go back to the pool. That includes a preferred color from
        // outside the palette, which can then be handed out like a palette color.
        Color htmlColor = usedColors.remove(key);
        if (htmlColor != null) {
            freeColors.put(key, htmlColor);
        }
    }

    public Color getUniqueColor() {
        if (freeColors.isEmpty()) {
            // When the palette is exhausted, BLACK is returned every time and is not tracked as
            // used.
            return HtmlColor.BLACK;
        }
        Color color = freeColors.values().iterator().next();
        Integer key = color.getRGB();
        freeColors.remove(key);
        usedColors.put(key, color);
        return color;
    }

    public Color getUniqueColor(Color preferedColor) {

        //if preferedColor is an EditableColor, its initialRGB is used
        //because this initialRGB is used during the last drawing
        //the color of the editable them might be changed, not preventing unique color
        Integer key;
        if (preferedColor instanceof EditableColor) {
            key = ((EditableColor)preferedColor).getInitialRGB();
        }
        else {
            key = preferedColor.getRGB();
        }

        //if color is reserved use reserved color wise that it is unique
        if (reservedColors.containsKey(key)) {
            // The palette instance is returned, not the caller's object. The reservation is
            // consumed and the color now counts as used.
            Color htmlColor = reservedColors.remove(key);
            usedColors.put(key, htmlColor);
            return htmlColor;
        }

        //is the color is in use, take an unique color and let it be
        if (usedColors.containsKey(key)) {
            return getUniqueColor();
        }

        //color is free, so use it from now on, or until we run out of colors
        usedColors.put(key, preferedColor);
        freeColors.remove(key);
        return preferedColor;
    }

    private Color getPaletteColor(int rgb) {
        for (Color color : palette) {
            if (color.getRGB() == rgb) return color;
        }
        return null;
    }

    /**
     * The default palette, in the order the colours are handed out.
     */
    public static final nl.ixvodex.util.UnmodifiableList<Color> DEFAULT_COLORS = nl.ixvodex.util.UnmodifiableList.asList(RELEASABLE_COLORS_LIST.toArray(new Color[0]));
}
