/*
 * Holds the settings of one serial block interpolation function as plain fields: an input and an
 * output variable, an optional maximum gap length, an output comment and the name of the
 * implementing class. The class name starts at a fixed default, set both by its field initializer
 * and again in the constructor, and any later setClassName call replaces it. Only the gap length
 * records whether it was ever set, through a separate flag.
 */
package nl.ixvodex.fews.castor;

/**
 * Class InterpolationSerialBlockComplexType.
 * 
 * Bound through InterpolationSerialBlockComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class InterpolationSerialBlockComplexType extends FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _inputVariable.
     */
    private InputVariableComplexType _inputVariable;

    /**
     * Field _maxGapLength.
     */
    private java.lang.String _maxGapLength;

    /**
     * keeps track of state for field: _maxGapLength
     */
    private boolean _has_maxGapLength;

    /**
     * Field _outputVariable.
     */
    private OutputVariableComplexType _outputVariable;

    /**
     * Field _className.
     */
    private java.lang.String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationserial.InterpolationSerialBlockFunction";

    /**
     * Field _outputComment.
     */
    private java.lang.String _outputComment;


      //----------------/
     //- Constructors -/
    //----------------/

    public InterpolationSerialBlockComplexType() {
        super();
        // Runs after super() and after the field initializers, so a new instance always starts
        // with this class name.
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationserial.InterpolationSerialBlockFunction");
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getClassName() {
        // Returns the constructor's default until setClassName is called.
        return this._className;
    }

    public InputVariableComplexType getInputVariable() {
        return this._inputVariable;
    }

    public java.lang.String getMaxGapLength() {
        return this._maxGapLength;
    }

    public java.lang.String getOutputComment() {
        return this._outputComment;
    }

    public OutputVariableComplexType getOutputVariable() {
        return this._outputVariable;
    }

    public boolean hasMaxGapLength() {
        // A fresh instance answers false, so callers can tell a gap length that was never set from
        // one that was.
        return this._has_maxGapLength;
    }

    public void setClassName(final java.lang.String className) {
        this._className = className;
    }

    public void setInputVariable(final InputVariableComplexType inputVariable) {
        this._inputVariable = inputVariable;
    }

    public void setMaxGapLength(final java.lang.String maxGapLength) {
        this._maxGapLength = maxGapLength;
        // Set to true even when the argument is null, and nothing in this class resets it, so
        // hasMaxGapLength can be true while getMaxGapLength returns null.
        this._has_maxGapLength = true;
    }

    public void setOutputComment(final java.lang.String outputComment) {
        this._outputComment = outputComment;
    }

    public void setOutputVariable(final OutputVariableComplexType outputVariable) {
        this._outputVariable = outputVariable;
    }

}
