/*
 * Prints the time of the last reliable or doubtful value across all series matched by args[0],
 * using the date format the arguments select. A missing or empty set of series gives the no-data
 * text.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

final class LastValueTimeFunction implements TemplateFunction, VariableIdProvider {
    private final Template template;

    LastValueTimeFunction(Template template) {
        this.template = template;
    }

    public String getVariableId(String[] args) {
        return args[0];
    }

    public String getKey() {
        return "LASTVALUETIME";
    }

    public String parse(String[] args) throws Exception {
        // All matching series are fetched, not just one, and handed to TimeSeriesUtils together.
        TimeSeriesArrays forecasts = FunctionUtils.getTimeSeriesArrays(template, args[0]);
        if (forecasts == null || forecasts.isEmpty())
            return template.getSettingsProvider().getNoDataAvailableText();
        final long latestForecastedTime = TimeSeriesUtils.getTimeOfLastReliableOfDoubtful(forecasts);
        // Long.MIN_VALUE is treated as the marker that no such value exists, and it becomes the
        // no-data text instead of being formatted.
        return latestForecastedTime == Long.MIN_VALUE
                ? template.getSettingsProvider().getNoDataAvailableText()
                : FunctionUtils.getDateFormat(template, args).format(latestForecastedTime);
    }

    public int minArgCount() {
        return 1;
    }

    public int maxArgCount() {
        return 2;
    }
}
