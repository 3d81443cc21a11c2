/*
 * A single rule criterion: a chain of "variable operator constant" comparisons with optional group
 * markers, joined by logical operators. The constructor renders the chain as text with toString
 * and parses it once with a JEP evaluator. Callers must call setValue for the variables before
 * each evaluateRule. evaluateRule binds those values, evaluates, and then clears them, so every
 * evaluation needs fresh values.
 */
package nl.ixvodex.fews.system.plugin.lookup;

import java.util.HashMap;

import org.apache.log4j.Logger;
import org.nfunk.jep.JEP;

public class LookupRuleCriteria
{

	private static final Logger log = Logger.getLogger(LookupRuleCriteria.class);

	private String[] beginGroup;
	private String[] variable;
	private String[] conditionalOperator;
	private String[] logicalOperator;
	private Object[] constant;
	private String[] endGroup;
	/**
	 * Pending values keyed by variable name; filled by setValue and emptied by each evaluateRule
	 * call.
	 */
	private HashMap variableValues;
	private JEP function;

	public LookupRuleCriteria(String[] beginGroup, String[] variable, String[] conditionalOperator,
	                          Object[] constant, String[] logicalOperator, String[] endGroup)
	{
		if (variable == null || conditionalOperator == null || constant == null)
			throw new IllegalArgumentException("variable, conditional operator and constants should be valid value");

		this.beginGroup = beginGroup;
		this.variable = variable;
		this.conditionalOperator = conditionalOperator;
		this.logicalOperator = logicalOperator;
		this.constant = constant;
		this.endGroup = endGroup;
		variableValues = new HashMap();

		function = new JEP();
		// Undeclared variables are allowed so the expression can be parsed before any variable has
		// a value.
		function.setAllowUndeclared(true);
		String expression = this.toString();
		function.parseExpression(expression);
		if (function.hasError())
			throw new IllegalArgumentException("criterion expression could not be parsed: " + expression + " " + function.getErrorInfo());
	}

	public String[] getVariable()
	{
		return variable;
	}

	public boolean evaluateRule()
	{
		if (variableValues.isEmpty())
			throw new IllegalArgumentException("no values set for variable");

		for (int i = 0; i < variable.length; i++)
		{
			String s = variable[i];
			if (variableValues.containsKey(s))
			{
				// Values stored for names that are not among this criterion's variables are
				// ignored here.
				function.addVariable(s, Double.parseDouble(variableValues.get(s).toString()));
			}
		}

		Double d = new Double(function.getValue());

		if (function.getErrorInfo() != null && log.isDebugEnabled())
			log.debug(function.getErrorInfo());

		// Clearing here means a second evaluateRule without new setValue calls throws
		// IllegalArgumentException.
		variableValues.clear();
		return d.intValue() == 1;
	}

	public void setValue(String variable, float value)
	{
		if (!variableValues.containsKey(variable))
		{
			// The float goes through its decimal text, so 0.1f becomes the double 0.1 and not
			// 0.10000000149.... The first value set for a name wins until the next evaluation
			// clears it.
			variableValues.put(variable, new Double(new Float(value).toString()));
		}
	}

	@Override
	public String toString()
	{
		String s = "";

		int iLength = conditionalOperator.length;

		for (int i = 0; i < iLength; i++)
		{
			// beginGroup, variable, constant and endGroup must be at least as long as
			// conditionalOperator, and logicalOperator one shorter. Operators arrive already
			// padded, e.g. "(" + "h" + " > " + 2 gives "(h  >  2 ".
			s = s + beginGroup[i] + variable[i] + " "
				+ conditionalOperator[i] + " " + constant[i] + " " + endGroup[i];

			if (i + 1 != iLength)
				s = s + logicalOperator[i];
		}

		return s;
	}
}
