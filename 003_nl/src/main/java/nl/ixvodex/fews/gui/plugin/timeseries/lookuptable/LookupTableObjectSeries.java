/*
 * Turns one rating curve or scalar map, taken from a time series of such objects, into table cells
 * and plot points. update(time) picks the object valid at that time, and updateSeries copies that
 * object's points into the config arrays. When an interpolation range is set, interpolate then
 * fills the display arrays with evenly spaced x values evaluated through the lookup table, keeping
 * the configured points. Table methods read the config arrays and plot methods read the display
 * arrays. getXrange builds its own lookup table and changes no field.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.lookuptable;

import java.awt.Toolkit;
import java.text.DateFormat;

import nl.ixvodex.fews.gui.plugin.timeseries.api.TableSeries;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.ratingcurve.RatingCurve;
import nl.ixvodex.util.ratingcurve.RatingCurveType;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class LookupTableObjectSeries implements LookupTableSeries, TableSeries
{
    /**
     * Lower bound on the interpolation buffer. interpolateBetweenConfiguredValues passes the
     * larger of this and the step count, so interpolate can always write at least 1000 points.
     */
    private static final int MAX_INTERPOLATED_SERIES_LENGTH = 1000;
    private final TimeSeriesArray timeSeriesArray;
    /**
     * Chooses the axis mapping. When true, the table's x values go to the plotted x axis and its y
     * values to the plotted y axis. When false the two are swapped, and the table view and
     * interpolation swap with them.
     */
    private final boolean stageAxisVertical;
    private final LookupTableKey key;
    /**
     * Table built from the object chosen by the last update. interpolate evaluates new points
     * through it, so it must be assigned before interpolation runs.
     */
    private LookupTable lookupTable = null;
    /**
     * Time of the object shown; Long.MIN_VALUE when the last update found no object.
     */
    private long startTime = Long.MIN_VALUE;
    /**
     * NaN until an update finds an object, then computed from the display y values with NaN
     * skipped.
     */
    private float yMin = Float.NaN;
    private float yMax = Float.NaN;
    /**
     * Points as read from the object, already in display axis order; the table methods read these.
     */
    private float[] xValuesConfig = Clasz.floats.emptyArray();
    private float[] yValuesConfig = Clasz.floats.emptyArray();
    private byte[] flagsConfig = Clasz.bytes.emptyArray();
    /**
     * Points the graph draws: either copies of the config arrays or the interpolated series.
     */
    private float[] xValues = Clasz.floats.emptyArray();
    private float[] yValues = Clasz.floats.emptyArray();
    private byte[] flags = Clasz.bytes.emptyArray();
    private final boolean modifiable;
    /**
     * Display x bounds whose width, divided by the step count, gives the interpolation step; null
     * means only the configured points are shown.
     */
    private float[] interpolationRange = null;
    private final boolean includeUnreliableValues;

    public LookupTableObjectSeries(final TimeSeriesArray timeSeriesArray,
                                   final boolean stageAxisVertical,
                                   final boolean includeUnreliableValues,
                                   final long time,
                                   final DateFormat dateFormat)
    {
        if(timeSeriesArray == null)
            throw new IllegalArgumentException("argument timeSeriesArrays == null");

        if(!timeSeriesArray.isRatingCurve() && !timeSeriesArray.isScalarMap())
            throw new IllegalArgumentException("timeSeriesArray must be a rating curve array or scalarMap!");
        this.includeUnreliableValues = includeUnreliableValues;

        this.stageAxisVertical = stageAxisVertical;
        this.timeSeriesArray = timeSeriesArray;
        final String label;
        // Only rating-curve headers make the series modifiable and supply the label; otherwise the
        // location id serves as the label.
        if(timeSeriesArray.getHeader() instanceof RatingCurveHeader)
        {
            modifiable = true;
            label = ((RatingCurveHeader) timeSeriesArray.getHeader()).getLabel();
        }
        else
        {
            label = timeSeriesArray.getHeader().getLocationId();
            modifiable = false;
        }
        // The same location id fills both key parts, so xyKeysEqual is true for these keys.
        key = new LookupTableKey(timeSeriesArray.getHeader().getLocationId(), timeSeriesArray.getHeader().getLocationId(), label);
    }

    public LookupTableKey getLookupTableKey()
    {
        return key;
    }

    public boolean isModifiable()
    {
        return modifiable;
    }

    public long getStartTime()
    {
        return startTime;
    }

    /**
     * Row count of the table view, taken from the configured points, not the interpolated ones.
     */
    public int getLength()
    {
        return xValuesConfig.length;
    }

    /**
     * Row headings for the table: the configured y values when the stage axis is vertical,
     * otherwise the configured x values. getTableValue returns the other array.
     */
    public Object[] getXValues()
    {
        if(stageAxisVertical)
            return FloatArrayUtils.box(yValuesConfig);
        else
            return FloatArrayUtils.box(xValuesConfig);
    }

    public double getTableValue(final int row, final int index)
    {
        if(stageAxisVertical)
            return getTableValue(index, xValuesConfig);
        else
            return getTableValue(index, yValuesConfig);
    }

    /**
     * An index past the end, as after an update that found no object, gives NaN instead of
     * throwing.
     */
    private static double getTableValue(final int index, final float[] array)
    {
        if(index >= array.length)
            return Double.NaN;

        final float value = array[index];
        if(Float.isInfinite(value))
            return Double.NaN; // Infinite values are shown as NaN in the table
        else
            return value;
    }

    /**
     * Rows without a flag show as original reliable, whereas the plot's getFlag defaults to
     * completed reliable.
     */
    public byte getTableFlag(final int row, final int index)
    {
        if(index >= flagsConfig.length)
            return Flag.ORIGINAL_RELIABLE.toByte(); // If we have value x we assume ok
        else
            return flagsConfig[index];
    }

    public boolean hasDatum()
    {
        return false;
    }

    public double getDatum(final int column)
    {
        return 0;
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

    /**
     * Resets startTime first, so a failed lookup leaves it at Long.MIN_VALUE; in that case all
     * arrays keep the values of the previous update.
     */
    public void update(final long time)
    {
        startTime = Long.MIN_VALUE;
        final int index = getIndexOfObjectValidTime(timeSeriesArray, time);
        if(index == -1)
            return;

        startTime = timeSeriesArray.getTime(index);
        updateSeries(index);
    }

    /**
     * Prefers the last object at or before the time and falls back to the first one after it, so a
     * time before the whole series still shows the first object. Returns -1 only when neither
     * exists.
     */
    private static int getIndexOfObjectValidTime(final TimeSeriesArray timeSeriesArray, final long time)
    {
        int index = timeSeriesArray.lastIndexBeforeOrAtTime(time);
        if(index == -1) // If no time before use the first time after time
            index = timeSeriesArray.firstIndexAfterTime(time);
        return index;
    }

    /**
     * Computes the display x bounds of the object closest in time, reading the same table axis
     * that updateSeries puts on the display x axis. Returns null when no object is found.
     */
    public float[] getXrange(final long time)
    {
        final int index = timeSeriesArray.closestIndexOfTime(time);
        if(index == -1)
            return null;

        final LookupTable lookupTable;
        if(timeSeriesArray.isRatingCurve())
        {
            final RatingCurve ratingCurve = timeSeriesArray.getRatingCurve(index);
            if(ratingCurve == null)
                return null;
            lookupTable = new RatingCurveTable(timeSeriesArray.getRatingCurve(
                index));
        }
        else
        {
            if(timeSeriesArray.getScalarMap(index) == null)
                return null;
            lookupTable = new ScalarMapTable(timeSeriesArray.getScalarMap(
                index));
        }
        final int length = lookupTable.size();
        final float[] values = new float[length];
        final byte[] flags = new byte[length];
        if(stageAxisVertical)
            lookupTable.readXValues(values);
        else
            lookupTable.readYValues(values);
        final float[] range= new float[2];
        // Without unreliable values the bounds are the values at the first and last
        // reliable-or-doubtful points, not a min and max. For example, values 1, 2, 3, 4 with
        // flags unreliable, reliable, doubtful, unreliable give [2, 3].
        if(includeUnreliableValues)
        {
            range[0]=FloatArrayUtils.minSkipNaN(values);
            range[1]=FloatArrayUtils.maxSkipNaN(values);
        }
        else
        {
            lookupTable.readFlags(flags);
            final int minReliableOrDoubtfulIndex = getMinReliableOrDoubtfulIndex(flags);
            final int maxReliableOrDoubtfulIndex = getMaxReliableOrDoubtfulIndex(flags);
            range[0]=values[minReliableOrDoubtfulIndex];
            range[1]=values[maxReliableOrDoubtfulIndex];
        }
        return range;
    }

    /**
     * A stored range stays until it is replaced here or cleared by updateSeries.
     */
    public void setInterpolationRange(final float[] interpolationRange)
    {
        if(interpolationRange == null)
            throw new IllegalArgumentException("interpolationRange == null");
        if(interpolationRange.length != 2)
            throw new IllegalArgumentException("interpolationRange.length != 2");
        if(Float.isNaN(interpolationRange[0]) || Float.isNaN(interpolationRange[1]))
            throw new IllegalArgumentException("interpolationRange[0] = NaN  or interpolationRange[1] = NaN");
        this.interpolationRange = Clasz.floats.copyOfArray(interpolationRange);
    }

    private void updateSeries(final int index)
    {
        if(timeSeriesArray.isRatingCurve())
        {
            final RatingCurve ratingCurve = timeSeriesArray.getRatingCurve(index);
            // Clearing the field means later updates also skip interpolation until
            // setInterpolationRange is called again.
            if(ratingCurve != null && ratingCurve.getType() == RatingCurveType.STAGE_TO_DISCHARGE_POWER_EQUATION && stageAxisVertical)
            {
                // If this is a rating curve of the type stage_to_discharge_power_equation and the stage is on the y-axis then it is not
                // possible to represent the values in a graph as interpolationRange Is relative to the X axis and it is not possible
                // to convert the interpolationRange to values on the y axis as the stage_to_discharge_power_equation is not invertible.
                interpolationRange = null;
            }
            lookupTable = (ratingCurve != null) ? new RatingCurveTable(ratingCurve) : null;
        }
        else
        {
            lookupTable = (timeSeriesArray.getScalarMap(index) != null) ? new ScalarMapTable(timeSeriesArray.getScalarMap(index)) : null;
        }

        // With no object at this index the table arrays are emptied, while the display arrays,
        // yMin and yMax keep their previous values.
        if(lookupTable == null)
        {
            xValuesConfig = Clasz.floats.emptyArray();
            yValuesConfig = Clasz.floats.emptyArray();
            flagsConfig = Clasz.bytes.emptyArray();
            return;
        }
        final int length = lookupTable.size();
        xValuesConfig = new float[length];
        yValuesConfig = new float[length];
        flagsConfig = new byte[length];
        // Both branches fill xValuesConfig with the display x axis; a horizontal stage axis swaps
        // the table's x and y.
        if(stageAxisVertical)
        {
            lookupTable.readYValues(yValuesConfig);
            lookupTable.readXValues(xValuesConfig);
        }
        else
        {
            lookupTable.readYValues(xValuesConfig);
            lookupTable.readXValues(yValuesConfig);
        }

        lookupTable.readFlags(flagsConfig);

        boolean showValuesAsRead = true;

        // interpolateBetweenConfiguredValues returns true only when no step count is available,
        // which falls back to the plain copy below.
        if(interpolationRange != null)
        {
            showValuesAsRead = interpolateBetweenConfiguredValues();
        }
        if(showValuesAsRead)
        {
            // New arrays are used instead of the config arrays themselves, so the table and plot
            // data are separate objects.
            xValues = new float[length];
            yValues = new float[length];
            FloatArrayUtils.copy(xValuesConfig, xValues);
            FloatArrayUtils.copy(yValuesConfig, yValues);
            flags = new byte[length];
            ByteArrayUtils.arraycopy(flagsConfig, 0, flags, 0, length);
        }

        // Computed over the display values, so interpolated points count too.
        yMin = FloatArrayUtils.minSkipNaN(yValues);
        yMax = FloatArrayUtils.maxSkipNaN(yValues);
    }

    /**
     * Scans from the end for the last reliable or doubtful flag. With none it returns length - 1,
     * so the whole array is kept; an empty array gives -1.
     */
    private static int getMaxReliableOrDoubtfulIndex(final byte[] flagValues)
    {
        final int length = flagValues.length;
        for(int i = length - 1; i >= 0; --i)
            if(TimeSeriesArray.isReliable(flagValues[i]) || TimeSeriesArray.isDoubtful(flagValues[i]))
                return i;
        return length - 1;
    }

    /**
     * Scans from the start. With no reliable or doubtful flag it returns 0, so together with the
     * max variant no points are stripped.
     */
    private static int getMinReliableOrDoubtfulIndex(final byte[] flagValues)
    {
        final int length = flagValues.length;
        for(int i = 0; i < length; ++i)
            if(TimeSeriesArray.isReliable(flagValues[i]) || TimeSeriesArray.isDoubtful(flagValues[i]))
                return i;
        return 0;
    }

    /**
     * Returns 500 when headless. Otherwise it allows one step per three pixels of 90% of the
     * screen width: 1920 px gives 1728 / 3 = 576 steps. Under 100 px it gives 0, which disables
     * interpolation.
     */
    private static int getNumberOfSteps()
    {
        if(Toolkit.getDefaultToolkit().getClass().getName().contains("HeadlessToolkit"))
            return 500;

        final double maxWidth = Toolkit.getDefaultToolkit().getScreenSize().getWidth() * 0.9;
        return (maxWidth < 100) ? 0 : (int)(maxWidth / 3);
    }

    private boolean interpolateBetweenConfiguredValues()
    {
        final int numberOfSteps = getNumberOfSteps();
        if(numberOfSteps < 1)
            return true; // The window width cant be determined so we just show the values configured
        // First we strip the start and end periods with unreliable values 
        final int startIndex;
        final int subArrayLength;
        // Example: flags unreliable, reliable, reliable, unreliable give startIndex 1 and
        // subArrayLength 2, so only the middle two points are interpolated.
        if(includeUnreliableValues)
        {
            startIndex = 0;
            subArrayLength = flagsConfig.length;
        }
        else
        {
            startIndex = getMinReliableOrDoubtfulIndex(flagsConfig);
            subArrayLength = getMaxReliableOrDoubtfulIndex(flagsConfig) - startIndex + 1;
        }
        final float[] xValuesConfigReliable = new float[subArrayLength];
        final float[] yValuesConfigReliable = new float[subArrayLength];
        final byte[] flagsConfigReliable = new byte[subArrayLength];
            
        FloatArrayUtils.arraycopy(xValuesConfig, startIndex, xValuesConfigReliable, 0, subArrayLength);
        FloatArrayUtils.arraycopy(yValuesConfig, startIndex, yValuesConfigReliable, 0, subArrayLength);
        ByteArrayUtils.arraycopy(flagsConfig, startIndex, flagsConfigReliable, 0, subArrayLength);

        // Step width is the range width over the step count: range [0, 10] with 500 steps gives
        // 0.02.
        interpolate((interpolationRange[1] - interpolationRange[0]) / numberOfSteps,
            Math.max(numberOfSteps, MAX_INTERPOLATED_SERIES_LENGTH),
            xValuesConfigReliable,
            yValuesConfigReliable,
            flagsConfigReliable);
        // false tells updateSeries that the display arrays are already filled.
        return false;
    }

    /**
     * Walks x from the first configured point in steps of xStep and computes each y through
     * lookupTable. It inserts each configured point exactly when the next step would pass it, and
     * stops when a step passes the last configured x or the buffer is full. The buffers are then
     * trimmed into the display arrays. Example: config x 0, 5, 10 with step 2 gives 0, 2, 4, 5, 7,
     * 9, 10.
     */
    private void interpolate(final float xStep,
                             final int maxSeriesLength,
                             final float[] xValuesConfig,
                             final float[] yValuesConfig,
                             final byte[] flagsConfig)
    {
        final float[] xValuesDisplay = new float[maxSeriesLength];
        final float[] yValuesDisplay = new float[maxSeriesLength];
        final byte[] flagsDisplay = new byte[maxSeriesLength];
        final int nXvVAlues = xValuesConfig.length;
        int nxValuesDisplay = 0;
        // The first configured point is always kept; index 0 is read, so the arrays must not be
        // empty.
        xValuesDisplay[nxValuesDisplay] = xValuesConfig[0];
        yValuesDisplay[nxValuesDisplay] = yValuesConfig[0];
        flagsDisplay[nxValuesDisplay] = flagsConfig[0];
        int nextConfigIndex;
        float nextConfigX;
        if(xValuesConfig.length > 1)
        {
            nextConfigIndex = 1;
            nextConfigX = xValuesConfig[nextConfigIndex];
        }
        else
        {
            // With a single point these sentinels make the first branch unreachable, and with a
            // positive step the next x exceeds the maximum, so the loop ends with one point.
            nextConfigIndex = Integer.MAX_VALUE;
            nextConfigX = Float.MAX_VALUE;
        }
        float nextDisplayX = xValuesDisplay[nxValuesDisplay];
        byte nextDisplayFlag = flagsDisplay[nxValuesDisplay];
        nxValuesDisplay++;
        final float maxValueX = xValuesConfig[xValuesConfig.length - 1];
        int nValuesDisplay = 1;
        while(nxValuesDisplay < maxSeriesLength)
        {
            final float interpolatedX = nextDisplayX + xStep;
            if(interpolatedX > nextConfigX) // If the next interpolated x value is beyond the next configred point for the next interval we use the configured value
            {
                xValuesDisplay[nxValuesDisplay] = xValuesConfig[nextConfigIndex];
                yValuesDisplay[nxValuesDisplay] = yValuesConfig[nextConfigIndex];
                flagsDisplay[nxValuesDisplay] = flagsConfig[nextConfigIndex];
                nextDisplayX = xValuesDisplay[nxValuesDisplay];
                nextDisplayFlag = flagsDisplay[nxValuesDisplay];
                nextConfigIndex++;
                // Next Get The next configured point
                if(nextConfigIndex < nXvVAlues)
                {
                    nextConfigX = xValuesConfig[nextConfigIndex];
                }
                else // Last point reached
                {
                    nextConfigIndex = Integer.MAX_VALUE;
                    nextConfigX = Float.MAX_VALUE;
                }
            }
            else if(interpolatedX <= maxValueX)
            {
                final float interpolatedY;
                // Evaluates through the matching table direction. In the horizontal case the
                // display x values are the table's y values, so toXValue maps them back.
                if(stageAxisVertical)
                    interpolatedY = lookupTable.toYValue(interpolatedX);
                else
                    interpolatedY = lookupTable.toXValue(interpolatedX);
                xValuesDisplay[nxValuesDisplay] = interpolatedX;
                yValuesDisplay[nxValuesDisplay] = interpolatedY;
                // Interpolated points take the flag of the configured point to their left.
                flagsDisplay[nxValuesDisplay] = nextDisplayFlag;
                nextDisplayX = interpolatedX;
            }
            else
            {
                break;
            }
            ++nValuesDisplay;
            ++nxValuesDisplay;
        }
        // nValuesDisplay equals the number of filled slots, counting the first point from the
        // start.
        final int length = nValuesDisplay;
        this.xValues = new float[length];
        this.yValues = new float[length];
        this.flags = new byte[length];
        FloatArrayUtils.arraycopy(xValuesDisplay, 0, this.xValues, 0, length);
        FloatArrayUtils.arraycopy(yValuesDisplay, 0, this.yValues, 0, length);
        ByteArrayUtils.arraycopy(flagsDisplay, 0, this.flags, 0, length);
    }
}
