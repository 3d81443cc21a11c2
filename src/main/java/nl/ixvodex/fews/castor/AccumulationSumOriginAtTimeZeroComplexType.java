/*
 * Holds the settings of one accumulation function: an input variable, an output variable, an
 * optional ignore-missing flag and a class name that starts as a fixed, fully qualified function
 * name. The flag is paired with a presence marker, so a stored false can be told apart from a
 * value that was never given. setIgnoreMissing and deleteIgnoreMissing keep the marker in step
 * with the value.
 */
package nl.ixvodex.fews.castor;

/**
 * Class AccumulationSumOriginAtTimeZeroComplexType.
 * 
 * Bound through AccumulationSumOriginAtTimeZeroComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class AccumulationSumOriginAtTimeZeroComplexType extends FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _inputVariable.
     */
    private InputVariableComplexType _inputVariable;

    /**
     * Field _ignoreMissing.
     */
    private boolean _ignoreMissing;

    /**
     * keeps track of state for field: _ignoreMissing
     */
    private boolean _has_ignoreMissing;

    /**
     * Field _outputVariable.
     */
    private OutputVariableComplexType _outputVariable;

    /**
     * Field _className.
     */
    private java.lang.String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.accumulation.AccumulationSumOriginAtTimeZeroFunction";


      //----------------/
     //- Constructors -/
    //----------------/

    public AccumulationSumOriginAtTimeZeroComplexType() {
        // The superclass constructor runs first. The name set next equals the field initializer,
        // so a new object reports that name until setClassName is called.
        super();
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.accumulation.AccumulationSumOriginAtTimeZeroFunction");
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void deleteIgnoreMissing() {
        // Only the presence marker is cleared and _ignoreMissing keeps its last value, so
        // getIgnoreMissing can still return true after this call; test hasIgnoreMissing first.
        this._has_ignoreMissing= false;
    }

    public java.lang.String getClassName() {
        return this._className;
    }

    /**
     * Returns false on a new object, the default for a boolean field.
     */
    public boolean getIgnoreMissing() {
        return this._ignoreMissing;
    }

    public InputVariableComplexType getInputVariable() {
        return this._inputVariable;
    }

    public OutputVariableComplexType getOutputVariable() {
        return this._outputVariable;
    }

    /**
     * True only between a call to setIgnoreMissing and the next deleteIgnoreMissing.
     */
    public boolean hasIgnoreMissing() {
        return this._has_ignoreMissing;
    }

    public void setClassName(final java.lang.String className) {
        this._className = className;
    }

    public void setIgnoreMissing(final boolean ignoreMissing) {
        this._ignoreMissing = ignoreMissing;
        // Marking the value present here means a stored false still counts as given.
        this._has_ignoreMissing = true;
    }

    public void setInputVariable(final InputVariableComplexType inputVariable) {
        this._inputVariable = inputVariable;
    }

    public void setOutputVariable(final OutputVariableComplexType outputVariable) {
        this._outputVariable = outputVariable;
    }

}
