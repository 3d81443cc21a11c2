package nl.ixvodex.fews.castor;

/**
 * Class RuleCriteriaComplexTypeItem.
 */
@SuppressWarnings("all")
public class RuleCriteriaComplexTypeItem implements java.io.Serializable {

    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    /**
     * Object containing the criteria
     */
    private nl.ixvodex.fews.castor.RuleCriteriaComplexTypeChoice _ruleCriteriaComplexTypeChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public RuleCriteriaComplexTypeItem() {
        // The item wraps exactly one choice object, which stays null until set.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field
     * 'ruleCriteriaComplexTypeChoice'. The field
     * 'ruleCriteriaComplexTypeChoice' has the following
     * description: Object containing the criteria
     * 
     * @return the value of field 'RuleCriteriaComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.RuleCriteriaComplexTypeChoice getRuleCriteriaComplexTypeChoice(
    ) {
        // This returns null until setRuleCriteriaComplexTypeChoice has been called.
        return this._ruleCriteriaComplexTypeChoice;
    }

    /**
     * Sets the value of field 'ruleCriteriaComplexTypeChoice'.
     * The field 'ruleCriteriaComplexTypeChoice' has the following
     * description: Object containing the criteria
     * 
     * @param ruleCriteriaComplexTypeChoice the value of field
     * 'ruleCriteriaComplexTypeChoice'.
     */
    public void setRuleCriteriaComplexTypeChoice(
            final nl.ixvodex.fews.castor.RuleCriteriaComplexTypeChoice ruleCriteriaComplexTypeChoice) {
        // The choice is stored by reference. Passing null empties the item.
        this._ruleCriteriaComplexTypeChoice = ruleCriteriaComplexTypeChoice;
    }

}
