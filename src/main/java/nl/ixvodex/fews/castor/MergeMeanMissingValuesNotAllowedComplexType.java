package nl.ixvodex.fews.castor;

/**
 * Class MergeMeanMissingValuesNotAllowedComplexType.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class MergeMeanMissingValuesNotAllowedComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _baseValue.
     */
    private float _baseValue;

    /**
     * Field _extrapolateDirection.
     */
    private nl.ixvodex.fews.castor.types.InterpolationSerialExtrapolateConstantDirectionEnumStringType _extrapolateDirection;

    /**
     * Field _interpolationType.
     */
    private nl.ixvodex.fews.castor.types.InterpolationOptionMergeMeanSimpleType _interpolationType;

    /**
     * Field _recessionConstant.
     */
    private float _recessionConstant;


      //----------------/
     //- Constructors -/
    //----------------/

    public MergeMeanMissingValuesNotAllowedComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public float getBaseValue() {
        return this._baseValue;
    }

    public nl.ixvodex.fews.castor.types.InterpolationSerialExtrapolateConstantDirectionEnumStringType getExtrapolateDirection() {
        return this._extrapolateDirection;
    }

    public nl.ixvodex.fews.castor.types.InterpolationOptionMergeMeanSimpleType getInterpolationType() {
        return this._interpolationType;
    }

    public float getRecessionConstant() {
        return this._recessionConstant;
    }

}
