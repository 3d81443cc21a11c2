/*
 * Formats the forecast time of the first array in a named time series set, using a date format
 * looked up by the second argument. An empty set gives the provider's no-data text.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import java.text.DateFormat;
import java.util.Date;

import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

public class ExternalForecastingStartTimeFunction extends AbstractFunction {

    private final static Logger log = Logger.getLogger(ExternalForecastingStartTimeFunction.class);

    public ExternalForecastingStartTimeFunction(Template aTemplate) {
        super(aTemplate);
    }

    public String getKey() {
        return "EXTERNALFORECASTINGSTARTTIME";
    }

    public String parse(String[] args) throws Exception {
        String timeSeriesSetId = args[0];
        TimeSeriesArrays timeSeriesArrays = template.getSettingsProvider().getTimeSeriesArrays(timeSeriesSetId);
        if (timeSeriesArrays.isEmpty()) return template.getSettingsProvider().getNoDataAvailableText();
        TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(0);
        long forecastTime = timeSeriesArray.getForecastTime();
        // Long.MIN_VALUE marks an array without a forecast time. It is logged at debug level and
        // answered with a fixed phrase instead of a formatted date.
        if (forecastTime == Long.MIN_VALUE) {
            if (log.isDebugEnabled()) {
                log.debug("External ForcastTime (" + timeSeriesSetId + ") " +
                    "does not exist");
            }
            return "not known";
        }

        // The format id is only read once a forecast time is known. Both arguments are required,
        // as minArgCount and maxArgCount are both two.
        String formatId = args[1];
        DateFormat dateFormat = template.getSettingsProvider().getDateFormat(formatId);
        return dateFormat.format(new Date(forecastTime));
    }

    @Override
    public int minArgCount() {
        return 2;
    }

    @Override
    public int maxArgCount() {
        return 2;
    }
}
