/*
 * Evaluates a formula text with the JEP parser, splitting the names it contains into coefficients,
 * whose values come from the given map, and input variables, which callers set before reading the
 * value. Parsing waits until the first call to getValue, setVariableValue or getInputVariables, so
 * a bad expression fails there rather than in the constructor.
 */
package nl.ixvodex.fews.system.data.config.region.deprecated;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;

import org.nfunk.jep.JEP;

@Deprecated
final public class DeprecatedUserDefinedEquation implements DeprecatedEquation {
    final private String expression;
    /**
     * Held by reference, not copied, so setCoefficientValue also changes the caller's map; null
     * means the expression has no coefficients.
     */
    final private HashMap<String, Double> coefficients;

    private String[] inputVariables = Clasz.strings.emptyArray();
    private JEP function = null;

    public DeprecatedUserDefinedEquation(String expression, HashMap<String, Double> coefficients) {
        Arguments.require.notNull(expression);

        this.expression = expression;
        this.coefficients = coefficients;
    }

    public double getValue() {
        if (function == null) {
            initialize();
        }
        return (float) function.getValue();
    }


    private void initialize() {
        function = new JEP();
        function.addStandardFunctions();
        // With undeclared names allowed, parsing puts every identifier of the expression into the
        // symbol table, which the loop below reads.
        function.setAllowUndeclared(true);
        function.parseExpression(expression);

        final String errorInfo = function.getErrorInfo();
        if (function.hasError()) {
            throw new IllegalArgumentException(errorInfo + " see in equation " + expression);
        }

        Set<String> inputVariableSet = new HashSet<String>();
        Enumeration<String> keys = (Enumeration<String>) function.getSymbolTable().keys();

        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            // A name with a non-null map value becomes a fixed coefficient; any other name,
            // including a key mapped to null, becomes an input variable starting at 0. For "a*x+b"
            // with map {a=2, b=1}, inputVariables becomes [x].
            if (coefficients != null && coefficients.get(key) != null) {
                function.addVariable(key, coefficients.get(key));
            } else {
                inputVariableSet.add(key);
                function.addVariable(key, 0d);
            }
        }
        // Built from a HashSet, so the order of the names is not fixed.
        inputVariables = Clasz.strings.newArrayFrom(inputVariableSet);

    }

    public boolean setVariableValue(String variable, double value) {
        if (function == null) {
            initialize();
        }

        return function.setVarValue(variable, value);
    }

    public String toString() {
        return expression;
    }

    public String[] getInputVariables() {
        if (function == null) {
            initialize();
        }

        return inputVariables;
    }

    public String[] getCoefficients() {
        if (coefficients == null) {
            return Clasz.strings.emptyArray();
        }
        return Clasz.strings.newArrayFrom(coefficients.keySet());
    }

    public boolean setCoefficientValue(String coefficient, double value) {
        if (coefficients == null || !coefficients.containsKey(coefficient)) {
            return false;
        }

        coefficients.put(coefficient, value);
        // Before initialize has run only the map changes, and initialize later reads the new value
        // from it.
        if (function != null) {
            function.setVarValue(coefficient, value);
        }
        return true;
    }
}
