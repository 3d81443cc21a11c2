/*
 * Formats the end of a time series set's relative view period, taken relative to the settings
 * provider's time zero, with a date format looked up by id. With two arguments the series comes
 * from the named set; with one, the provider's current series is used.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import java.text.DateFormat;

import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.fews.system.plugin.report.TemplateSettingsProvider;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class EndTimeFunction extends AbstractFunction {
	public EndTimeFunction(Template template) {
        super(template);
    }

    public String getKey() {
        return "ENDTIME";
    }

    public String parse(String[] arguments) throws Exception {
        TemplateSettingsProvider templateSettingsProvider = template.getSettingsProvider();
        TimeSeriesArray timeSeriesArray;
        DateFormat dateFormat;
        // Two arguments mean a set id and a format id. If the set has no arrays, the no-data text
        // is returned before the format is looked up. Only the first array is used.
        if (arguments.length == 2) {
            String timeSeriesSetId = arguments[0];
            TimeSeriesArrays timeSeriesArrays = templateSettingsProvider.getTimeSeriesArrays(timeSeriesSetId);
            if (timeSeriesArrays.isEmpty()) return templateSettingsProvider.getNoDataAvailableText();
            timeSeriesArray = timeSeriesArrays.get(0);

            String dateFormatId = arguments[1];
            dateFormat = templateSettingsProvider.getDateFormat(dateFormatId);
        } else {
            // This assert only fires when the JVM runs with assertions enabled; otherwise any
            // count other than two takes this branch.
            assert arguments.length == 1;
            timeSeriesArray = templateSettingsProvider.getTimeSeriesArray();

            String dateFormatId = arguments[0];
            dateFormat = templateSettingsProvider.getDateFormat(dateFormatId);
        }

        // The end time comes from the set's configured view period, not from the data points, so
        // it is the same for every array in the set. The header must be a FewsTimeSeriesHeader or
        // the cast fails.
        TimeSeriesSet timeSeriesSet = ((FewsTimeSeriesHeader)timeSeriesArray.getHeader()).getTimeSeriesSet();
        long timeZero = templateSettingsProvider.getTime0();
        long endTime = timeSeriesSet.getRelativeViewPeriod().getPeriod(timeZero).getEndTime();

        // DateFormat.format accepts the boxed long as milliseconds since the epoch.
        return dateFormat.format(endTime);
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
