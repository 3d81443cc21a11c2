package nl.ixvodex.fews.castor;

/**
 * Class InterpolationSpatialMaximumComplexType.
 */
public class InterpolationSpatialMaximumComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ValidationRulesGroup _validationRulesGroup;


      //----------------/
     //- Constructors -/
    //----------------/

    public InterpolationSpatialMaximumComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.InterpolationSpatialMaximumComplexType()


      //-----------/
     //- Methods -/
    //-----------/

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
