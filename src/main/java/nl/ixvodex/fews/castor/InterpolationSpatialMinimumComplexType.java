package nl.ixvodex.fews.castor;

/**
 * Class InterpolationSpatialMinimumComplexType.
 */
public class InterpolationSpatialMinimumComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ValidationRulesGroup _validationRulesGroup;


      //----------------/
     //- Constructors -/
    //----------------/

    public InterpolationSpatialMinimumComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.InterpolationSpatialMinimumComplexType()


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
