/*
 * Prints the time of one element of a time series, with args[0] giving the index and args[1]
 * naming the series. A missing series or an index of -1 gives the no-data text.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import java.sql.Date;

import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

final class IndexTimeFunction implements TemplateFunction, VariableIdProvider {
    private final Template template;

    public IndexTimeFunction(Template template) {
        this.template = template;
    }

    public String getVariableId(String[] args) {
        return args[1];
    }

    public String getKey() {
        return "INDEXTIME";
    }

    @SuppressWarnings({"ConstantConditions"})
    public String parse(String[] args) throws Exception {
        TimeSeriesArray timeSeries = FunctionUtils.getTimeSeriesArray(template, args[1]);
        if (timeSeries == null)
            return template.getSettingsProvider().getNoDataAvailableText();
        int index = FunctionUtils.getTimeSeriesIndex(template, timeSeries, args[0]);
        if (index == -1)
            return template.getSettingsProvider().getNoDataAvailableText();
        // Without a third argument the time is printed as java.sql.Date text, which shows only the
        // date in yyyy-mm-dd form. A third argument names a date format from the settings provider
        // instead.
        long time  = timeSeries.getTime(index);
        return args.length < 3
                ? new Date(time).toString()
                : template.getSettingsProvider().getDateFormat(args[2]).format(time);
    }

    public int minArgCount() {
        return 2;
    }

    public int maxArgCount() {
        return 3;
    }
}
