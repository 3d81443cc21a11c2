/*
 * Prints the last reliable or doubtful value of the series named by args[0], either as a formatted
 * number or as its display label. An optional args[1] supplies the number format. The no-data text
 * is returned when the series is missing or empty, or when no usable element exists.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.gui.plugin.timeseries.table.DefaultTableOptions;
import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

final class LastValueFunction implements TemplateFunction, VariableIdProvider {
    private final DefaultTableOptions displayOptions = new DefaultTableOptions();
    private final Template template;

    LastValueFunction(Template template) {
        this.template = template;
    }

    public String getVariableId(String[] args) {
        return args[0];
    }

    public String getKey() {
        return "LASTVALUE";
    }

    public String parse(String[] args) throws Exception {
        TimeSeriesArray timeSeries = FunctionUtils.getTimeSeriesArray(template, args[0]);
        if (timeSeries == null || timeSeries.isEmpty())
            return template.getSettingsProvider().getNoDataAvailableText();

        final int lastValueIndexFound =
                timeSeries.lastIndexOfReliableOrDoubtful(timeSeries.size() - 1);
        if (lastValueIndexFound == -1)
            return template.getSettingsProvider().getNoDataAvailableText();

        final float value = timeSeries.getValue(lastValueIndexFound);
        // A number is printed when the series has no labels or a number format is among the
        // arguments. Otherwise the label for that element's time is returned.
        if (!displayOptions.isLabelsVisible(timeSeries) || FunctionUtils.containsNumberFormat(template, maxArgCount(), args)) {
            // The float is widened through its string presentation, so the formatter sees the
            // digits the float prints as, for example 0.1 rather than the widened double
            // 0.10000000149011612. The formatted text then passes through
            // removeRedundantMinusSign.
            return TextUtils.removeRedundantMinusSign(FunctionUtils.getNumberFormat(template, args)
                    .format(TextUtils.toDoublePreserveStringPresentation(value)));
        } else {
            return displayOptions.getLabel(timeSeries, timeSeries.getTime(lastValueIndexFound));
        }
    }

    public int minArgCount() {
        return 1;
    }

    public int maxArgCount() {
        return 2;
    }
}
