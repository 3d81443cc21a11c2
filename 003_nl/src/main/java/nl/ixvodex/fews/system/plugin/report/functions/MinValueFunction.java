/*
 * Implements the MINVALUE template function. It looks up the time series for the variable id in
 * the first argument and scans it for the smallest value that is neither flagged unreliable nor
 * NaN. It then renders either the label the table options give for that value's time or the
 * number, formatted by the optional second argument. When no series or no usable value exists, the
 * template's no-data text is returned.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.gui.plugin.timeseries.table.DefaultTableOptions;
import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

final class MinValueFunction implements TemplateFunction, VariableIdProvider {

    /**
     * Decides whether the series is shown as labels instead of numbers, and supplies the label
     * text for a given time.
     */
    private final DefaultTableOptions displayOptions = new DefaultTableOptions();
    private final Template template;

    public MinValueFunction(Template template1) {
        template = template1;
    }

    @Override
    public String getVariableId(final String[] args) {
        return args[0];
    }

    public String getKey() {
        return "MINVALUE";
    }

    public String parse(String[] args) throws Exception {
        TimeSeriesArray timeSeries = FunctionUtils.getTimeSeriesArray(template, args[0]);
        if (timeSeries == null) return template.getSettingsProvider().getNoDataAvailableText();

        // Starting at positive infinity lets the first usable value win. If it is still infinity
        // after the loop, nothing passed the filters. E.g. values [3, NaN, 1] with index 2
        // unreliable end with minimum 3 at index 0.
        float minimumValue = Float.POSITIVE_INFINITY;
        int minumumIndex = -1;
        for (int i = 0; i < timeSeries.size(); i++) {
            if (timeSeries.isValueUnreliable(i))
                continue;
            float value = timeSeries.getValue(i);
            if (Float.isNaN(value))
                continue;

            // Strict less-than keeps the earliest index when the minimum value occurs more than
            // once.
            if (value < minimumValue) {
                minimumValue = value;
                minumumIndex = i;
            }
        }
        if (minimumValue == Float.POSITIVE_INFINITY) return template.getSettingsProvider().getNoDataAvailableText();

        // Labels are used only when the series shows labels and the arguments contain no number
        // format. minumumIndex is at least 0 here because the infinity check above has passed.
        if (displayOptions.isLabelsVisible(timeSeries) && !FunctionUtils.containsNumberFormat(template, maxArgCount(), args))
            return displayOptions.getLabel(timeSeries, timeSeries.getTime(minumumIndex));
        else
            return TextUtils.removeRedundantMinusSign(
                    FunctionUtils.getNumberFormat(template, args).format(new Object[]{TextUtils.toDoublePreserveStringPresentation(minimumValue)}));
    }

    public int minArgCount() {
        return 1;
    }

    public int maxArgCount() {
        return 2;
    }
}
