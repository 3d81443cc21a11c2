/*
 * Resolves the FIRSTVALUETIME template function. It gathers all series for args[0] and prints the
 * time of the first reliable or doubtful value across them, using a date format taken from the
 * arguments.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import java.text.DateFormat;

import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

final class FirstValueTimeFunction implements TemplateFunction, VariableIdProvider {
    private final Template template;

    FirstValueTimeFunction(Template template) {
        this.template = template;
    }

    public String getVariableId(String[] args) {
        return args[0];
    }

    public String getKey() {
        return "FIRSTVALUETIME";
    }

    public String parse(String[] args) throws Exception {
        TimeSeriesArrays timeSeriesArrays = FunctionUtils.getTimeSeriesArrays(template, args[0]);
        if (timeSeriesArrays == null || timeSeriesArrays.isEmpty())
            return template.getSettingsProvider().getNoDataAvailableText();
        long time = TimeSeriesUtils.getTimeOfFirstReliableOfDoubtful(timeSeriesArrays);
        // Long.MAX_VALUE is taken to mean that no qualifying value exists in any of the series, so
        // it maps to the no-data text.
        if (time == Long.MAX_VALUE)
            return template.getSettingsProvider().getNoDataAvailableText();
        DateFormat dateFormat = FunctionUtils.getDateFormat(template, args);
        return dateFormat.format(time);
    }

    public int minArgCount() {
        return 1;
    }

    public int maxArgCount() {
        return 2;
    }
}
