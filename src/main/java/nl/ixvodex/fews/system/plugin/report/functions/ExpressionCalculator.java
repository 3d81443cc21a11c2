/*
 * Evaluates an arithmetic expression over whole time series with the JepPlus parser. The
 * constructor parses the expression once and collects each identifier it uses, except the constant
 * pi, as a variable. getExpressionVariableIds returns those names in that same order, and
 * calculate expects one input series per name in that order. calculate either binds whole series
 * to the variables and evaluates once or, for expressions containing .gt. or .lt., uses
 * calculatePerTime, which evaluates scalar values time by time. The parser and its variables live
 * in fields and are rebound on every call, so one instance carries state from call to call.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import java.util.ArrayList;
import java.util.Enumeration;

import nl.ixvodex.libx.jep.JepPlus;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.nfunk.jep.JEP;
import org.nfunk.jep.SymbolTable;
import org.nfunk.jep.Variable;

public class ExpressionCalculator {
    private final JepPlus jep;
    /**
     * Variables in the order found at construction; index i here is bound to index i of the input
     * arrays in calculate and calculatePerTime.
     */
    private final Variable[] variables;
    private final String expression;

    public ExpressionCalculator(String expression) throws Exception {
        if (expression == null) throw new IllegalArgumentException("expression == null");
        this.expression = expression;
        this.jep = initJep(expression);
        this.variables = getExpressionVariables(jep);
    }

    public String[] getExpressionVariableIds() {
        String[] ids = new String[variables.length];
        for (int i = 0; i < variables.length; i++) ids[i] = variables[i].getName();
        return ids;
    }

    public TimeSeriesArray calculate(TimeSeriesArray[] inputArrays) throws Exception {

        // The length check only enforces one array per variable; matching them by order is up to
        // the caller. If any input is empty, the result is an empty irregular series of length 0
        // and the expression is not evaluated.
        if (inputArrays.length != variables.length)
            throw new IllegalStateException("inputArrays.length != variables.length");

        // Optimalization
        if (ObjectArrayUtils.anyMatch(inputArrays, TimeSeriesArray::isEmpty))
            return new TimeSeriesArray(JepPlus.WORK_ARRAY, IrregularTimeStep.INSTANCE, 0);

        // expressions with gt and lt are evaluated per time step
        if (expression.indexOf(".gt.") != -1 || expression.indexOf(".lt.") != -1)
            return calculatePerTime(inputArrays);

        // Whole series are bound as variable values, so the expression is evaluated on arrays; the
        // error flag is checked after each binding so that a failing variable stops the loop right
        // there.
        for (int i = 0; i < variables.length; i++) {
            variables[i].setValue(inputArrays[i]);
            if (jep.hasError()) throw new Exception(jep.getErrorInfo());
        }

        // The evaluated value comes back as an object and is cast to a time series array.
        TimeSeriesArray result = ((TimeSeriesArray) jep.getValueAsObject());
        if (jep.hasError()) throw new Exception(jep.getErrorInfo());

        return result;
    }

    /**
     * Evaluates the expression once for each time in the combined time array of all inputs. At
     * each time, every variable is bound to its series' value at that time, or to NaN when that
     * series has no value there. For example, if A has times t1 and t2 and B only t2, then at t1 B
     * is NaN while A keeps its own value. The result is an irregular series with one entry per
     * time, and the parser's error flag is checked once, after all times.
     */
    public TimeSeriesArray calculatePerTime(TimeSeriesArray[] inputArrays) throws Exception {
        long[] allTimesArray = new TimeSeriesArrays(inputArrays).toAllTimesArray();

        TimeSeriesArray result = new TimeSeriesArray(JepPlus.WORK_ARRAY, IrregularTimeStep.INSTANCE, allTimesArray.length);
        result.setDefaultValueResolution(Float.NaN);

        for (int i = 0; i < allTimesArray.length; i++) {
            long time = allTimesArray[i];

            for (int j = 0; j < variables.length; j++) {
                int index = inputArrays[j].indexOfTime(time);
                float value = (index != -1) ? inputArrays[j].getValue(index) : Float.NaN;
                variables[j].setValue(value);
            }

            result.put(time, (float) jep.getValue());
        }
        if (jep.hasError()) throw new Exception(jep.getErrorInfo());

        return result;
    }

    /**
     * Adds the standard functions and pi, and allows undeclared identifiers so that each unknown
     * name in the expression is added to the symbol table as a variable, which
     * getExpressionVariables relies on. The expression passes through preprocessXmlOperators
     * before parsing, and a parse error is thrown with a hint about valid variable names.
     */
    private static JepPlus initJep(String expression) throws Exception {
        JepPlus jep = new JepPlus();
        jep.addStandardFunctions();
        jep.addConstant("pi", Math.PI);
        jep.setAllowUndeclared(true);

        jep.parseExpression(jep.preprocessXmlOperators(expression));

        if (jep.hasError())
            throw new Exception("Invalid expression: " + expression + "\n" + jep.getErrorInfo()
                    + "\nAlso please note that the variables in the expression should not start" +
                    " with a numerical character and should not contain operators or special " +
                    "characters, like e.g. 'cos', '*', '/' or '%'.");
        return jep;
    }

    /**
     * Walks the symbol table keys, as many as the table's size, and skips pi, which initJep added
     * as a constant; every other entry becomes a variable, in enumeration order.
     */
    private static Variable[] getExpressionVariables(JEP jep) {
        SymbolTable symbolTable = jep.getSymbolTable();
        Enumeration keyEnum = symbolTable.keys();
        ArrayList variables = new ArrayList(symbolTable.size());

        for (int i = 0; i < symbolTable.size(); i++) {
            String key = (String) keyEnum.nextElement();
            if (key.equals("pi")) continue;
            Variable var = jep.getVar(key);

            variables.add(var);
        }

        return (Variable[]) variables.toArray(new Variable[variables.size()]);
    }
}
