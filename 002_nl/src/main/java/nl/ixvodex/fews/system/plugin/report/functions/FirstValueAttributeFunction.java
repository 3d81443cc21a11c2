/*
 * Report template function that takes the first reliable or doubtful value in a variable's time
 * series, searching from index 0. It maps that value through the value attribute map named by the
 * second argument and returns either the mapped value or its description. A missing or empty
 * series yields the settings provider's no-data text instead.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

final class FirstValueAttributeFunction implements TemplateFunction, VariableIdProvider {
    private final Template template;

    FirstValueAttributeFunction(Template template) {
        this.template = template;
    }

    public String getKey() {
        return "FIRSTVALUEATTRIBUTE";
    }

    public String getVariableId(String[] args) {
        return args[0];
    }

    public String parse(String[] args) throws Exception {
        if (args == null) throw new IllegalArgumentException("args == null");
        if (args.length == 0) throw new IllegalArgumentException("args.length == 0");

        String variableId = args[0];
        TimeSeriesArray timeSeriesArray = FunctionUtils.getTimeSeriesArray(template, variableId);
        // A null series and an empty series are handled alike, so the attribute map is never
        // looked up when there is no data.
        if (timeSeriesArray == null || timeSeriesArray.isEmpty()) {
            return template.getSettingsProvider().getNoDataAvailableText();
        } else {
            return FunctionUtils.getReliableOrDoubtfulValueAttribute(args, template, 0, timeSeriesArray);
        }
    }

    /**
     * The arguments are the variable id, the value attribute map id and an optional number format
     * id, which getReliableOrDoubtfulValueAttribute reads as args[1] and args[2].
     */
    public int minArgCount() {
        // Include VariableID argument
        return 2;
    }

    public int maxArgCount() {
        // Include VariableID argument
        return 3;
    }
}
