/*
 * Holds one function's settings: input and output variables, an optional float domain range,
 * optional inclusive flags for each bound, and the class name of the implementing function. Each
 * optional primitive pairs its value with a has-flag that only its setter raises, so callers can
 * tell an unset field from one set to zero or false. The two delete methods clear a flag but leave
 * the stored value.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SelectionScalarTimeSeriesFromScalarMapComplexType.
 * 
 * Bound through SelectionScalarTimeSeriesFromScalarMapComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class SelectionScalarTimeSeriesFromScalarMapComplexType extends FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _input.
     */
    private InputVariableComplexType _input;

    /**
     * Field _output.
     */
    private OutputVariableComplexType _output;

    /**
     * Field _minDomainValue.
     */
    private float _minDomainValue;

    /**
     * keeps track of state for field: _minDomainValue
     */
    private boolean _has_minDomainValue;

    /**
     * Field _maxDomainValue.
     */
    private float _maxDomainValue;

    /**
     * keeps track of state for field: _maxDomainValue
     */
    private boolean _has_maxDomainValue;

    /**
     * Field _minValueInclusive.
     */
    private boolean _minValueInclusive;

    /**
     * keeps track of state for field: _minValueInclusive
     */
    private boolean _has_minValueInclusive;

    /**
     * Field _maxValueInclusive.
     */
    private boolean _maxValueInclusive;

    /**
     * keeps track of state for field: _maxValueInclusive
     */
    private boolean _has_maxValueInclusive;

    /**
     * Field _className.
     */
    private java.lang.String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.selection.SelectionScalarTimeSeriesFromScalarMapFunction";


      //----------------/
     //- Constructors -/
    //----------------/

    public SelectionScalarTimeSeriesFromScalarMapComplexType() {
        super();
        // This call resolves to this class's own setClassName, so it writes the local _className
        // field, storing the same text its initializer already gave it.
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.selection.SelectionScalarTimeSeriesFromScalarMapFunction");
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void deleteMaxValueInclusive() {
        // Only the flag is cleared; getMaxValueInclusive keeps returning the last stored value, so
        // check hasMaxValueInclusive first.
        this._has_maxValueInclusive= false;
    }

    public void deleteMinValueInclusive() {
        this._has_minValueInclusive= false;
    }

    /**
     * Returns this class's own field, not any value stored by the superclass.
     */
    public java.lang.String getClassName() {
        return this._className;
    }

    public InputVariableComplexType getInput() {
        return this._input;
    }

    /**
     * Returns 0.0f on a fresh instance, the same as after setMaxDomainValue(0f); only
     * hasMaxDomainValue tells the two apart.
     */
    public float getMaxDomainValue() {
        return this._maxDomainValue;
    }

    public boolean getMaxValueInclusive() {
        return this._maxValueInclusive;
    }

    public float getMinDomainValue() {
        return this._minDomainValue;
    }

    public boolean getMinValueInclusive() {
        return this._minValueInclusive;
    }

    public OutputVariableComplexType getOutput() {
        return this._output;
    }

    public boolean hasMaxDomainValue() {
        return this._has_maxDomainValue;
    }

    public boolean hasMaxValueInclusive() {
        return this._has_maxValueInclusive;
    }

    /**
     * No delete method exists for either domain value, so once set this stays true for the life of
     * the object.
     */
    public boolean hasMinDomainValue() {
        return this._has_minDomainValue;
    }

    public boolean hasMinValueInclusive() {
        return this._has_minValueInclusive;
    }

    public void setClassName(final java.lang.String className) {
        this._className = className;
    }

    public void setInput(final InputVariableComplexType input) {
        this._input = input;
    }

    public void setMaxDomainValue(final float maxDomainValue) {
        this._maxDomainValue = maxDomainValue;
        this._has_maxDomainValue = true;
    }

    public void setMaxValueInclusive(final boolean maxValueInclusive) {
        this._maxValueInclusive = maxValueInclusive;
        this._has_maxValueInclusive = true;
    }

    /**
     * No check against the max domain value is made: setMinDomainValue(5f) after
     * setMaxDomainValue(2f) is stored as is.
     */
    public void setMinDomainValue(final float minDomainValue) {
        this._minDomainValue = minDomainValue;
        this._has_minDomainValue = true;
    }

    public void setMinValueInclusive(final boolean minValueInclusive) {
        this._minValueInclusive = minValueInclusive;
        this._has_minValueInclusive = true;
    }

    public void setOutput(final OutputVariableComplexType output) {
        this._output = output;
    }

}
