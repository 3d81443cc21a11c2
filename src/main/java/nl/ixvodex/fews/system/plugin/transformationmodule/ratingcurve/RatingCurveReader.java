/*
 * Looks up, for a given time, the rating curve in effect for each of a set of rating curve time
 * series. A location without a curve is reported at error level only the first time it is found.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.ratingcurve;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.ratingcurve.RatingCurve;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RatingCurveReader
{
    private static final Logger log = LogManager.getLogger();
    private final UniqueList<String> locationsWithoutRating;
    private TimeSeriesArray[] ratingCurveTimeSeriesArrays = new TimeSeriesArray[0];
    private RatingCurve[] ratingCurves = new RatingCurve[0];

    public RatingCurveReader(TimeSeriesArray[] ratingCurveTimeSeriesArrays)
    {
        this.ratingCurveTimeSeriesArrays = ratingCurveTimeSeriesArrays;
        this.ratingCurves = new RatingCurve[ratingCurveTimeSeriesArrays.length];
        this.locationsWithoutRating = Clasz.strings.newUniqueList();
    }

    public RatingCurveReader()
    {
        this.locationsWithoutRating = Clasz.strings.newUniqueList();
    }

    /**
     * Fills and returns one shared array, so results from an earlier call are overwritten. The
     * method returns null at the first series with no curve at or before the time, and later
     * series are not examined. With the no-argument constructor the series array is empty, so it
     * returns an empty array.
     */
    public RatingCurve[] retrieveRatingCurve(long time)
    {
        int index = 0;
        for(TimeSeriesArray ratingCurveArray :  ratingCurveTimeSeriesArrays)
        {
            int ratingIndex = ratingCurveArray.lastIndexBeforeOrAtTime(time);
            if(ratingIndex == -1)
            {
                if(locationsWithoutRating.contains(ratingCurveArray.getHeader().getLocationId()))
                {
                    return null;
                }
                locationsWithoutRating.add(ratingCurveArray.getHeader().getLocationId());
                log.error("Config.Error: No rating curve found for location:" + ratingCurveArray.getHeader().getLocationId() );
                return null;
            }
            else
            {
                ratingCurves[index++] = ratingCurveArray.getRatingCurve(ratingIndex);
            }
        }
        return ratingCurves;
    }
}
