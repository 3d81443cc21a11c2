package nl.ixvodex.fews.castor;

import java.io.Serializable;

/**
 * Rule criteria
 */
public class RuleCriteriaComplexTypeItem implements Serializable
{
	/**
	 * Null until set. The constructor assigns nothing, so an item built in code carries no choice.
	 */
	private RuleCriteriaComplexTypeChoice _ruleCriteriaComplexTypeChoice;


	public RuleCriteriaComplexTypeItem()
	{
		super();
	}


	/**
	 * Returns the value of field 'ruleCriteriaComplexTypeChoice'.
	 *
	 * @return the value of field 'RuleCriteriaComplexTypeChoice'.
	 */
	public RuleCriteriaComplexTypeChoice getRuleCriteriaComplexTypeChoice()
	{
		return _ruleCriteriaComplexTypeChoice;
	}


	/**
	 * Sets the value of field 'ruleCriteriaComplexTypeChoice'.
	 *
	 * @param ruleCriteriaComplexTypeChoice the value of field 'ruleCriteriaComplexTypeChoice'.
	 */
	public void setRuleCriteriaComplexTypeChoice(
		RuleCriteriaComplexTypeChoice ruleCriteriaComplexTypeChoice )
	{
		// Stores the given reference as is, including null.
		_ruleCriteriaComplexTypeChoice = ruleCriteriaComplexTypeChoice;
	}
}
