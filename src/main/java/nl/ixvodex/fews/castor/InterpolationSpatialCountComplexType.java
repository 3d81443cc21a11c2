/*
 * Holds the settings of a spatial count function: an input and an output variable, an optional
 * minimum and maximum input value, and a class name. Each optional float is paired with a has
 * flag. Its setter stores the value and raises the flag, its delete method lowers the flag, and
 * its has method reports it. Callers should check the has method before trusting a getter, because
 * a value that was never set still reads 0.0.
 */
package nl.ixvodex.fews.castor;

/**
 * Class InterpolationSpatialCountComplexType.
 * 
 * Bound through InterpolationSpatialCountComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class InterpolationSpatialCountComplexType extends FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _inputVariable.
     */
    private InputVariableComplexType _inputVariable;

    /**
     * Field _minimumInputValue.
     */
    private float _minimumInputValue;

    /**
     * keeps track of state for field: _minimumInputValue
     */
    private boolean _has_minimumInputValue;

    /**
     * Field _maximumInputValue.
     */
    private float _maximumInputValue;

    /**
     * keeps track of state for field: _maximumInputValue
     */
    private boolean _has_maximumInputValue;

    /**
     * Field _outputVariable.
     */
    private OutputVariableComplexType _outputVariable;

    /**
     * Field _className.
     */
    private java.lang.String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial.InterpolationSpatialCountFunction";


      //----------------/
     //- Constructors -/
    //----------------/

    public InterpolationSpatialCountComplexType() {
        super();
        // This resolves to this class's own setClassName, which overrides the base method, so it
        // writes this class's _className field. That field is already initialised to the same
        // string.
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial.InterpolationSpatialCountFunction");
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void deleteMaximumInputValue() {
        // Only the flag is cleared. The stored float is kept, and getMaximumInputValue still
        // returns it.
        this._has_maximumInputValue= false;
    }

    public void deleteMinimumInputValue() {
        this._has_minimumInputValue= false;
    }

    public java.lang.String getClassName() {
        return this._className;
    }

    public InputVariableComplexType getInputVariable() {
        return this._inputVariable;
    }

    public float getMaximumInputValue() {
        // Returns the stored value whether or not hasMaximumInputValue is true.
        return this._maximumInputValue;
    }

    public float getMinimumInputValue() {
        return this._minimumInputValue;
    }

    public OutputVariableComplexType getOutputVariable() {
        return this._outputVariable;
    }

    public boolean hasMaximumInputValue() {
        return this._has_maximumInputValue;
    }

    public boolean hasMinimumInputValue() {
        return this._has_minimumInputValue;
    }

    public void setClassName(final java.lang.String className) {
        this._className = className;
    }

    public void setInputVariable(final InputVariableComplexType inputVariable) {
        this._inputVariable = inputVariable;
    }

    public void setMaximumInputValue(final float maximumInputValue) {
        this._maximumInputValue = maximumInputValue;
        // Raising the flag is what tells an explicit 0.0 apart from no value at all.
        this._has_maximumInputValue = true;
    }

    public void setMinimumInputValue(final float minimumInputValue) {
        this._minimumInputValue = minimumInputValue;
        // Same pairing as for the maximum: the value and its flag are set together.
        this._has_minimumInputValue = true;
    }

    public void setOutputVariable(final OutputVariableComplexType outputVariable) {
        this._outputVariable = outputVariable;
    }

}
