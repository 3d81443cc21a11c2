/*
 * Holds a named reference level that is either a fixed value or a value read from a time series at
 * a given time. The constructor used selects the mode, getLevel(time) serves both modes, and
 * toString shows the id.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics;

import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class ReferenceLevel {

    private final Comparable id;

    private final boolean timeDependent;
    private final float level;

    private final TimeSeriesArray array;
    private final long maxTimeWindow;


    public ReferenceLevel(final Comparable id, final TimeSeriesArray array, final long maxTimeWindow){
        this.id = id;
        timeDependent = true;
        // NaN marks the fixed level as unused in time-dependent mode.
        this.level = Float.NaN;
        this.array = array;
        this.maxTimeWindow = maxTimeWindow;
    }

    public ReferenceLevel(final Comparable id, final float level){
        this.id = id;
        timeDependent = false;
        this.level = level;
        this.array = null;
        maxTimeWindow = 0;
    }

    public float getLevel(final long time) {
        if (timeDependent) {
            // Exact match first; a negative index means no sample at that time.
            int indexOfTime = array.indexOfTime(time);

            if(indexOfTime > -1){
                return array.getValue(indexOfTime);
            } else {
                // With a positive window, the nearest sample is used only if strictly closer than
                // the window. For time 1000 with the nearest sample at 1400, a window of 500
                // accepts the gap of 400, while a window of 400 rejects it and NaN is returned.
                if (maxTimeWindow > 0) {
                    final int closestIndexOfTime = array.closestIndexOfTime(time);

                    if (closestIndexOfTime > -1 && Math.abs(time - array.getTime(closestIndexOfTime)) < maxTimeWindow) {
                        return array.getValue(closestIndexOfTime);
                    }
                }

                return Float.NaN;
            }
        }

        return level;
    }

    public float getLevel() {
        if (timeDependent) {
            // A time-dependent level has no single value, so the no-argument form refuses it.
            throw new IllegalStateException("ReferenceLevel is time dependant! Please use 'getLevel(time)'.");
        }

        return level;
    }

    @Override
    public String toString() {
        // The id must be non-null, or this throws NullPointerException.
        return id.toString();
    }
}
