/*
 * A named rule made of several LookupRuleCriteria joined by AND or OR, with an index value and a
 * preferred display color. add translates operator names into JEP operator text, builds the
 * criterion and records the operator that links it to the next one. evaluateRule(Map, long) reads
 * each variable's value at the given time from the series, pushes it to every criterion, and
 * combines their true/false results. With more than one criterion, the results go through a second
 * JEP expression such as " 1  &&  0 ".
 */
package nl.ixvodex.fews.system.plugin.lookup;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import nl.ixvodex.fews.castor.types.ConditionalOperatorEnumStringType;
import nl.ixvodex.fews.castor.types.LogicalOperatorEnumStringType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.HtmlColor;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.nfunk.jep.JEP;

public class LookupRuleCriterias
{
	/**
	 * map keys are the criterion's list position as text; list and operatorList are index-aligned,
	 * and operatorList[i] joins criterion i to criterion i+1.
	 */
	private HashMap map;
	private ArrayList list;
	private ArrayList operatorList;
	private String rule;
	private float ruleIndex;
	private Color preferredColor;

	public LookupRuleCriterias(String rule, String ruleIndex, int indexType, Color preferredColor)
	{
		this(rule, ruleIndex, indexType);
		this.preferredColor = preferredColor;
	}

	public LookupRuleCriterias(String rule, String ruleIndex, int indexType)
	{
		// LookupUtils converts the index text into a float according to indexType.
		this(rule, LookupUtils.getIndex(ruleIndex, indexType));
	}

	protected LookupRuleCriterias(String rule, float ruleIndex)
	{
		this.rule = rule;
		this.ruleIndex = ruleIndex;
		map = new HashMap();
		list = new ArrayList();
		operatorList = new ArrayList();
		// Cyan is the default color unless a constructor with a color overrides it.
		preferredColor = HtmlColor.CYAN;
	}

	protected LookupRuleCriterias(String rule, float ruleIndex, Color preferredColor)
	{
		this(rule, ruleIndex);
		this.preferredColor = preferredColor;
	}

	public String getRule()
	{
		return rule;
	}

	public float getRuleIndex()
	{
		return ruleIndex;
	}

	public String getRuleIndexAsString()
	{
		// A NaN index is reported as the missing marker instead of "NaN".
		if (Float.isNaN(ruleIndex))
			return LookupUtils.MISSING;
		else
			return String.valueOf(ruleIndex);
	}

	public Color getPreferredColor()
	{
		return preferredColor;
	}

	public int size()
	{
		return list.size();
	}

	public LookupRuleCriteria add(String[] beginGroup, String[] variable, String[] conditionalOperator,
	                              Object[] constant, String[] logicalOperator, String[] endGroup, String rulesOperater)
	{
		// The operator for the last criterion is stored but never used, because only operators
		// between criteria are applied.
		String rOperater = getLogicalOperator(rulesOperater);
		String[] lOperator = getLogicalOperator(logicalOperator);
		String[] cOperator = getConditionalOperator(conditionalOperator);

		LookupRuleCriteria ruleCriteria = new LookupRuleCriteria(beginGroup, variable, cOperator, constant, lOperator, endGroup);
		list.add(ruleCriteria);
		operatorList.add(rOperater);

		// LookupRuleCriteria does not override equals, so indexOf finds this very object at size -
		// 1, and get("0") returns the first criterion added.
		String s = Integer.toString(list.indexOf(ruleCriteria));
		map.put(s, ruleCriteria);
		return ruleCriteria;
	}

	public LookupRuleCriteria get(String lookUp)
	{
		return (LookupRuleCriteria)map.get(lookUp);
	}

	public LookupRuleCriteria get(int index)
	{
		return (LookupRuleCriteria)list.get(index);
	}

	public void setValue(String variable, float value)
	{
		int isize = list.size();
		for (int ilist = 0; ilist < isize; ilist++)
			((LookupRuleCriteria)list.get(ilist)).setValue(variable, value);
	}

	/**
	 * Collects the distinct variable names of all criteria, each mapped to itself; the key set is
	 * what callers use.
	 */
	public HashMap getVariable()
	{
		HashMap variable = new HashMap();
		int isize = list.size();
		for (int ilist = 0; ilist < isize; ilist++)
		{
			String[] string = ((LookupRuleCriteria)list.get(ilist)).getVariable();

			for (int i = 0; i < string.length; i++)
			{
				String s = string[i];
				if (!variable.containsKey(s))
					variable.put(s, s);
			}
		}

		return variable;
	}

	private static String[] getLogicalOperator(String[] strings)
	{
		String[] operator = new String[strings.length];

		for (int i = 0; i < strings.length; i++)
		{
			String s = strings[i];
			operator[i] = getLogicalOperator(s);
		}

		return operator;
	}

	private static String[] getConditionalOperator(String[] strings)
	{
		String[] operator = new String[strings.length];

		for (int i = 0; i < strings.length; i++)
		{
			String s = strings[i];
			// Any operator name that matches none of the cases below falls back to equality.
			operator[i] = " == ";

			if (s.equalsIgnoreCase(ConditionalOperatorEnumStringType.EQUAL.toString())
				|| s.equalsIgnoreCase(ConditionalOperatorEnumStringType.EQ.toString()))
				operator[i] = " == ";
			else if (s.equalsIgnoreCase(ConditionalOperatorEnumStringType.GREATEROREQUALTHAN.toString())
				|| s.equalsIgnoreCase(ConditionalOperatorEnumStringType.GE.toString()))
				operator[i] = " >= ";
			else if (s.equalsIgnoreCase(ConditionalOperatorEnumStringType.GREATERTHAN.toString())
				|| s.equalsIgnoreCase(ConditionalOperatorEnumStringType.GT.toString()))
				operator[i] = " > ";
			else if (s.equalsIgnoreCase(ConditionalOperatorEnumStringType.LESSOREQUALTHAN.toString())
				|| s.equalsIgnoreCase(ConditionalOperatorEnumStringType.LE.toString()))
				operator[i] = " <= ";
			else if (s.equalsIgnoreCase(ConditionalOperatorEnumStringType.LESSTHAN.toString())
				|| s.equalsIgnoreCase(ConditionalOperatorEnumStringType.LT.toString()))
				operator[i] = " < ";
			else if (s.equalsIgnoreCase(ConditionalOperatorEnumStringType.NOTEQUAL.toString())
				|| s.equalsIgnoreCase(ConditionalOperatorEnumStringType.NE.toString()))
				operator[i] = " != ";
		}

		return operator;
	}

	private static String getLogicalOperator(String string)
	{
		// An empty name gives a blank, so no operator is written. "OR" in any case gives " || ",
		// and every other name gives " && ".
		if (string.length() == 0)
			return " ";

		String operator = " && ";

		if (string.equalsIgnoreCase(LogicalOperatorEnumStringType.OR.toString()))
			operator = " || ";

		return operator;
	}

	@Override
	public String toString()
	{
		StringBuffer s = new StringBuffer();

		s.append(" ( ");

		int isize = list.size();
		for (int ilist = 0; ilist < isize; ilist++)
		{
			s.append(((LookupRuleCriteria)list.get(ilist)).toString());
			// Shows the criteria as parenthesised groups joined by their operators, e.g. " ( a )
			// || ( b ) ".
			if (ilist + 1 != isize)
				s.append(" ) " + operatorList.get(ilist) + " ( ");
		}

		s.append(" ) ");

		return s.toString();
	}


	/**
	 * Fails fast with a WorkflowPluginException naming the first variable, in hash order, that has
	 * no key in series; otherwise returns the same map as getVariable.
	 */
	public HashMap getCriteriaVariablesAfterCheck(Map series) throws WorkflowPluginException
	{
		HashMap criteriaVariables = this.getVariable();

		Iterator iterator = criteriaVariables.keySet().iterator();
		while (iterator.hasNext())
		{
			String s = (String)iterator.next();
			if (!series.containsKey(s))
				throw new WorkflowPluginException("Series does not contain variable " + s + " used under"
						+ "Rule Criteria : " + ruleIndex + " ;  " + rule);
		}
		return criteriaVariables;
	}

	public boolean evaluateRule()
	{
		boolean ruleMatched = true;
		String ruleexpression = "";

		int isize = list.size();
		for (int ilist = 0; ilist < isize; ilist++)
		{
			if (((LookupRuleCriteria)list.get(ilist)).evaluateRule())
			{
				ruleMatched = true;
				// Each criterion contributes " 1 " or " 0 ", so the second JEP pass works only on
				// truth values.
				ruleexpression = ruleexpression + " 1 ";     //Nb use of this expression evaluator because of
				                                             // the possibility of logical expression
			}
			else
			{
				ruleMatched = false;
				ruleexpression = ruleexpression + " 0 ";
			}
			if (ilist + 1 != isize)
				ruleexpression = ruleexpression + operatorList.get(ilist);
		}

		// With a single criterion its own result is returned directly, and no second parse is
		// done.
		if (list.size() > 1)
		{
			JEP function = new JEP();
			function.setAllowUndeclared(true);
			function.parseExpression(ruleexpression);
			Double d = new Double(function.getValue());
			return d.intValue() == 1;
		}
		else
		{
			return ruleMatched;
		}
	}

	/**
	 * Only the first series of each TimeSeriesArrays is read, and time must match a stored time
	 * exactly.
	 */
	public boolean evaluateRule(Map series, long time)
	{
		// Every individual rule criteria (LookupRuleCriteria) will be evaluated (TimeSeries as paramater,
		// sets the values and evaluates them, final evaluation of the complete statement).
		Iterator iterator = this.getVariable().keySet().iterator();

		while (iterator.hasNext())
		{
			String s = (String)iterator.next();
			// The missing value is used when the variable has no TimeSeriesArrays, the time is not
			// found, or the value is unreliable or missing.
			float aFloat = LookupUtils.MISSINGVALUE;

			if (series.get(s) != null &&
				series.get(s) instanceof TimeSeriesArrays)
			{
				TimeSeriesArray timeSeriesFloatArray = ((TimeSeriesArrays)series.get(s)).get(0);
				int iTimeIndex = timeSeriesFloatArray.indexOfTime(time);
				if (iTimeIndex >= 0 && !timeSeriesFloatArray.isValueUnreliable(iTimeIndex)
					&& !timeSeriesFloatArray.isMissingValue(iTimeIndex))
					aFloat = timeSeriesFloatArray.getValue(iTimeIndex);
			}
			// Each criterion gets every variable, but it binds only its own names when it
			// evaluates.
			this.setValue(s, aFloat);
		}
		return this.evaluateRule();
	}
}
