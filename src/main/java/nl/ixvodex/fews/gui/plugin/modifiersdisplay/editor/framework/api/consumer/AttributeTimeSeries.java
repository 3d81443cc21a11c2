package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

/**
 * Looks up attribute values per location over time, keyed by attribute definition.
 */
public class AttributeTimeSeries
{
    private static final Logger log = Logger.getLogger(AttributeTimeSeries.class.getName());

    private final Map<AttributeDef, TimeSeriesArrays> timeSeriesMap;

    public AttributeTimeSeries(Map<AttributeDef, TimeSeriesArrays> attributeTimeSeriesMap)
    {
        // The map is copied, so later changes to the caller's map do not affect lookups. The
        // arrays themselves are shared.
        this.timeSeriesMap = new HashMap<AttributeDef, TimeSeriesArrays>(attributeTimeSeriesMap);
    }

    /**
     * Returns the first array whose header location equals the given one, or null if none does.
     */
    private static TimeSeriesArray getTimeSeriesArray(TimeSeriesArrays timeSeriesArrays, Location foundLocation)
    {
        for (int i = 0; i < timeSeriesArrays.size(); i++)
        {
            TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
            FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader)timeSeriesArray.getHeader();
            if (fewsTimeSeriesHeader.getLocation().equals(foundLocation))
            {
                return timeSeriesArray;
            }
        }
        return null;
    }

    /**
     * Get the attribute value at a specific time. The time closest to the given time is used.
     * @param attributeDef to get the value for
     * @param location for the attribute value
     * @param time reference time
     * @return the valid attribute value closest to the given time or Float.NaN if no such value could be found
     */
    public float getValue(AttributeDef attributeDef, Location location, long time)
    {
        // Each failure logs an error and returns NaN instead of throwing, so callers must test the
        // result with Float.isNaN.
        if (!timeSeriesMap.containsKey(attributeDef))
        {
            log.error("No time series found for attribute " + attributeDef);
            return Float.NaN;
        }
        TimeSeriesArray timeSeriesArray = getTimeSeriesArray(timeSeriesMap.get(attributeDef) , location);
        if (timeSeriesArray == null)
        {
            log.error("It was not possible to find a time series for location " + location + " and attribute " + attributeDef);
            return Float.NaN;
        }
        int indexForTime = timeSeriesArray.closestIndexOfTime(time);
        if (indexForTime == -1)
        {
            log.error("It was not possible to find the closest index to time " + new Date(time));
            return Float.NaN;
        }
        return timeSeriesArray.getValue(indexForTime);
    }
}
