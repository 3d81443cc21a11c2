package nl.ixvodex.fews.castor;

/**
 * Class RuleCriteriaComplexTypeChoice.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class RuleCriteriaComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _rule.
     */
    private nl.ixvodex.fews.castor.ConditionComplexType _rule;

    /**
     * Field _ruleGroup.
     */
    private nl.ixvodex.fews.castor.ConditionGroupComplexType _ruleGroup;


      //----------------/
     //- Constructors -/
    //----------------/

    public RuleCriteriaComplexTypeChoice() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public nl.ixvodex.fews.castor.ConditionComplexType getRule() {
        return this._rule;
    }

    public nl.ixvodex.fews.castor.ConditionGroupComplexType getRuleGroup() {
        return this._ruleGroup;
    }


    /**
     * Sets the value of field 'Rule'.
     */
    public void setRule(
            final nl.ixvodex.fews.castor.ConditionComplexType rule) {
        this._rule = rule;
    }

    /**
     * Sets the value of field 'RuleGroup'.
     */
    public void setRuleGroup(
            final nl.ixvodex.fews.castor.ConditionGroupComplexType ruleGroup) {
        this._ruleGroup = ruleGroup;
    }
}
