package nl.ixvodex.fews.castor;

/**
 * Class AggregationInstantaneousToMeanComplexTypeChoice.
 */
public class AggregationInstantaneousToMeanComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _allowMissingValues;

    /**
     * keeps track of state for field: _allowMissingValues
     */
    private boolean _hasAllowMissingValues;

    private nl.ixvodex.fews.castor.ValidationRulesGroup _validationRulesGroup;


      //----------------/
     //- Constructors -/
    //----------------/

    public AggregationInstantaneousToMeanComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.AggregationInstantaneousToMeanComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteAllowMissingValues(
    ) {
        this._hasAllowMissingValues= false;
    }

    /**
     * Returns the value of field 'allowMissingValues'.
     * 
     * @return the value of field 'AllowMissingValues'.
     */
    public boolean getAllowMissingValues(
    ) {
        return this._allowMissingValues;
    }

    /**
     * Returns the value of field 'validationRulesGroup'.
     * 
     * @return the value of field 'ValidationRulesGroup'.
     */
    public nl.ixvodex.fews.castor.ValidationRulesGroup getValidationRulesGroup(
    ) {
        return this._validationRulesGroup;
    }

    /**
     * Method hasAllowMissingValues.
     * 
     * @return true if at least one AllowMissingValues has been added
     */
    public boolean hasAllowMissingValues(
    ) {
        return this._hasAllowMissingValues;
    }

    /**
     * Sets the value of field 'allowMissingValues'.
     * 
     * @param allowMissingValues the value of field 'allowMissingValues'.
     */
    public void setAllowMissingValues(
            final boolean allowMissingValues) {
        this._allowMissingValues = allowMissingValues;
        this._hasAllowMissingValues = true;
    }

    /**
     * Sets the value of field 'validationRulesGroup'.
     * 
     * @param validationRulesGroup the value of field 'validationRulesGroup'.
     */
    public void setValidationRulesGroup(
            final nl.ixvodex.fews.castor.ValidationRulesGroup validationRulesGroup) {
        this._validationRulesGroup = validationRulesGroup;
    }

}
