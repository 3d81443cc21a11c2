package nl.ixvodex.fews.pi;

import nl.ixvodex.fews.util.timeseries.MapStack;

/**
 * Helpers for the grid files named in a PI map stack description.
 */
public class PiMapStackUtils {

    /**
     * (used by PiMapStackParser): the file name of grid gridNumber of a map stack with the given times;
     * the '?' characters are replaced by the zero padded number as in the method below (the times and zone do
     * not enter the name).
     */
    public static String replacePattern(String pattern, int gridNumber, long[] times, java.util.TimeZone timeZone) {
        return replacePattern(pattern, gridNumber, times.length);
    }

    /**
     * Gives the file name of grid number gridNumber of a map stack of gridCount grids: the '?'
     * characters of the pattern are replaced by the zero padded number, e.g. test????.asc becomes
     * test0001.asc.
     */
    public static String replacePattern(String pattern, int gridNumber, int gridCount) {
        if (gridNumber < 0 || gridNumber >= gridCount) {
            throw new IllegalArgumentException("Grid number " + gridNumber + " outside map stack of " + gridCount + " grids: " + pattern);
        }
        return MapStack.replacePattern(pattern, gridNumber);
    }
}
