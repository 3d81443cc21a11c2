/*
 * Returns an attribute of the last reliable or doubtful value of the series named by args[0].
 * FunctionUtils chooses the attribute from the remaining arguments.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

final class LastValueAttributeFunction implements TemplateFunction, VariableIdProvider {
    private final Template template;

    LastValueAttributeFunction(Template template) {
        this.template = template;
    }

    public String getVariableId(String[] args) {
        return args[0];
    }

    public String getKey() {
        return "LASTVALUEATTRIBUTE";
    }
        
    public String parse(String[] args) throws Exception {
        if (args == null)
            throw new IllegalArgumentException("args == null");
        if (args.length == 0)
            throw new IllegalArgumentException("args.length == 0");
        final TimeSeriesArray series = FunctionUtils.getTimeSeriesArray(template, args[0]);
        // An absent or empty series gives the no-data text before any index is computed, so size()
        // - 1 below is never -1.
        if (series == null || series.isEmpty())
            return template.getSettingsProvider().getNoDataAvailableText();
        // The final index, size() - 1, is passed as the starting point to the helper, together
        // with every argument.
        return FunctionUtils.getLastReliableOrDoubtfulValueAttribute(args, template, series.size() - 1, series);
    }

    public int minArgCount() {
        return 2;
    }

    public int maxArgCount() {
        return 3;
    }
}
