/*
 * Report template function that renders the first reliable or doubtful value of a variable's time
 * series. If the series shows labels and the template gives no number format, it returns the label
 * at that value's time. Otherwise it formats the value with the number format that FunctionUtils
 * selects from the arguments and strips a redundant minus sign.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.gui.plugin.timeseries.table.DefaultTableOptions;
import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

final class FirstValueFunction implements TemplateFunction, VariableIdProvider {
    /**
     * Each instance holds its own default table options, which are used only to decide whether to
     * show a value label and to produce it.
     */
    private final DefaultTableOptions displayOptions = new DefaultTableOptions();
    private final Template template;

    FirstValueFunction(Template template) {
        this.template = template;
    }

    public String getKey() {
        return "FIRSTVALUE";
    }

    public String getVariableId(String[] args) {
        return args[0];
    }

    public String parse(String[] args) throws Exception {
        // This method does no null or length check itself, so a null or empty args array fails
        // here with a runtime exception.
        String variableId = args[0];
        //find series in workflowTimeSeriesArray
        TimeSeriesArray timeSeriesArray = FunctionUtils.getTimeSeriesArray(template, variableId);
        if (timeSeriesArray == null || timeSeriesArray.isEmpty()) return template.getSettingsProvider().getNoDataAvailableText();
        int index = timeSeriesArray.indexOfReliableOrDoubtful(0, true);
        if (index == -1) return template.getSettingsProvider().getNoDataAvailableText();
        float value = timeSeriesArray.getValue(index);
        // With a VariableTimeSeriesProvider and maxArgCount 2, args {"h"} carries no number
        // format, so a labelled series returns its label. Args {"h", "fmt"} forces numeric output.
        if (displayOptions.isLabelsVisible(timeSeriesArray) && !FunctionUtils.containsNumberFormat(template, maxArgCount(), args)) {
            long time = timeSeriesArray.getTime(index);
            return displayOptions.getLabel(timeSeriesArray, time);
        }
        return TextUtils.removeRedundantMinusSign(FunctionUtils.getNumberFormat(template, args).format(new Object[] {TextUtils.toDoublePreserveStringPresentation(value)}));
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
