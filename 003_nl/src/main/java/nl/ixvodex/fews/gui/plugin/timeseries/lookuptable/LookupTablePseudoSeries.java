/*
 * Plots the points of a single pseudo lookup table, read once at construction, as x/y values with
 * flags and, for pseudo tables, the time of each point. The constructor checks its arguments,
 * builds the key from the y and x location ids and reads the table. After that the series never
 * changes, so getXrange ignores its time argument and returns the bounds found then.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.lookuptable;

import java.text.DateFormat;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class LookupTablePseudoSeries implements LookupTableSeries
{
    private final LookupTableHeader lookupTableHeader;
    private final LookupTableKey key;
    private final DateFormat dateFormat;
    
    /**
     * Set once by readXYValues; getXrange returns the x pair, and getYmin and getYmax return the y
     * pair.
     */
    private float xMin = Float.NaN;
    private float xMax = Float.NaN;
    private float yMin = Float.NaN;
    private float yMax = Float.NaN;
    private float[] xValues = Clasz.floats.emptyArray();
    private float[] yValues = Clasz.floats.emptyArray();
    private byte[] flags = Clasz.bytes.emptyArray();
    private long[] times = Clasz.longs.emptyArray();

    public LookupTablePseudoSeries(final TimeSeriesArray timeSeriesArray,
                                   @SuppressWarnings({"UnusedParameters"}) final boolean stageAxisVertical,
                                   @SuppressWarnings({"UnusedParameters"})final boolean includeUnreliableValues,
                                   final DateFormat dateFormat)
    {
        // The array must hold exactly one entry, the table plotted.
        Arguments.require
            .notNull(timeSeriesArray)
            .notNull(dateFormat)
            .equals(1, timeSeriesArray.size());

        // The cast requires the header to be a LookupTableHeader; the key pairs its y and x
        // location ids without a label.
        lookupTableHeader = (LookupTableHeader)timeSeriesArray.getHeader();
        key = new LookupTableKey(lookupTableHeader.getYLocationId(), lookupTableHeader.getXLocationId());
        this.dateFormat = dateFormat;

        readXYValues(LookupTableUtils.getLookupTable(timeSeriesArray));
    }

    public LookupTableKey getLookupTableKey()
    {
        return key;
    }

    public int getSeriesLength()
    {
        return xValues.length;
    }

    public float getYmin()
    {
        return yMin;
    }

    public float getYmax()
    {
        return yMax;
    }

    public double getXValue(final int index)
    {
        if(index >= xValues.length)
            return Double.NaN;
        return xValues[index];
    }

    public double getYValue(final int index)
    {
        if(index >= yValues.length)
            return Double.NaN;
        return yValues[index];
    }

    public byte getFlag(final int index)
    {
        if(index >= flags.length)
            return Flag.COMPLETED_RELIABLE.toByte();
        else
            return flags[index];
    }

    public float[] getXrange(@SuppressWarnings({"UnusedParameters"})final long time)
    {
        return new float[]{xMin, xMax};
    }

    /**
     * Builds the formatted time followed by the x and y parameter ids, with {0} and {1} left as
     * placeholders. Returns null past the end of the times array.
     */
    public String getXYValueToolTip(final int index)
    {
        if(index >= times.length)
            return null;
        else
            return dateFormat.format(times[index]) + "   " +
                lookupTableHeader.getXParameterId() + "={0}  " +
                lookupTableHeader.getYParameterId() + "={1}";
    }

    private void readXYValues(final LookupTable lookupTable)
    {
        final int length = lookupTable.size();

        xValues = new float[length];
        yValues = new float[length];
        flags = new byte[length];
        times = new long[length];

        lookupTable.readYValues(yValues);
        lookupTable.readXValues(xValues);
        lookupTable.readFlags(flags);

        // Only pseudo tables fill times; otherwise every entry stays 0, which the tooltip formats
        // as that instant.
        if(lookupTable.isPseudoLookupTable())
            lookupTable.readTimesFromPseudoLookupTable(times);

        xMin = FloatArrayUtils.minSkipNaN(xValues);
        xMax = FloatArrayUtils.maxSkipNaN(xValues);
        yMin = FloatArrayUtils.minSkipNaN(yValues);
        yMax = FloatArrayUtils.maxSkipNaN(yValues);
    }
}
