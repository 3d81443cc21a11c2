/*
 * Resolves the FIRSTVALUE template function by finding the first reliable or doubtful value of the
 * series named by args[0]. That value is rendered either as the series' display label at the
 * value's time, or as a number printed with the named format. The label is used only when the
 * table options report labels visible for the series and FunctionUtils.containsNumberFormat finds
 * no number format among the arguments.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import java.text.Format;

import nl.ixvodex.fews.gui.plugin.timeseries.table.DefaultTableOptions;
import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

final class FirstValueFunction implements TemplateFunction, VariableIdProvider {

    /**
     * Held per instance and used only to ask whether the series shows labels and to fetch the
     * label for a time.
     */
    private final DefaultTableOptions displayOptions = new DefaultTableOptions();

    private final Template template;

    FirstValueFunction(Template template) {
        this.template = template;
    }

    public String getVariableId(String[] args) {
        return args[0];
    }

    public String getKey() {
        return "FIRSTVALUE";
    }

    public String parse(String[] args) throws Exception {
        TimeSeriesArray timeSeriesArray = FunctionUtils.getTimeSeriesArray(template, args[0]);
        if (timeSeriesArray == null || timeSeriesArray.isEmpty())
            return template.getSettingsProvider().getNoDataAvailableText();
        int i = timeSeriesArray.indexOfReliableOrDoubtful(0, true);
        if (i == -1)
            return template.getSettingsProvider().getNoDataAvailableText();
        float v = timeSeriesArray.getValue(i);
        if (displayOptions.isLabelsVisible(timeSeriesArray) && !FunctionUtils.containsNumberFormat(template, maxArgCount(), args))
            return displayOptions.getLabel(timeSeriesArray, timeSeriesArray.getTime(i));

        // The float is widened through TextUtils before formatting, and the formatted text is then
        // passed through removeRedundantMinusSign.
        double vd = TextUtils.toDoublePreserveStringPresentation(v);
        Format format = FunctionUtils.getNumberFormat(template, args);
        return TextUtils.removeRedundantMinusSign(format.format(new Object[]{vd}));
    }

    public int minArgCount() {
        return 1;
    }

    public int maxArgCount() {
        return 2;
    }
}
