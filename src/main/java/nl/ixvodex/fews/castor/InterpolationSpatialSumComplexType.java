package nl.ixvodex.fews.castor;

/**
 * Class InterpolationSpatialSumComplexType.
 */
public class InterpolationSpatialSumComplexType extends FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private float _maximumValue;

    private float _minimumValue;

    private nl.ixvodex.fews.castor.ValidationRulesGroup _validationRulesGroup;


      //----------------/
     //- Constructors -/
    //----------------/

    public InterpolationSpatialSumComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.InterpolationSpatialSumComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'maximumValue'.
     * 
     * @return the value of field 'MaximumValue'.
     */
    public float getMaximumValue(
    ) {
        return this._maximumValue;
    }

    /**
     * Returns the value of field 'minimumValue'.
     * 
     * @return the value of field 'MinimumValue'.
     */
    public float getMinimumValue(
    ) {
        return this._minimumValue;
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
