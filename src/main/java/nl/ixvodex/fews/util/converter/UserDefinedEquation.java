/*
 * Evaluates a text expression with the JEP parser. Names found in the coefficient map take their
 * coefficient values, and every other name becomes an input variable that starts at 0. Parsing
 * waits until the first call to getValue, setVariableValue or getInputVariables, each of which
 * initializes on demand. Coefficient updates go into the map and, once the expression is parsed,
 * into the parser as well, so they apply both before and after initialization.
 */
package nl.ixvodex.fews.util.converter;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import nl.ixvodex.libx.jep.JepPlus;

import org.nfunk.jep.SymbolTable;

public class UserDefinedEquation implements Equation
{

	private final String expression;
	private final HashMap<String, Double> coefficients;
	/**
	 * Stays empty until initialize has collected the non-coefficient names.
	 */
	private String[] inputVariables = new String[] {};

	private JepPlus function = null;

	public UserDefinedEquation(String expression, HashMap<String, Double> coefficients)
    {
        if (expression == null) {
            throw new IllegalArgumentException("expression");
        }
        this.expression = expression;
        this.coefficients = coefficients;
    }

	@Override
	public double getValue()
	{
		if(function == null)
		{
			initialize();
		}
        // The result is narrowed to float precision before it is returned as a double.
        return (float)function.getValue();
	}

	private void initialize()
	{
		// A local is built and assigned to the field only at the end, so a parse error leaves the
		// field null and the next call parses again and throws again.
		JepPlus function = new JepPlus();
		function.addStandardFunctions();
		function.setAllowUndeclared(true);
		function.parseExpression(expression);
		String errorInfo = function.getErrorInfo();
		if (function.hasError()) {
			throw new IllegalArgumentException(errorInfo + " see in equation " + expression);
		}
		Set<String> variables = new HashSet<String>();
		SymbolTable symbolTable = function.getSymbolTable();
		Enumeration eSymbol = symbolTable.keys();
		while (eSymbol.hasMoreElements()) {
			String variable = (String) eSymbol.nextElement();
			// A coefficient key that maps to null is treated as an input variable.
			if(coefficients != null && coefficients.get(variable) != null) {
				function.addVariable(variable, coefficients.get(variable));
			}
			else {
				variables.add(variable);
				function.addVariable(variable, 0.0);
			}
		}
		inputVariables = variables.toArray(new String[variables.size()]);
		this.function = function;
	}

	@Override
	public boolean setVariableValue(String variableId, double value)
	{
		if(function == null)
		{
			initialize();
		}
		return function.setVarValue(variableId, value);
	}

	@Override
	public String[] getInputVariables()
	{
		if(function == null)
		{
			initialize();
		}
		return inputVariables;
	}

	@Override
	public String[] getCoefficients()
	{
        // Needs a non-null coefficient map.
        return coefficients.keySet().toArray(new String[coefficients.size()]);
	}

	@Override
	public boolean setCoefficientValue(String coefficientId, double value)
	{
		// Only existing coefficient names can be updated; an unknown name returns false and is not
		// added.
		if (!coefficients.containsKey(coefficientId)) {
			return false;
		}
        coefficients.put(coefficientId, value);
		if (function != null) {
			function.setVarValue(coefficientId, value);
		}
		return true;
	}
	
	public String toString() {
		return expression;
	}
}
