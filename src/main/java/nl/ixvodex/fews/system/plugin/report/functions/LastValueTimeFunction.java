/*
 * Formats the time of the most recent reliable or doubtful value of a series with a date format
 * looked up by id. Series selection mirrors LastValueFunction: two arguments name a set and a
 * format, while one argument names only the format and uses the settings provider's current
 * series.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import java.text.DateFormat;

import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.fews.system.plugin.report.TemplateSettingsProvider;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class LastValueTimeFunction extends AbstractFunction {
	public LastValueTimeFunction(Template template) {
        super(template);
    }

    public String getKey() {
        return "LASTVALUETIME";
    }

    public String parse(String[] arguments) throws Exception {
        TemplateSettingsProvider templateSettingsProvider = template.getSettingsProvider();
        TimeSeriesArray timeSeriesArray;
        DateFormat dateFormat;
        if (arguments.length == 2) {
            String timeSeriesSetId = arguments[0];
            TimeSeriesArrays timeSeriesArrays = templateSettingsProvider.getTimeSeriesArrays(timeSeriesSetId);
            // An empty named set short-circuits to the no-data text, and only the first array of
            // the set is examined.
            if (timeSeriesArrays.isEmpty()) return templateSettingsProvider.getNoDataAvailableText();
            timeSeriesArray = timeSeriesArrays.get(0);

            String dateFormatId = arguments[1];
            dateFormat = templateSettingsProvider.getDateFormat(dateFormatId);
        } else {
            assert arguments.length == 1;
            timeSeriesArray = templateSettingsProvider.getTimeSeriesArray();

            String dateFormatId = arguments[0];
            dateFormat = templateSettingsProvider.getDateFormat(dateFormatId);
        }

        // The search runs backwards from the last index. If no reliable or doubtful value exists,
        // the result is -1 and the no-data text is returned rather than a time.
        int index = timeSeriesArray.indexOfPreviousReliableOrDoubtful(timeSeriesArray.size() - 1, true);
        if (index == -1)
            return templateSettingsProvider.getNoDataAvailableText();
        long mostRecentReliableOrDoubtfulValueTime = timeSeriesArray.getTime(index);
        // The time is passed as a boxed long in epoch milliseconds, which DateFormat.format
        // accepts.
        return dateFormat.format(mostRecentReliableOrDoubtfulValueTime);
    }

    @Override
    public int minArgCount() {
        return 1;
    }

    @Override
    public int maxArgCount() {
        return 2;
    }
}
