/*
 * Prints the value at one index of a time series, either as a number or as the label the table
 * display options attach to that time. args[0] selects the index, args[1] names the series and
 * args[2] is an optional number format. A missing series, an index of -1 or a NaN value gives the
 * no-data text.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.gui.plugin.timeseries.table.DefaultTableOptions;
import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

final class IndexValueFunction implements TemplateFunction, VariableIdProvider {

    private final Template template;
    /**
     * Decides whether the series is shown with labels instead of numbers, and supplies the label
     * text.
     */
    private final DefaultTableOptions displayOptions = new DefaultTableOptions();

    IndexValueFunction(Template template) {
        this.template = template;
    }

    public String getVariableId(String[] args) {
        return args[1];
    }

    public String getKey() {
        return "INDEXVALUE";
    }

    public String parse(String[] args) throws Exception {
        // With a single argument the series id is the empty string, so the lookup runs without an
        // id.
        String variableId = args.length > 1 ? args[1] : "";
        TimeSeriesArray timeSeries = FunctionUtils.getTimeSeriesArray(template, variableId);
        if (timeSeries == null)
            return template.getSettingsProvider().getNoDataAvailableText();

        final int index = FunctionUtils.getTimeSeriesIndex(template, timeSeries, args[0]);
        if (index == -1)
            return template.getSettingsProvider().getNoDataAvailableText();

        final float value = timeSeries.getValue(index);
        if (Float.isNaN(value))
            return template.getSettingsProvider().getNoDataAvailableText();

        // A number is printed when the series has no labels or the arguments contain a number
        // format. Without a third argument the float is printed with String.valueOf, so 2.5 comes
        // out as 2.5. NaN never reaches this point because it was rejected above.
        if (!displayOptions.isLabelsVisible(timeSeries) || FunctionUtils.containsNumberFormat(template, maxArgCount(), args)) {
            return args.length < 3
                    ? String.valueOf(value)
                    : FunctionUtils.formatNumber(template, value, args[2]);
        }
        return displayOptions.getLabel(timeSeries, timeSeries.getTime(index));
    }

    public int minArgCount() {
        return 1;
    }

    public int maxArgCount() {
        return 3;
    }
}
