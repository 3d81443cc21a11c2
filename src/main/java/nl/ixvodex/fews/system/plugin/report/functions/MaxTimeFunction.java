/*
 * Finds when the first array of a named time series set reaches its highest value, skipping
 * unreliable and NaN values. That time is then formatted with the date format named by the second
 * argument.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import java.text.DateFormat;
import java.util.Date;

import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class MaxTimeFunction extends AbstractFunction {
    public MaxTimeFunction(Template aTemplate) {
        super(aTemplate);
    }

    public String getKey() {
        return "MAXTIME";
    }

    public String parse(String[] args) throws Exception {
        String timeSeriesSetId = args[0];
        TimeSeriesArrays timeSeriesArrays = template.getSettingsProvider().getTimeSeriesArrays(timeSeriesSetId);
        if (timeSeriesArrays.isEmpty()) return template.getSettingsProvider().getNoDataAvailableText();
        TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(0);

        // Negative infinity is the start value, so any finite value replaces it. The strict
        // comparison keeps the earliest time on ties; for example, values 3, 5, 5 give the time of
        // the first 5.
        float max = Float.NEGATIVE_INFINITY;
        long time = 0;
        for (int i = 0; i < timeSeriesArray.size(); i++) {
            if (timeSeriesArray.isValueUnreliable(i))
                continue;
            float value = timeSeriesArray.getValue(i);
            if (!Float.isNaN(value) && value > max) {
                max = value;
                time = timeSeriesArray.getTime(i);
            }
        }

        // Still seeing negative infinity means no usable value was found: the array was empty, or
        // its values were all unreliable, NaN or negative infinity. The time of 0 is then never
        // formatted.
        if (max == Float.NEGATIVE_INFINITY)
            return template.getSettingsProvider().getNoDataAvailableText();
        String formatId = args[1];
        DateFormat dateFormat = template.getSettingsProvider().getDateFormat(formatId);
        return dateFormat.format(new Date(time));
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
