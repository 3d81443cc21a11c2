/*
 * Reads a lookup table's points into caller-sized arrays and converts single values between its
 * axes.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.lookuptable;

public interface LookupTable
{
    int size();

    /**
     * The default does nothing, leaving the caller's flags as they were.
     */
    default void readFlags(final byte[] flags)
    {
    }

    void readYValues(final float[] values);

    void readXValues(final float[] values);

    float toYValue(final float value);

    float toXValue(final float value);

    default boolean isPseudoLookupTable()
    {
        return false;
    }

    default void readTimesFromPseudoLookupTable(final long[] values)
    {
    }
}
