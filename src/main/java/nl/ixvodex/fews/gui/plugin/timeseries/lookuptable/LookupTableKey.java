/*
 * Identifies a lookup table by y and x keys, with an optional label used only for display.
 * Equality, hashing and ordering use the two keys alone. The NONE instance has null fields, so
 * equals, hashCode, toString and xyKeysEqual check for it before reading them.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.lookuptable;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.None;
import nl.ixvodex.util.StringArrayUtils;

/**
 * Key of a lookup table (rating curve, scalar map or pseudo lookup table), made of the y and x location ids
 * and an optional label that is used as display text.
 */
public final class LookupTableKey implements Comparable<LookupTableKey>, None
{
    public static final Clasz<LookupTableKey> clasz = Clasz.get(LookupTableKey.class);
    public static final LookupTableKey NONE = new LookupTableKey();

    private final String yKey;
    private final String xKey;
    private final String label;

    private LookupTableKey()
    {
        yKey = null;
        xKey = null;
        label = null;
    }

    LookupTableKey(final String yKey, final String xKey, final String label)
    {
        Arguments.require.notNull(yKey).notNull(xKey).notNull(label);
        this.yKey = yKey;
        this.xKey = xKey;
        this.label = label;
    }

    LookupTableKey(final String yKey, final String xKey)
    {
        Arguments.require.notNull(yKey).notNull(xKey);
        this.yKey = yKey;
        this.xKey = xKey;
        this.label = null;
    }

    public String getYKey()
    {
        return yKey;
    }

    public String getXKey()
    {
        return xKey;
    }

    /**
     * True for NONE, and true for object-series keys, which hold the same location id twice.
     */
    public boolean xyKeysEqual()
    {
        if(this == NONE)
            return true;
        return xKey.equals(yKey);
    }

    public String toString()
    {
        if(this == NONE)
            return "NONE";
        // Without a label the text is the y key, a space and the x key, for example "A B".
        if (label == null)
        {
            return yKey + " " + xKey;
        }
        else
        {
            return label;
        }
    }

    public boolean equals(final Object obj)
    {
        if(this == obj)
            return true;

        if(obj == null)
            return false;
        
        // NONE equals only itself, which the identity check above already caught.
        if(this == NONE || obj == NONE)
            return false;

        // Requires an exact class match, then compares the keys, so keys that differ only in label
        // are equal.
        if (LookupTableKey.class != obj.getClass())
            return false;

        final LookupTableKey other = (LookupTableKey)obj;
        return this.compareTo(other) == 0;
    }

    /**
     * Based on the y and x keys only, consistent with equals.
     */
    public int hashCode()
    {
        if(this == NONE)
            return 0;
        return 31 * yKey.hashCode() + xKey.hashCode();
    }

    public int compareTo(final LookupTableKey other)
    {
        // Compares the y and x keys as a pair; the label plays no part.
        return StringArrayUtils.compare(new String[]{yKey, xKey}, new String[]{other.yKey, other.xKey});
    }

    public boolean isNone()
    {
        return this == NONE;
    }
}
