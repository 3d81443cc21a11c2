package nl.ixvodex.fews.castor;

/**
 * Class RuleConstraintComplexType.
 */
public class RuleConstraintComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.RuleConstraintChoice _ruleConstraintChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public RuleConstraintComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.RuleConstraintComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'ruleConstraintChoice'.
     * 
     * @return the value of field 'RuleConstraintChoice'.
     */
    public nl.ixvodex.fews.castor.RuleConstraintChoice getRuleConstraintChoice(
    ) {
        return this._ruleConstraintChoice;
    }

    /**
     * Sets the value of field 'ruleConstraintChoice'.
     * 
     * @param ruleConstraintChoice the value of field 'ruleConstraintChoice'.
     */
    public void setRuleConstraintChoice(
            final nl.ixvodex.fews.castor.RuleConstraintChoice ruleConstraintChoice) {
        this._ruleConstraintChoice = ruleConstraintChoice;
    }

}
