/*
 * Holds a parameter identifier and a parameter unit as two plain strings; it is the nested
 * sequence branch that SliderComplexTypeChoice carries beside hardLimits. The two values are
 * independent: each setter stores only its own string, with no check for null, for empty text or
 * for a matching partner value.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SliderComplexTypeChoiceSequence.
 * 
 * Bound through SliderComplexTypeChoiceSequenceDescriptor; fields and XML names follow the descriptor.
 */
public class SliderComplexTypeChoiceSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _maximumAllowedValueParameterId.
     */
    private java.lang.String _maximumAllowedValueParameterId;

    /**
     * Field _maximumAllowedValueParameterUnit.
     */
    private java.lang.String _maximumAllowedValueParameterUnit;


      //----------------/
     //- Constructors -/
    //----------------/

    public SliderComplexTypeChoiceSequence() {
        // Both strings stay null until set, so readers must handle a missing id or unit.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getMaximumAllowedValueParameterId() {
        return this._maximumAllowedValueParameterId;
    }

    public java.lang.String getMaximumAllowedValueParameterUnit() {
        return this._maximumAllowedValueParameterUnit;
    }

    public void setMaximumAllowedValueParameterId(final java.lang.String maximumAllowedValueParameterId) {
        this._maximumAllowedValueParameterId = maximumAllowedValueParameterId;
    }

    public void setMaximumAllowedValueParameterUnit(final java.lang.String maximumAllowedValueParameterUnit) {
        this._maximumAllowedValueParameterUnit = maximumAllowedValueParameterUnit;
    }

}
