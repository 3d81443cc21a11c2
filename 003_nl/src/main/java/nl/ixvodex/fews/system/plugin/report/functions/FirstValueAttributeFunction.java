/*
 * Template function FILEVALUEATTRIBUTE looks up the time series named by the first argument. It
 * hands that series, all arguments and a start index of 0 to
 * FunctionUtils.getFirstReliableOrDoubtfulValueAttribute, and that result is the output.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

final class FirstValueAttributeFunction implements TemplateFunction, VariableIdProvider {
    private final Template template;

    FirstValueAttributeFunction(Template template) {
        this.template = template;
    }

    @Override
    public String getVariableId(String[] args) {
        return args[0];
    }

    @Override
    public String getKey() {
        return "FIRSTVALUEATTRIBUTE";
    }

    @Override
    public String parse(String[] args) throws Exception {
        // These checks guard the args[0] access below, giving a descriptive
        // IllegalArgumentException instead of a NullPointerException or an index exception.
        if (args == null) throw new IllegalArgumentException("args == null");
        if (args.length == 0) throw new IllegalArgumentException("args.length == 0");

        TimeSeriesArray series = FunctionUtils.getTimeSeriesArray(template, args[0]);

        // A null or empty series short-circuits to the no-data text, so the helper is only reached
        // with a series holding at least one value.
        if (series == null || series.isEmpty()) return template.getSettingsProvider().getNoDataAvailableText();
        return FunctionUtils.getFirstReliableOrDoubtfulValueAttribute(args, template, 0, series);
    }

    @Override
    public int minArgCount() {
        return 2;
    }

    @Override
    public int maxArgCount() {
        return 3;
    }
}
