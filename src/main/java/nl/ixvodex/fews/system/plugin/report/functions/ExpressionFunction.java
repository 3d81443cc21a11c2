/*
 * Template function EXPRESSION evaluates the expression in its first argument over report time
 * series and returns the resulting series as an object, not as text. It builds an
 * ExpressionCalculator and asks it for the variable ids found in the expression. Each id is
 * resolved to exactly one series through the settings provider, which must be a
 * VariableTimeSeriesProvider. The series are then passed to calculate in the same order as the
 * ids.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.fews.system.plugin.report.VariableTimeSeriesProvider;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public final class ExpressionFunction implements TemplateFunction {
    private final Template template;

    public ExpressionFunction(Template template) {
        this.template = template;
    }

    @Override
    public String getKey() {
        return "EXPRESSION";
    }

    @Override
    public Object parse(String[] args) throws Exception {

        String expression = args[0];

        // The expression is parsed before the provider type is checked, so an invalid expression
        // fails with the parse message even outside reports.
        ExpressionCalculator calculator = new ExpressionCalculator(expression);
        String[] variableIds = calculator.getExpressionVariableIds();
        TimeSeriesArray[] variables = new TimeSeriesArray[variableIds.length];

        if (!(template.getSettingsProvider() instanceof VariableTimeSeriesProvider))
            throw new IllegalStateException("This function can be only used Reports or Reports templates");

        VariableTimeSeriesProvider settings = (VariableTimeSeriesProvider) template.getSettingsProvider();

        // Index i of variables must match index i of variableIds, because calculate binds inputs
        // by position.
        for (int i = 0; i < variableIds.length; i++) {
            TimeSeriesArrays timeSeriesArrays = settings.getTimeSeriesArrays(variableIds[i]);
            variables[i] = getInputVariable(variableIds[i], timeSeriesArrays);
        }

        TimeSeriesArray resultArray = calculator.calculate(variables);
        if (resultArray == null) throw new Exception("result of JepFunction is null ! ");
        return resultArray;
    }

    @Override
    public int minArgCount() {
        return 1;
    }

    @Override
    public int maxArgCount() {
        return 2;
    }

    /**
     * Enforces exactly one series per variable: null throws IllegalArgumentException, while none
     * or more than one throws an Exception naming the variable; for example, two series for Q give
     * "2 timeseries found for variable Q! Only one series should be provided".
     */
    private static TimeSeriesArray getInputVariable(String variableId, TimeSeriesArrays timeSeriesArrays) throws Exception {

        if (timeSeriesArrays == null) throw new IllegalArgumentException("arrays == null");

        if (timeSeriesArrays.isEmpty()) throw new Exception("No timeseries for variable " + variableId);

        if (timeSeriesArrays.size() != 1)
            throw new Exception(timeSeriesArrays.size() + " timeseries found for variable " + variableId +
                    "! Only one series should be provided");

        return timeSeriesArrays.get(0);
    }
}
