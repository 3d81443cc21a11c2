/*
 * Holds the gap-filling settings for merge mean as plain values: an interpolation type, an
 * extrapolation direction and two float parameters. Because a primitive float cannot be null, each
 * float has a boolean flag that its setter raises, so callers can tell a value set to zero from
 * one never set; the two object fields use null for absent.
 */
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
     * keeps track of state for field: _baseValue
     */
    private boolean _has_baseValue;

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

    /**
     * keeps track of state for field: _recessionConstant
     */
    private boolean _has_recessionConstant;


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
        // Returns 0.0 until setBaseValue is called; check hasBaseValue to tell that default from a
        // real zero.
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

    /**
     * Becomes true only through setBaseValue, and nothing here resets it to false.
     */
    public boolean hasBaseValue() {
        return this._has_baseValue;
    }

    public boolean hasRecessionConstant() {
        return this._has_recessionConstant;
    }

    public void setBaseValue(final float baseValue) {
        this._baseValue = baseValue;
        // The flag is raised even when the value written equals the default, for example
        // setBaseValue(0.0F) still makes hasBaseValue true.
        this._has_baseValue = true;
    }

    public void setExtrapolateDirection(final nl.ixvodex.fews.castor.types.InterpolationSerialExtrapolateConstantDirectionEnumStringType extrapolateDirection) {
        // Object fields have no flag; null stands for absent.
        this._extrapolateDirection = extrapolateDirection;
    }

    public void setInterpolationType(final nl.ixvodex.fews.castor.types.InterpolationOptionMergeMeanSimpleType interpolationType) {
        this._interpolationType = interpolationType;
    }

    public void setRecessionConstant(final float recessionConstant) {
        // No range check here; the descriptor's validator limits recessionConstant to 0 to 1
        // inclusive.
        this._recessionConstant = recessionConstant;
        this._has_recessionConstant = true;
    }

}
