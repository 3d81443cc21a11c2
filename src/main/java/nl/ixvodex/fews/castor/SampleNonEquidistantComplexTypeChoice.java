package nl.ixvodex.fews.castor;

/**
 * Class SampleNonEquidistantComplexTypeChoice.
 */
public class SampleNonEquidistantComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _ignoreMissing;

    private nl.ixvodex.fews.castor.ValidationRulesGroup _validationRulesGroup;


      //----------------/
     //- Constructors -/
    //----------------/

    public SampleNonEquidistantComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.SampleNonEquidistantComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'ignoreMissing'.
     * 
     * @return the value of field 'IgnoreMissing'.
     */
    public boolean getIgnoreMissing(
    ) {
        return this._ignoreMissing;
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
     * Sets the value of field 'ignoreMissing'.
     * 
     * @param ignoreMissing the value of field 'ignoreMissing'.
     */
    public void setIgnoreMissing(
            final boolean ignoreMissing) {
        this._ignoreMissing = ignoreMissing;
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
