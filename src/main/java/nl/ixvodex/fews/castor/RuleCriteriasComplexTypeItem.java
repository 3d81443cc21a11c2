/*
 * Holds one entry of the criteria list kept by RuleCriteriasComplexType, pairing a rule criterion
 * with its logical operator. Both fields start null and change only through the setters.
 */
package nl.ixvodex.fews.castor;

public class RuleCriteriasComplexTypeItem implements java.io.Serializable {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/


    private nl.ixvodex.fews.castor.RuleCriteriaComplexType _ruleCriteria;

    /**
     * logical operator of the rule criteria
     */
    private nl.ixvodex.fews.castor.types.LogicalOperatorEnumStringType _ruleCriteriaLogicalOperator;


    //----------------/
    //- Constructors -/
    //----------------/

    public RuleCriteriasComplexTypeItem() {
        // Leaves both fields null; callers fill them through the setters.
        super();
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * @return RuleCriteria
     */
    public nl.ixvodex.fews.castor.RuleCriteriaComplexType getRuleCriteria() {
        // Returns null until setRuleCriteria has been called.
        return this._ruleCriteria;
    }

    /**
     * logical operator of the rule criteria
     * 
     */
    public nl.ixvodex.fews.castor.types.LogicalOperatorEnumStringType getRuleCriteriaLogicalOperator() {
        // Returns null until setRuleCriteriaLogicalOperator has been called.
        return this._ruleCriteriaLogicalOperator;
    }

    /**
     * @param ruleCriteria
     */
    public void setRuleCriteria(final nl.ixvodex.fews.castor.RuleCriteriaComplexType ruleCriteria) {
        // Stores the reference as given, including null, with no check.
        this._ruleCriteria = ruleCriteria;
    }

    /**
     * logical operator of the rule criteria
     * 
     */
    public void setRuleCriteriaLogicalOperator(final nl.ixvodex.fews.castor.types.LogicalOperatorEnumStringType ruleCriteriaLogicalOperator) {
        // Stores the operator as given, including null.
        this._ruleCriteriaLogicalOperator = ruleCriteriaLogicalOperator;
    }

}
