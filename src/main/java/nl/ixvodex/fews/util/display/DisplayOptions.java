/*
 * Holds per-key display settings (color, line style, marker and marker size) read from an array of
 * configuration entries, keyed by each entry's key string. Each entry is converted once into an
 * immutable inner record, and later lookups are plain map reads. An unknown key gives a null color
 * and marker, a solid line style and size 6, while a known key returns what its entry holds,
 * including null for an unset color, line style or marker.
 */
package nl.ixvodex.fews.util.display;

import java.awt.Color;
import java.util.HashMap;

import nl.ixvodex.fews.castor.DisplayOptionsComplexType;
import nl.ixvodex.util.HtmlColor;

/**
 * Wrapper class to facilitate access to DisplayOptionsComplexType[].
 */
public class DisplayOptions
{
    /**
     * Immutable snapshot of one entry's settings, already converted from the configuration types.
     */
    private class DisplayOption
    {
        private final Color color;
        private final String linestyle;
        private final String marker;
        private final int markersize;

        private DisplayOption(Color color, String linestyle, String marker, int markersize)
        {
            this.color = color;
            this.linestyle = linestyle;
            this.marker = marker;
            this.markersize = markersize;
        }

        private Color getColor()
        {
            return color;
        }

        private String getLineStyle()
        {
            return linestyle;
        }

        public String getMarker()
        {
            return marker;
        }

        public int getMarkersize()
        {
            return markersize;
        }
    }

    private static final int DEFAULTMARKERSIZE = 6;
    private static final String DEFAULTLINESTYLE = new String("solid");
    /**
     * Raw map from key string to DisplayOption; an entry with the same key as an earlier one
     * replaces it.
     */
    private HashMap displayOptions;

    /**
     * A null array gives an empty set of options, so every lookup returns the unknown-key
     * defaults.
     */
    public static DisplayOptions createFromCator(DisplayOptionsComplexType[] castor)
    {
        if (castor == null)
        {
            return new DisplayOptions();
        }
        return new DisplayOptions(castor);
    }

    private DisplayOptions(DisplayOptionsComplexType[] castor)
    {
        if (castor == null)
        {
            throw new IllegalArgumentException("Argument 'castor' missing");
        }

        displayOptions = new HashMap(castor.length);
        for (int i = 0; i < castor.length; i++)
        {
            DisplayOptionsComplexType displayOptionsComplexType = castor[i];
            String key = displayOptionsComplexType.getKey();
            String preferredColor = displayOptionsComplexType.getPreferredColor();
            HtmlColor color = null;
            if(preferredColor != null) {
            	// The color text is resolved once here and stored as a Color.
            	color = HtmlColor.get(preferredColor);
            }
            String lineStyle = null;
            if (displayOptionsComplexType.getLineStyle() != null) {
            	lineStyle = displayOptionsComplexType.getLineStyle().toString();
            }
            String markerStyle = null;
            if (displayOptionsComplexType.getMarkerStyle() != null) {
            	markerStyle = displayOptionsComplexType.getMarkerStyle().toString();
            }
            // The marker size is taken as it stands, with no check of whether it was set.
            int markerSize = displayOptionsComplexType.getMarkerSize();
            DisplayOption displayOption = new DisplayOption(color, lineStyle, markerStyle, markerSize);
            displayOptions.put(key, displayOption);
        }
    }

    public DisplayOptions()
    {
        displayOptions = new HashMap();
    }

    public Color getColor(String key)
    {
        DisplayOption o = (DisplayOption)displayOptions.get(key);
        if (o == null) return null;
        return o.getColor();
    }

    public String getLineStyle(String key)
    {
        DisplayOption o = (DisplayOption)displayOptions.get(key);
        if (o == null) return DEFAULTLINESTYLE;
        // A known key with no line style returns null, not the solid default.
        return o.getLineStyle();
    }

    public String getMarker(String key)
    {
        DisplayOption o = (DisplayOption)displayOptions.get(key);
        if (o == null) return null;
        return o.getMarker();
    }

    public int getMarkersize (String key)
    {
        DisplayOption o = (DisplayOption)displayOptions.get(key);
        // The default size applies only to unknown keys.
        if (o == null) return DEFAULTMARKERSIZE;
        return o.getMarkersize();
    }
}
