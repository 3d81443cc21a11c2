/*
 * Per-location accumulator: a fixed number of integer counters, a fixed number of string slots for
 * running maxima, and a growing list of time series. The caller fixes both slot counts in the
 * constructor and then addresses every slot by index.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.floodlocation;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class VATDataTabLocation {

    /**
     * Counters start at zero; an index outside 0 to numberOfCounts - 1 throws
     * ArrayIndexOutOfBoundsException.
     */
    private final int[] counts;
    /**
     * Slots start null until setMax fills them; the same index bounds apply, using numberOfMaxes.
     */
    private final String[] maxes;

    private final List<TimeSeriesArray<FewsTimeSeriesHeader>> timeSeriesArraysList;
    private final Location location;

    public VATDataTabLocation(Location location, int numberOfCounts, int numberOfMaxes) {
        this.location = location;
        this.counts = new int[numberOfCounts];
        this.maxes = new String[numberOfMaxes];
        this.timeSeriesArraysList = new ArrayList<>();
    }

    public Location getLocation() {
        return location;
    }

    public int getNumberOfTimeSeries() {
        return timeSeriesArraysList.size();
    }

    /**
     * Returns the internal list itself, so anything the caller adds or removes also changes
     * getNumberOfTimeSeries.
     */
    public List<TimeSeriesArray<FewsTimeSeriesHeader>> getTimeSeries() {
        return timeSeriesArraysList;
    }

    /**
     * Example: three calls with index 1 make getCount(1) return 3.
     */
    public void increaseCount(int indexCount) {
        counts[indexCount] = counts[indexCount] + 1;
    }

    public int getCount(int indexCount) {
        return counts[indexCount];
    }

    public String getCurrentMax(int indexCount) {
        return maxes[indexCount];
    }

    public void setMax(int indexCount, String currentMax) {
        maxes[indexCount] = currentMax;
    }

    public void addTimeSeries(TimeSeriesArray<FewsTimeSeriesHeader> timeSeries) {
        timeSeriesArraysList.add(timeSeries);
    }
}
