/*
 * Static helpers for scatter plots: build axis captions from series headers, keep one tooltip time
 * per distinct x,y value pair, and copy out the series that have values.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.text.DateFormat;
import java.util.Map;

import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public class ScatterPlotUtils {
    /**
     * Captions in order of preference: none for no series; parameter, unit and location for one;
     * the shared parameter id with the first series' unit; the first series' location name when
     * the location is shared; else empty.
     */
    public static String getYAxisCaption(TimeSeriesArrays timeSeries) {
        if (timeSeries.isEmpty())
            return "";

        if (timeSeries.size() == 1) {
            return getParameterUnitLocationCaption(timeSeries.get(0).getHeader());
        }
        String parameterId = timeSeries.getCommonParameterId();
        if (parameterId != null) {
            return parameterId + " (" + timeSeries.get(0).getHeader().getUnit() + ")";
        }

        String locationId = timeSeries.getCommonLocationId();
        if (locationId != null)
            return timeSeries.get(0).getHeader().getLocationName();

        return "";
    }

    public static String getParameterUnitLocationCaption(TimeSeriesHeader timeSerieHeader) {
        return timeSerieHeader.getParameterName() + " (" + timeSerieHeader.getUnit() + ") - " +
                timeSerieHeader.getLocationName();
    }

    /**
     * Update the ScatterPlotTooltipMap with key of x and y value.
     * Time self goes with the key when it does not exist yet.
     */
    public static void updateScatterPlotTooltipMap(TimeSeriesArray xTimeSerie,
                                                   TimeSeriesArray yTimeSerie,
                                                   int x,
                                                   int y,
                                                   Map<String, String> scatterPlotTooltipMap,
                                                   DateFormat tooltipDateFormat) {
        // The key is both values as doubles, e.g. "1.5,2.0"; only the first time recorded for a
        // pair is kept, so overlapping points show that time, taken from the x series.
        String valuesPairKey = (double) xTimeSerie.getValue(x) + "," + (double) yTimeSerie.getValue(y);
        if (!scatterPlotTooltipMap.containsKey(valuesPairKey)) {
            long time = xTimeSerie.getTime(x);
            scatterPlotTooltipMap.put(valuesPairKey, tooltipDateFormat.format(time) + " " +
                    TimeZoneUtils.getShortDisplayName(tooltipDateFormat.getTimeZone(), time));
        }
    }

    /**
     * Fills the output TimeSeriesArrays with the non empty ones from the input TimeSeriesArrays.
     */
    public static void filter(TimeSeriesArrays timeSeries, TimeSeriesArrays output) {

        // Series are appended to output, which is not cleared first.
        for (int i = 0; i < timeSeries.size(); i++) {
            if (!timeSeries.get(i).isCompletelyMissing())
                output.add(timeSeries.get(i));
        }
    }
}
