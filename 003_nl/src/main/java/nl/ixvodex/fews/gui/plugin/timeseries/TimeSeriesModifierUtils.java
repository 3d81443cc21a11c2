/*
 * Static helpers that compare time series collections by header membership or locate one array by
 * reference.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class TimeSeriesModifierUtils {

    private TimeSeriesModifierUtils() {
    }
    
    /**
     * Order-independent comparison: equal sizes plus every header of the first found in the
     * second. Duplicates are not counted, so A, A matches A, B.
     */
    public static boolean areArraysSame(TimeSeriesArrays arrays1, TimeSeriesArrays arrays2) {
        if (arrays1 == arrays2) {
            return true;
        }
        if (arrays1 == null || arrays2 == null) {
            return false;
        }
        if (arrays1.size() != arrays2.size()) {
            return false;
        }
        for (int i = 0; i < arrays1.size(); i++) {
            if (!containsArray(arrays2, arrays1.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Matching is by header, not by array identity or values.
     */
    public static boolean containsArray(TimeSeriesArrays container, TimeSeriesArray timeSeriesArray) {
        if (timeSeriesArray == null || container == null || container.isEmpty()) {
            return false;
        }
        return container.containsHeader(timeSeriesArray.getHeader());
    }

    /**
     * Unlike containsArray, this matches the same array instance only and returns its first
     * position, or -1.
     */
    public static int indexOfArray(TimeSeriesArrays container, TimeSeriesArray timeSeriesArray) {
        if (container == null || container.size() == 0) {
            return -1;
        }
        for (int i = 0; i < container.size(); i++) {
            if (container.get(i) == timeSeriesArray) {
                return i;
            }
        }
        return -1;
    }
}
