/*
 * Report template function that formats the time of the first reliable or doubtful value found
 * across all time series of a variable. It uses the date format that FunctionUtils chooses from
 * the arguments.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

final class FirstValueTimeFunction implements TemplateFunction, VariableIdProvider {
    private final Template template;

    FirstValueTimeFunction(Template template) {
        this.template = template;
    }

    public String getKey() {
        return "FIRSTVALUETIME";
    }

    public String getVariableId(String[] args) {
        return args[0];
    }

    public String parse(String[] args) throws Exception {
        String variableId = args[0];
        // Takes all arrays for the variable, unlike the value functions, which use a single array.
        TimeSeriesArrays timeSeriesArrays = FunctionUtils.getTimeSeriesArrays(template, variableId);
        if (timeSeriesArrays == null || timeSeriesArrays.isEmpty()) return template.getSettingsProvider().getNoDataAvailableText();
        long time = TimeSeriesUtils.getTimeOfFirstReliableOfDoubtful(timeSeriesArrays);
        // Long.MAX_VALUE comes back when no array holds a qualifying value, so no date is
        // formatted in that case.
        if (time == Long.MAX_VALUE) return template.getSettingsProvider().getNoDataAvailableText();
        // With a VariableTimeSeriesProvider the date format id is args[1], and a missing second
        // argument throws. With a TemplateTimeSeriesProvider the id is args[0].
        return FunctionUtils.getDateFormat(template, args).format(time);
    }

    public int minArgCount() {
        // Include VariableID argument
        return 1;
    }

    public int maxArgCount() {
        // Include VariableID argument
        return 2;
    }
}
