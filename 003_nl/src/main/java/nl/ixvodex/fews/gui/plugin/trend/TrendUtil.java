/*
 * Static helpers for the trend display: checking a configured period length, cutting a time down
 * to its whole hour, and building a location and parameter label for a time series set.
 */
package nl.ixvodex.fews.gui.plugin.trend;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import nl.ixvodex.fews.castor.RelativeTimeComplexType;
import nl.ixvodex.fews.system.data.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;

import org.exolab.castor.xml.ValidationException;

/**
 * Trend Display utility class.
 */
public class TrendUtil {
    private static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
    private TrendUtil() {
    }

    /**
     * The Castor relative time is converted to milliseconds, and only values from 3,600,000 up to
     * 8,640,000,000 (100 × 24 × 3,600,000) are accepted; both bounds themselves pass.
     */
    public static long getPeriodLength(RelativeTimeComplexType relativeTimeComplexType) throws ValidationException {
        final long periodLength = CastorUtils.getRelativeTimeFromCastor(relativeTimeComplexType);
        if (periodLength < 3600000L) {
            throw new ValidationException(
                "Period length (" + periodLength + " millis) is not valid, it is shorter than 1 hour ! '");
        }
        if (periodLength > 100 * 24 * 3600000L) {
            throw new ValidationException(
                "Period length (" + periodLength + " millis) is not valid, it is longer than 100 hours ! '");
        }
        return periodLength;
    }
    
    /**
     * The remainder after dividing by one hour is subtracted, e.g. 7,250,000 gives 7,200,000; for
     * negative times Java's remainder is negative, so the result moves up toward zero.
     */
    public static long timeToWholeHour(long time) {
        long mod = time % 3600000L;
        long time00 = time - mod; // remove minutes
        return time00;
    }

    /**
     * Builds a string with the location and parameter ids of the time series set.
     * @param timeSeriesSet Time Series Set
     * @param time time
     * @return string containing timeSeriesSet information 
     */
    public static String getTimeSeriesSetInfo(TimeSeriesSet timeSeriesSet, long time){
        String info = "location,parameter ";
        // Only the first location valid at the given time is used.
        info += ((Location) timeSeriesSet.getLocations(time).get(0)).getId() + " ";
        info += timeSeriesSet.getParameter().getId();
        return info;
    }
}
