package nl.ixvodex.fews.castor;

/**
 * Class ConditionGroupComplexTypeItem.
 */
public class ConditionGroupComplexTypeItem implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ConditionComplexType _rule;


      //----------------/
     //- Constructors -/
    //----------------/

    public ConditionGroupComplexTypeItem() {
        super();
    } //-- nl.ixvodex.fews.castor.ConditionGroupComplexTypeItem()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'rule'.
     * 
     * @return the value of field 'Rule'.
     */
    public nl.ixvodex.fews.castor.ConditionComplexType getRule(
    ) {
        return this._rule;
    }

    /**
     * Sets the value of field 'rule'.
     * 
     * @param rule the value of field 'rule'.
     */
    public void setRule(
            final nl.ixvodex.fews.castor.ConditionComplexType rule) {
        this._rule = rule;
    }

}
