/*
 * Holds the settings of one serial interpolation as plain fields, filled in by the XML binding or
 * by callers through the setters. Each of the three primitive fields (gapLength, defaultValue,
 * baseValue) is paired with a _has_ flag, because a primitive cannot be null to mark it absent.
 * The setter stores the value and raises the flag, the delete method lowers the flag, and the has
 * method reports it. The two enum fields and the window have no flag, so null is what marks them
 * as absent.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SerialInterpolationComplexType.
 * 
 * Bound through SerialInterpolationComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class SerialInterpolationComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _serialInterpolationOption.
     */
    private nl.ixvodex.fews.castor.types.SerialInterpolationOptionEnumStringType _serialInterpolationOption;

    /**
     * Field _gapLength.
     */
    private int _gapLength;

    /**
     * keeps track of state for field: _gapLength
     */
    private boolean _has_gapLength;

    /**
     * Field _defaultValue.
     */
    private float _defaultValue;

    /**
     * keeps track of state for field: _defaultValue
     */
    private boolean _has_defaultValue;

    /**
     * Field _window.
     */
    private TimeSpanComplexType _window;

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
    private nl.ixvodex.fews.castor.types.ExtrapolateDirectionEnumStringType _extrapolateDirection;


      //----------------/
     //- Constructors -/
    //----------------/

    public SerialInterpolationComplexType() {
        // Primitive fields start at 0 or 0.0f with every _has_ flag false, and the reference
        // fields start at null.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void deleteBaseValue() {
        // Only the flag is cleared and the stored float is kept, so getBaseValue still returns the
        // old value after this call. Callers must check hasBaseValue before using it.
        this._has_baseValue= false;
    }

    public void deleteDefaultValue() {
        this._has_defaultValue= false;
    }

    public void deleteGapLength() {
        this._has_gapLength= false;
    }

    /**
     * Returns 0.0f when the value was never set, which is the same result as setBaseValue(0.0f);
     * only hasBaseValue tells the two cases apart.
     */
    public float getBaseValue() {
        return this._baseValue;
    }

    public float getDefaultValue() {
        return this._defaultValue;
    }

    public nl.ixvodex.fews.castor.types.ExtrapolateDirectionEnumStringType getExtrapolateDirection() {
        return this._extrapolateDirection;
    }

    /**
     * The value comes back whatever the flag says. For example, setGapLength(5) followed by
     * deleteGapLength() gives getGapLength() == 5 and hasGapLength() == false.
     */
    public int getGapLength() {
        return this._gapLength;
    }

    public nl.ixvodex.fews.castor.types.SerialInterpolationOptionEnumStringType getSerialInterpolationOption() {
        return this._serialInterpolationOption;
    }

    public TimeSpanComplexType getWindow() {
        return this._window;
    }

    public boolean hasBaseValue() {
        return this._has_baseValue;
    }

    public boolean hasDefaultValue() {
        return this._has_defaultValue;
    }

    public boolean hasGapLength() {
        return this._has_gapLength;
    }

    public void setBaseValue(final float baseValue) {
        this._baseValue = baseValue;
        this._has_baseValue = true;
    }

    public void setDefaultValue(final float defaultValue) {
        this._defaultValue = defaultValue;
        this._has_defaultValue = true;
    }

    public void setExtrapolateDirection(final nl.ixvodex.fews.castor.types.ExtrapolateDirectionEnumStringType extrapolateDirection) {
        this._extrapolateDirection = extrapolateDirection;
    }

    public void setGapLength(final int gapLength) {
        // The value is stored first and the flag raised after it, so a has check that returns true
        // always has the new number behind it.
        this._gapLength = gapLength;
        this._has_gapLength = true;
    }

    public void setSerialInterpolationOption(final nl.ixvodex.fews.castor.types.SerialInterpolationOptionEnumStringType serialInterpolationOption) {
        this._serialInterpolationOption = serialInterpolationOption;
    }

    public void setWindow(final TimeSpanComplexType window) {
        this._window = window;
    }

}
