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

}
