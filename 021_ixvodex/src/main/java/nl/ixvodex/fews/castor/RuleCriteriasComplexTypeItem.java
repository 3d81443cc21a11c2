/*
 * Pairs one RuleCriteriaComplexType with a LogicalOperatorEnumStringType value, and
 * RuleCriteriasComplexType keeps an ordered list of these pairs. Both fields start null and are
 * read and written only through the plain accessors below.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;

import nl.ixvodex.fews.castor.types.LogicalOperatorEnumStringType;

/**
 * Rule criteria
 */
public class RuleCriteriasComplexTypeItem implements Serializable
{
	private RuleCriteriaComplexType _ruleCriteria;
	private LogicalOperatorEnumStringType _ruleCriteriaLogicalOperator;


	public RuleCriteriasComplexTypeItem()
	{
		super();
	}


	public RuleCriteriaComplexType getRuleCriteria()
	{
		return _ruleCriteria;
	}


	public LogicalOperatorEnumStringType getRuleCriteriaLogicalOperator()
	{
		return _ruleCriteriaLogicalOperator;
	}


	public void setRuleCriteria( RuleCriteriaComplexType ruleCriteria )
	{
		_ruleCriteria = ruleCriteria;
	}


	public void setRuleCriteriaLogicalOperator( LogicalOperatorEnumStringType ruleCriteriaLogicalOperator )
	{
		_ruleCriteriaLogicalOperator = ruleCriteriaLogicalOperator;
	}
}
