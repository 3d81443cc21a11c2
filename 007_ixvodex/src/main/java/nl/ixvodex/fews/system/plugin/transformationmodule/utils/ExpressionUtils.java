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

/**
 * Static helpers for setting up a JEP expression. They split its symbols into configured
 * variables, special variables and coefficients, check these against the configuration, and load
 * values before evaluation.
 */
public class ExpressionUtils {

	private static final Logger log = LogManager.getLogger();

	public static JEP initJepFunction(String expression) throws Exception {

		JEP jep = new JepPlus();
		jep.addStandardFunctions();
		// pi is added before parsing so the parser binds it as a constant and not as an undeclared
		// variable. That is why later code skips it and rejects a coefficient named pi.
		jep.addConstant("pi", Math.PI); // Predefined constant pi
		// getVariablesAndCoefficients reads the symbol table afterwards. It relies on every
		// unknown id being registered there as a variable instead of being rejected by the parser.
		jep.setAllowUndeclared(true); // Undeclared symbols in the expression become variables

		jep.parseExpression(expression);

		if (jep.hasError()) { // Check for errors in jep expression
			throw new Exception("Invalid expression: " + expression + "\n" + jep.getErrorInfo() + "\nAlso please note that the variableIds and coefficientIds in the expression should not start with a numerical character" +
					" and should not contain operators or special characters, like e.g. 'cos', '*', '/' or '%'.");
		}

		return jep;
	}

	public static void getVariablesAndCoefficients(JEP jep, String[] variableIds, Map<String, Variable> variableMap, Map<String, Variable> coefficientMap, String[] specialVariableIds, Map<String, Variable> specialVariableMap) {
		if (variableIds != null) {
			if (StringArrayUtils.contains(variableIds, "pi")) {
				log.warn("'pi' is a predefined constant in the expression in the transformation. Please rename the variable with id 'pi'. " +
						"'pi' in the expression will be replaced with the predefined value of pi.");
			}

			// specialVariableIds is iterated directly, so it must be non-null whenever variableIds
			// is non-null.
			for (String specialVariableId : specialVariableIds) {
				if (StringArrayUtils.contains(variableIds, specialVariableId)) {
					log.warn("'" + specialVariableId + "' is a special variable in the expression in the transformation. Please rename the variable with id '" + specialVariableId + "'. " +
							"'" + specialVariableId + "' in the expression will be replaced with the value of the special variable " + specialVariableId + ".");
				}
			}
		}

		SymbolTable symbolTable = jep.getSymbolTable();
		Enumeration symbols = symbolTable.keys();
		// The loop is bounded by the table size and takes one key per pass from the enumeration.
		for (int i = 0; i < symbolTable.size(); i++){
			String symbolName = (String) symbols.nextElement();
			if(symbolName.equals("pi")) { continue; } // Skip predefined constant "pi"
			// Special ids take precedence over configured variables. A symbol listed in both ends
			// up only in specialVariableMap, which is why the warning above is logged. When
			// variableIds is null, every symbol that is not special becomes a coefficient.
			if (StringArrayUtils.contains(specialVariableIds, symbolName)) {
				specialVariableMap.put(symbolName, jep.getVar(symbolName)); // Save symbols that are special variables (i.e. limit variables)
			} else if (variableIds != null && StringArrayUtils.contains(variableIds, symbolName)){
				variableMap.put(symbolName, jep.getVar(symbolName)); // Save symbols that are defined as variables in the configuration
			} else {
				coefficientMap.put(symbolName, jep.getVar(symbolName)); // Save symbols that are not special variables or configured variables as coefficients
			}
		}
	}

	public static void validateCoefficients(ExpressionCoefficientComplexType[] coefficientsInConfiguration, Collection<String> variableIds, Collection<String> coefficientIds) throws Exception {
		// With no configured coefficients, any coefficient symbol found in the expression is an
		// error.
		if (coefficientsInConfiguration == null) {
			// Note that pi coefficient in the expression will be replaced, since its value was set during initJepFunction. No need to check it any further here.
			if (!coefficientIds.isEmpty()) {
				// If the transformation has coefficients in the expression, throw an exception
				throw new Exception("Invalid configuration: coefficients or variables " + new Vector(coefficientIds) +
						" are defined in the transformation expression, but are not detected as configured input variables or coefficients. " +
						"Please check if all required input variables and coefficients are correctly defined in the configuration.");
			}

		} else {
			for (int i = 0; i < coefficientsInConfiguration.length; i++) { // Check if not id pi is used in the configuration. "pi" is already defined by JEP, and can not be used in the configuration.
				if (coefficientsInConfiguration[i].getId().equals("pi")) {
					throw new Exception("Invalid configuration: 'pi' is a predefined constant in the expression in the transformation. Please rename the coefficient with id 'pi'.");
				}
			}
			// Fewer coefficients are configured than found in the expression
			if (coefficientsInConfiguration.length < coefficientIds.size()) {
				StringBuilder message = new StringBuilder();
				// The coefficients that were expected are added to the message, the specified variables as well
				if (coefficientsInConfiguration != null && coefficientsInConfiguration.length > 0) {
					message.append("The expected coefficients are ");
					for (int i = 0; i < coefficientsInConfiguration.length; i++) {
						message.append(coefficientsInConfiguration[i].getId()).append(", ");
					}
				} else {
					message.append("No coefficients are expected.");
				}
				StringBuilder sb = new StringBuilder(10);
				if (!variableIds.isEmpty()) {
					sb.append("The expected variables are ");
					for (String variableId: variableIds) {
						sb.append(variableId).append(", ");
					}
				} else {
					sb.append("No variables are expected.");
				}
				throw new Exception("Invalid configuration: " +
						message + " " + sb + " " +
						"Please check if all required input variables and coefficients are correctly defined in the configuration.");
			}
		}
	}

	public static void setExpressionCoefficientValues(Map<String, Variable> coefficientMap, ExpressionCoefficientComplexType[] coefficients, String expression) throws Exception {
		for (Map.Entry<String, Variable> coefficientMapEntry : coefficientMap.entrySet()) {
			String coefficientId = coefficientMapEntry.getKey();
			// getCoefficientWithId throws when the id is not in the configured array. An
			// expression coefficient without a configured value therefore stops here with an
			// exception, not with a false return from setValue.
			if (!coefficientMapEntry.getValue().setValue(getCoefficientWithId(coefficientId, coefficients).getValue())) {
				throw new Exception("Error while setting value for coefficient with id '" + coefficientId + "' in expression " + expression + ". Please check if all required input variables " +
						"and coefficients are correctly defined in the configuration.");
			}
		}
	}

	public static ExpressionCoefficientComplexType getCoefficientWithId(String coefficientId, ExpressionCoefficientComplexType[] coefficients) throws Exception {
		// This function determines whether there is a coefficient with the specified id
		// If so, that coefficient is returned, otherwise an exception is thrown

		if (coefficientId == null) {
			// A null id is an argument error. A null, empty or non-matching array is reported as a
			// configuration error with one shared message.
			throw new IllegalArgumentException("id is null.");
		}

		if (coefficients == null || coefficients.length == 0) {
			throw new Exception("Invalid configuration: coefficient with id '" + coefficientId + "' not defined in coefficientSet.");
		}

		// On duplicate ids the first match wins.
		for (int i = 0; i < coefficients.length; i++) {
			if (coefficientId.equals(coefficients[i].getId())) { // Look for the coefficient with id coefficientId in the list of all possible coefficients in the coefficientset
				return coefficients[i];
			}
		}

		// If the coefficient is not found, throw an exception
		throw new Exception("Invalid configuration: coefficient with id '" + coefficientId + "' not defined in coefficientSet.");
	}

	public static void validateVariables(Collection<String> variableIds, nl.ixvodex.util.timeseries.Variable[] variables) throws Exception {
		int nrVariablesInExpression = variableIds.size();
		// A null array counts as zero, so an expression without variables accepts null. Only the
		// counts are compared, not the ids or their order.
		int nrVariablesInConfiguration = variables==null ? 0 : variables.length;

		if (nrVariablesInConfiguration != nrVariablesInExpression) {
			// The number of supplied values differs from the number of variables found in the expression
			throw new Exception("Invalid configuration: expected value(s) for " + nrVariablesInExpression + " expression variable(s), " +
					"but " + nrVariablesInConfiguration + " value(s) supplied. Please check if all required input variables and coefficients " +
					"are correctly defined in the configuration.");
		}
	}

	public static void validateVariables(Collection<String> variableIds, TimeSeriesArray[] variables) throws Exception {
		int nrVariablesInExpression = variableIds.size();
		// A null array counts as zero. Only the counts are compared, not the ids or their order.
		int nrVariablesInConfiguration = variables==null ? 0 : variables.length;

		if (nrVariablesInConfiguration != nrVariablesInExpression) {
			// The number of supplied time series differs from the number of variables found in the expression
			throw new Exception("Invalid configuration: expected time series for " + nrVariablesInExpression + " expression variable(s), " +
					"but "	+ nrVariablesInConfiguration + " time series supplied. Please check if all required input variables and coefficients are" +
					" correctly defined in the configuration.");
		}
	}

	public static void setExpressionVariableValues(Map<String, Variable> variableMap, float[] expressionVariableValues,
	                                               String expression) throws Exception {
		int counter = 0;
		// Values are consumed in the map's iteration order. The array must be ordered to match
		// that order and hold at least as many entries as the map, or the counter runs past its
		// end.
		for (Map.Entry<String, Variable> variableMapEntry : variableMap.entrySet()) {
			String variableId = variableMapEntry.getKey();
			setExpressionVariableValue(variableMapEntry.getValue(), expressionVariableValues[counter++], variableId, expression);
		}
	}

	public static void setExpressionVariableValue(Variable expressionVariable, float expressionVariableValue,
	                                              String expressionVariableId, String expression) throws Exception {
		// The test is also true for -0.0f, so negative zero takes the double branch too. The float
		// is widened to double exactly, so no precision is lost on either branch.
		if (expressionVariableValue == 0. || expressionVariableValue == 1.) { // Values 0 and 1 are passed as Double, all others as Float
			if (!expressionVariable.setValue((double) expressionVariableValue)) {
				throw new Exception("Error while setting value for variable '" + expressionVariableId + "' in expression " + expression + ". Please check if all required " +
						"input variables and coefficients are correctly defined in the configuration.");
			}
		} else {
			if (!expressionVariable.setValue(expressionVariableValue)) {
				throw new Exception("Error while setting value for variable '" + expressionVariableId + "' in expression " + expression + ". Please check if all required " +
						"input variables and coefficients are correctly defined in the configuration.");
			}
		}
	}

	public static float evaluateExpression(JEP jep, String expression) throws Exception {
		double expressionValue = jep.getValue(); // Evaluate the expression
		// The cast loses precision. Results beyond the float range become positive or negative
		// infinity, and NaN stays NaN.
		float expressionValueFloat = (float) expressionValue; // Convert double result to float

		// getValue reports failure through hasError and not by throwing, so the error state has to
		// be checked after evaluation.
		if (jep.hasError()) { // Check for errors in jep
			throw new Exception("Error while evaluating expression " + expression + ":" + jep.getErrorInfo() + "\n" + "Also please check if all required " +
					"input variables and coefficients are correctly defined in the configuration.");
		}
		return expressionValueFloat;
	}

}
