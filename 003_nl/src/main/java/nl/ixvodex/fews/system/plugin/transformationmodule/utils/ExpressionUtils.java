/*
 * Helpers that build a JEP expression parser from configured expression text and sort the names it
 * finds into input variables, special variables and remaining ids. They check the configured
 * coefficients and input counts against those names, push values into the parser's variables and
 * evaluate the expression. A typical sequence is initJepFunction, getVariablesAndCoefficients, the
 * validate methods, the set methods, then evaluateExpression. The set calls change the Variable
 * objects held by the parser, so the next evaluation reads those values. Failures are raised as
 * checked Exceptions whose messages point to the configuration.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.utils;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

import nl.ixvodex.fews.castor.ExpressionCoefficientComplexType;
import nl.ixvodex.libx.jep.JepPlus;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.nfunk.jep.JEP;
import org.nfunk.jep.SymbolTable;
import org.nfunk.jep.Variable;

public class ExpressionUtils {
    private static final Logger log = LogManager.getLogger();

    /**
     * Undeclared names are allowed, so any identifier in the expression becomes a variable in the
     * symbol table instead of a parse error. pi is added as a constant before parsing, so it is
     * not collected as a variable. Parse problems are detected afterwards through hasError and
     * turned into an Exception carrying the parser's error info.
     */
    public static JEP initJepFunction(String expression) throws Exception {
        JEP parser = new JepPlus();
        parser.addStandardFunctions();
        parser.addConstant("pi", Math.PI);
        parser.setAllowUndeclared(true);
        parser.parseExpression(expression);

        if (parser.hasError()) {
            throw new Exception("Invalid expression: " + expression + "\n" + parser.getErrorInfo() + "\nAlso please note that the variableIds and coefficientIds in the expression should not start with a numerical character and should not contain operators or special characters, like e.g. 'cos', '*', '/' or '%'.");
        }
        return parser;
    }

    /**
     * Fills three caller-supplied maps from the symbol table and skips pi. Names in
     * specialVariableNames go to specialVariables, names in variableIds go to inputVariables, and
     * all others go to otherVariables. The special check comes first, so an id that is both lands
     * only in specialVariables. For example, with variableIds {a}, special names {t} and
     * expression a*c+t, the maps receive a, c and t respectively.
     */
    public static void getVariablesAndCoefficients(JEP jepFunction, String[] variableIds, Map<String, Variable> inputVariables, Map<String, Variable> otherVariables, String[] specialVariableNames, Map<String, Variable> specialVariables) {

        // These checks only log: a clash with pi or a special name does not stop processing, and
        // the clashing id is routed away from inputVariables below.
        if (variableIds != null) {
            if (StringArrayUtils.contains(variableIds, "pi")) {
                log.warn("'pi' is a predefined constant in the expression in the transformation. Please rename the variable with id 'pi'. 'pi' in the expression will be replaced with the predefined value of pi.");
            }

            for (String specialVariableId : specialVariableNames) {
                if (StringArrayUtils.contains(variableIds, specialVariableId)) {
                    log.warn("'" + specialVariableId + "' is a special variable in the expression in the transformation. Please rename the variable with id '" + specialVariableId + "'" + ". '" + specialVariableId + "' in the expression will be replaced with the value of the special variable " + specialVariableId + ".");
                }
            }
        }

        SymbolTable symbolTable = jepFunction.getSymbolTable();
        Enumeration keys = symbolTable.keys();
        // The enumeration is drained for exactly size() elements, so each symbol is visited once,
        // including pi, which was added as a constant in initJepFunction.
        for (int i = 0; i < symbolTable.size(); i++) {
            String key = (String) keys.nextElement();
            if (key.equals("pi"))
                continue;
            if (StringArrayUtils.contains(specialVariableNames, key)) {
                specialVariables.put(key, jepFunction.getVar(key));
            } else if ((variableIds != null) && StringArrayUtils.contains(variableIds, key))
                inputVariables.put(key, jepFunction.getVar(key));
            else {
                otherVariables.put(key, jepFunction.getVar(key));
            }
        }
    }

    /**
     * detectedIds are the expression names that are not input variables. With no coefficient set,
     * any detected id is an error. Otherwise a coefficient named pi is rejected, and the only
     * remaining check is that there are at least as many coefficients as detected ids. Ids are not
     * matched here; a missing one surfaces later in getCoefficientWithId. For example, 2
     * coefficients against detected ids {c, d, e} fail with a message that lists both coefficient
     * ids and the expected variables.
     */
    public static void validateCoefficients(ExpressionCoefficientComplexType[] coefficientSet, Collection<String> expectedVariableIds, Collection<String> detectedIds) throws Exception {
        if(coefficientSet == null) {
            if (!detectedIds.isEmpty()) {
                throw new Exception("Invalid configuration: coefficients or variables "+new Vector<String>(detectedIds)+" are defined in the transformation expression, but are not detected as configured input variables or coefficients. Please check if all required input variables and coefficients are correctly defined in the configuration.");
            }
            return;
        }

        for (int i = 0; i < coefficientSet.length; i++) {
            if(coefficientSet[i].getId().equals("pi")) {
                throw new Exception("Invalid configuration: 'pi' is a predefined constant in the expression in the transformation. Please rename the coefficient with id 'pi'.");
            }
        }

        if(coefficientSet.length < detectedIds.size()) {
            StringBuilder expectedIds = new StringBuilder();
            if(coefficientSet != null && coefficientSet.length > 0) {
                expectedIds.append("The expected coefficients are ");
                for (int i = 0; i < coefficientSet.length; i++) {
                    expectedIds.append(coefficientSet[i].getId()).append(", ");
                }
            }
            else {
                expectedIds.append("No coefficients are expected.");
            }
            StringBuilder variables = new StringBuilder( 10 );
            if(!expectedVariableIds.isEmpty()) {
                variables.append("The expected variables are ");
                for (String variableId : expectedVariableIds) {
                    variables.append(variableId).append(", ");
                }
            }
            else {
                variables.append( "No variables are expected.");
            }
            throw new Exception("Invalid configuration: " + expectedIds + " " + variables + " Please check if all required input variables and coefficients are correctly defined in the configuration.");
        }

    }

    /**
     * Each coefficient variable's id is looked up in coefficientSet, and the configured value is
     * copied into the parser variable. An unknown id throws from getCoefficientWithId, and a
     * refused setValue throws here.
     */
    public static void setExpressionCoefficientValues(Map<String, Variable> coefficientVariables, ExpressionCoefficientComplexType[] coefficientSet, String expression) throws Exception {

        for (Map.Entry<String, Variable> entry : coefficientVariables.entrySet()) {
            String coefficientId = entry.getKey();
            boolean result = entry.getValue().setValue(getCoefficientWithId(coefficientId, coefficientSet).getValue());
            if (!result)
                throw new Exception("Error while setting value for coefficient with id '" + coefficientId + "' in expression " + expression + ". Please check if all required input variables and coefficients are correctly defined in the configuration.");
        }
    }

    /**
     * Linear search that returns the first coefficient whose id matches. A null or empty set and a
     * missing id produce the same configuration message, while a null id raises
     * IllegalArgumentException instead.
     */
    public static ExpressionCoefficientComplexType getCoefficientWithId(String coefficientId, ExpressionCoefficientComplexType[] coefficientSet) throws Exception {
        if (coefficientId == null)
            throw new IllegalArgumentException("id is null.");
        if(coefficientSet == null || coefficientSet.length == 0)
            throw new Exception("Invalid configuration: coefficient with id '" + coefficientId + "' not defined in coefficientSet.");
        for (int i = 0; i < coefficientSet.length; i++) {
            if (coefficientId.equals(coefficientSet[i].getId()))
                return coefficientSet[i];
        }
        throw new Exception("Invalid configuration: coefficient with id '" + coefficientId + "' not defined in coefficientSet.");

    }

    /**
     * Only counts are compared, not ids, and a null array counts as zero. For example, 3 expected
     * ids with 2 values fails.
     */
    public static void validateVariables(Collection<String> expectedIds, nl.ixvodex.util.timeseries.Variable[] values) throws Exception {
        int expectedCount = expectedIds.size();
        int detectedCount = values == null ? 0 : values.length;

        if (detectedCount != expectedCount) {
            throw new Exception("Invalid configuration: expected value(s) for " + expectedCount + " expression variable(s), but " + detectedCount + " value(s) supplied. Please check if all required input variables and coefficients are correctly defined in the configuration.");
        }
    }

    /**
     * Same count check, with one time series array expected per variable id.
     */
    public static void validateVariables(Collection<String> expectedIds, TimeSeriesArray[] configuredArrays) throws Exception {
        int expectedCount = expectedIds.size();
        int detectedCount = configuredArrays == null ? 0 : configuredArrays.length;
        if (detectedCount != expectedCount) {
            throw new Exception("Invalid configuration: expected time series for " + expectedCount + " expression variable(s), but " + detectedCount + " time series supplied. Please check if all required input variables and coefficients are correctly defined in the configuration.");
        }
    }

    /**
     * Values are assigned by position in the map's iteration order. The caller must therefore pass
     * them in that same order, with at least as many entries as the map has, or values[i++] throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void setExpressionVariableValues(Map<String, Variable> expressionVariables, float[] values, String expression) throws Exception {
        int i = 0;
        for (Map.Entry<String, Variable> entry : expressionVariables.entrySet()) {
            String variableId = entry.getKey();
            ExpressionUtils.setExpressionVariableValue(entry.getValue(), values[i++], variableId, expression);
        }
    }

    public static void setExpressionVariableValue(Variable expressionVariable, float value, String variableId, String expression) throws Exception {
        boolean result;
        // 0 and 1 are passed as Double, all other values as Float
        if (value != 0.0 && value != 1.0) {
            // Both branches hold the same numeric value, because widening 0 or 1 to Double is
            // exact; only the boxed type differs.
            result = expressionVariable.setValue(Float.valueOf(value));
        } else {
            result = expressionVariable.setValue(Double.valueOf(value));
        }
        if (!result) {
            throwSetExpressionVariableError(variableId, expression);
        }
    }

    /**
     * The whole array is passed as the variable's value, with the same failure handling as the
     * scalar overload.
     */
    public static void setExpressionVariableValue(Variable expressionVariable, float[] expressionVariableValues, String variableId, String expression) throws Exception {
        boolean result;
        result = expressionVariable.setValue(expressionVariableValues);
        if (!result) {
            throwSetExpressionVariableError(variableId, expression);
        }
    }

    /**
     * Shared by both setExpressionVariableValue overloads so that their failure messages stay
     * identical.
     */
    private static void throwSetExpressionVariableError(String variableId, String expression) throws Exception {
        throw new Exception(String.format("Error while setting value for variable '%s' in expression %s. Please check if all required input variables and coefficients are correctly defined in the configuration.", variableId, expression));
    }

    /**
     * The value is read first and the error is checked afterwards through hasError, because that
     * is where evaluation problems show up. Narrowing the double to float turns results beyond
     * float range into infinity.
     */
    public static float evaluateExpression(JEP jepFunction, String expression ) throws Exception {
        float result = (float) jepFunction.getValue();
        checkError(jepFunction, expression);
        return result;
    }

    public static void checkError(JEP jepFunction, String expression ) throws Exception {
        if (!jepFunction.hasError())
            return;
        throw new Exception("Error while evaluating expression "+ expression +":"+jepFunction.getErrorInfo()+"\nAlso please check if all required input variables and coefficients are correctly defined in the configuration.");
    }

}
