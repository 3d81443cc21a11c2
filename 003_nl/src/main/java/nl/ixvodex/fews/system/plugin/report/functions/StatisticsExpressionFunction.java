/*
 * Implements STATISTICSEXPRESSION. args[1] is an expression whose variables are resolved to time
 * series through the VariableTimeSeriesProvider. The ExpressionCalculator evaluates the expression
 * into one output series, and the statistic named by args[0] is computed over that series' values.
 * The result is returned as raw text, or formatted when a third argument gives a format id. Any
 * other kind of settings provider raises IllegalStateException.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.fews.system.plugin.report.VariableTimeSeriesProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics.StatisticsCalculator;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics.StatisticsType;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public final class StatisticsExpressionFunction implements TemplateFunction {

    private final Template template;

    public StatisticsExpressionFunction(Template template) {
        this.template = template;
    }

    @Override
    public String getKey() {
        return "STATISTICSEXPRESSION";
    }

    @Override
    public Object parse(String[] args) throws Exception {
        ExpressionCalculator calculator = new ExpressionCalculator(args[1]);
        String[] expressionVariableIds = calculator.getExpressionVariableIds();
        // inputSeries[i] holds the series for expressionVariableIds[i], so both arrays stay
        // aligned by index when passed to calculate.
        TimeSeriesArray[] inputSeries = new TimeSeriesArray[expressionVariableIds.length];

        if (!(template.getSettingsProvider() instanceof VariableTimeSeriesProvider)) {
            throw new IllegalStateException("This function can be only used Reports or Reports templates");
        }
        final VariableTimeSeriesProvider settingsProvider = (VariableTimeSeriesProvider) template.getSettingsProvider();

        for (int i = 0; i < expressionVariableIds.length; i++) {
            String expressionVariableId = expressionVariableIds[i];

            // Each variable must resolve to exactly one series; getInputVariable throws otherwise,
            // aborting the whole function.
            TimeSeriesArrays timeSeriesArrays = settingsProvider.getTimeSeriesArrays(expressionVariableId);

            TimeSeriesArray inputVariable = getInputVariable(expressionVariableId, timeSeriesArrays);
            inputSeries[i] = inputVariable;

        }

        final TimeSeriesArray outputSeries = calculator.calculate(inputSeries);

        // A null output series is turned into an exception rather than the no-data text.
        if (outputSeries == null) throw new Exception("result of JepFunction is null ! ");

        // Enum valueOf throws IllegalArgumentException unless args[0] exactly matches a
        // StatisticsType constant name, case included.
        StatisticsType statisticsType = StatisticsType.valueOf(args[0]);

        // No IgnoreMissings option exists here, so NaN values from the output series go to the
        // calculator as they are. Only a NaN statistic gives the no-data text.
        double[] values = outputSeries.toDoubleArray();
        double v = StatisticsCalculator.calculateStatistic(values, statisticsType);

        if (Double.isNaN(v)) return template.getSettingsProvider().getNoDataAvailableText();

        if (args.length < 3) {
            // Without a format id, the double's default text is returned; e.g. 2.5 becomes "2.5"
            // and 1.0E7 stays in exponent form.
            return String.valueOf(v);
        } else {
            return FunctionUtils.formatNumber(template, v, args[2]);
        }
    }

    @Override
    public int minArgCount() {
        return 2;
    }

    @Override
    public int maxArgCount() {
        return 3;
    }

    /**
     * A null arrays object throws IllegalArgumentException. Zero series, or more than one, throws
     * an Exception naming the variable, and the count when there are several.
     */
    private static TimeSeriesArray getInputVariable(String id, TimeSeriesArrays timeSeries) throws Exception {
        if (timeSeries == null) {
            throw new IllegalArgumentException("arrays == null");
        }

        if (timeSeries.isEmpty()) {
            throw new Exception("No timeseries for variable " + id);
        }

        if (timeSeries.size() != 1) {
            throw new Exception(timeSeries.size() + " timeseries found for variable " + id + "! Only one series should be provided");
        }

        return timeSeries.get(0);
    }


}
