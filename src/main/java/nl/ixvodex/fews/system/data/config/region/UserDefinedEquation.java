/*
 * Evaluates a text expression with the JepPlus parser. Parsing is lazy: the first call to
 * getValue, setVariableValue or getInputVariables runs initialize, which registers each symbol
 * either as a coefficient with its configured value or as an input variable starting at 0.
 * setCoefficientValue writes into the coefficients map given to the constructor and also updates
 * the parser once it exists; before that, initialize picks the new value up.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import nl.ixvodex.libx.jep.JepPlus;

import org.nfunk.jep.SymbolTable;

public class UserDefinedEquation implements Equation {

    private final String expression;
    private final HashMap<String, Float> coefficients;
    private String[] inputVariables = new String[0];
    private JepPlus function = null;

    public UserDefinedEquation(String expression, HashMap<String, Float> coefficients) {
        if (expression == null)
            throw new IllegalArgumentException("expression");

        this.expression = expression;
        this.coefficients = coefficients;
    }

    public float getValue() {
        if (function == null)
            initialize();
        return (float) function.getValue();
    }

    /**
     * Undeclared names are allowed so parsing does not fail on symbols not yet added as variables.
     * On a parse error function is reset to null before throwing, so every later call parses again
     * and throws again.
     */
    private void initialize() {
        function = new JepPlus();
        function.addStandardFunctions();
        function.setAllowUndeclared(true);
        function.parseExpression(expression);
        String errorInfo = function.getErrorInfo();
        if (function.hasError()) {
            function = null;
            throw new IllegalArgumentException(errorInfo+" see in equation "+ expression);
        }

        // symbols without a known coefficient become input variables
        Set<String> variables = new HashSet<String>();
        SymbolTable symbolTable = function.getSymbolTable();
        for (Enumeration eSymbol = symbolTable.keys(); eSymbol.hasMoreElements();) {
            String variable = (String) eSymbol.nextElement();
            // A symbol counts as a coefficient only if the map has a non-null value for it; for
            // "a*x+b" with a = 2 and b = 1, a and b are set and x becomes the only input variable.
            if (coefficients != null && coefficients.get(variable) != null)
                function.addVariable(variable, coefficients.get(variable));
            else {
                variables.add(variable);
                function.addVariable(variable, 0.0);
            }

        }
        // The order of input variables comes from a HashSet and is not fixed.
        inputVariables = variables.toArray(new String[variables.size()]);
    }

    public boolean setVariableValue(String variableId, float value) {
        if (function == null)
            initialize();
        return function.setVarValue(variableId, value);
    }

    public String[] getInputVariables() {
        if (function == null)
            initialize();
        return inputVariables;
    }

    /**
     * Lists every configured coefficient name, including names that do not occur in the
     * expression.
     */
    public String[] getCoefficients() {
        return coefficients.keySet().toArray(new String[coefficients.size()]);
    }

    /**
     * Only names already in the map can be set; any other name returns false and changes nothing.
     */
    public boolean setCoefficientValue(String coefficientId, float value) {
        if (!coefficients.containsKey(coefficientId))
            return false;
        coefficients.put(coefficientId, value);
        if (function != null)
            function.setVarValue(coefficientId, value);
        return true;
    }

    @Override
    public String toString() {
        return expression;
    }
}
