/*
 * Prints the forecast time of the time series named by the first argument, as template function
 * EXTERNALFORECASTINGSTARTTIME. The full argument array, including an optional second argument,
 * goes to FunctionUtils.getDateFormat to choose the format.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

final class ExternalForecastingStartTimeFunction implements TemplateFunction, VariableIdProvider {
    private final Template template;

    public ExternalForecastingStartTimeFunction(Template template) {
        this.template = template;
    }

    @Override
    public String getVariableId(String[] args) {
        return args[0];
    }

    @Override
    public String getKey() {
        return "EXTERNALFORECASTINGSTARTTIME";
    }

    @Override
    public String parse(String[] args) throws Exception {
        TimeSeriesArray series = FunctionUtils.getTimeSeriesArray(template, args[0]);

        if (series == null) return template.getSettingsProvider().getNoDataAvailableText();

        long forecastTime = series.getForecastTime();
        // A forecast time of Long.MIN_VALUE is handled like a missing series: both return the
        // no-data text.
        if (forecastTime == Long.MIN_VALUE) return template.getSettingsProvider().getNoDataAvailableText();

        return FunctionUtils.getDateFormat(template, args).format(forecastTime);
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
