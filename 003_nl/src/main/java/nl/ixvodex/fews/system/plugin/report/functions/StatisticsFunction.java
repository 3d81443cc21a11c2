/*
 * Implements STATISTICS. args[0] names a StatisticsType, and an optional IgnoreMissings flag in
 * args[1] moves the variable id to args[2]. The statistic over that variable's series values is
 * formatted with the format id in the last argument. An empty series, no values left after NaN
 * removal, or a NaN result each give the no-data text, while a missing series throws.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics.StatisticsCalculator;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics.StatisticsType;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public final class StatisticsFunction implements TemplateFunction {

    private final Template template;

    StatisticsFunction(Template template) {
        this.template = template;
    }

    @Override
    public String getKey() {
        return "STATISTICS";
    }

    @Override
    public String parse(String[] args) throws Exception {
        String id;
        // The flag is matched ignoring case; e.g. (type, IgnoreMissings, v, fmt) and (type, v,
        // fmt) both read variable v.
        if (args[1].equalsIgnoreCase("IgnoreMissings")) {
            id = args[2];
        } else {
            id = args[1];
        }
        TimeSeriesArray timeSeries = FunctionUtils.getTimeSeriesArray(template, id);
        if (timeSeries == null)
            throw new Exception("No timeseries for variable " + id);
        if (timeSeries.isEmpty()) return template.getSettingsProvider().getNoDataAvailableText();

        double[] values;
        if (args[1].equalsIgnoreCase("IgnoreMissings")) {
            values = DoubleArrayUtils.removeNaN(timeSeries.toDoubleArray());
        } else {
            values = timeSeries.toDoubleArray();
        }
        if (values.length == 0) return template.getSettingsProvider().getNoDataAvailableText();

        StatisticsType statisticsType = StatisticsType.valueOf(args[0]);
        double v = StatisticsCalculator.calculateStatistic(values, statisticsType);

        if (Double.isNaN(v)) return template.getSettingsProvider().getNoDataAvailableText();

        // The format id is always the last argument. With two arguments this is the variable id
        // itself, and with (type, IgnoreMissings, v) it is v.
        String formatId = args[args.length - 1];
        return FunctionUtils.formatNumber(template, v, formatId);

    }

    @Override
    public int minArgCount() {
        return 2;
    }

    @Override
    public int maxArgCount() {
        return 4;
    }

}
