package nl.ixvodex.fews.castor;

/**
 * Configuration bean for the serial linear interpolation function, read and written as XML through
 * InterpolationSerialLinearComplexTypeDescriptor.
 */
public class InterpolationSerialLinearComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType
implements java.io.Serializable
 {


//--------------------------/
//- Class/Member Variables -/
//--------------------------/

    private InputVariableComplexType _inputVariable;

    /**
     * Kept as the raw element text. Nothing in this class parses or range-checks it.
     */
    private java.lang.String _maxGapLength;

    /**
     * Field _interpolateMissingGridCells.
     */
    private boolean _interpolateMissingGridCells;

    /**
     * Keeps track of whether _interpolateMissingGridCells has been set.
     */
    private boolean _has_interpolateMissingGridCells;

    private OutputVariableComplexType _outputVariable;

    /**
     * Name of the corresponding java class.
     */
    private java.lang.String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationserial.InterpolationSerialLinearFunction";

    private java.lang.String _outputComment;

    private java.lang.String _outputCustomFlagSourceId;


      //----------------/
     //- Constructors -/
    //----------------/

    public InterpolationSerialLinearComplexType() {
        super();
        // Repeats the field initializer's value. setClassName, or a className element read from
        // XML, replaces it.
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationserial.InterpolationSerialLinearFunction");
    } //-- nl.ixvodex.fews.castor.InterpolationSerialLinearComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method deleteInterpolateMissingGridCells.
     */
    public void deleteInterpolateMissingGridCells(
    ) {
        // Clears only the flag. _interpolateMissingGridCells keeps its last value, so the getter
        // can return true while hasInterpolateMissingGridCells is false.
        this._has_interpolateMissingGridCells= false;
    } //-- void deleteInterpolateMissingGridCells() 

    /**
     * Returns the value of field 'className'. The field
     * 'className' has the following description: Name of the corresponding
     * java class.
     * 
     * @return the value of field 'ClassName'.
     */
    public java.lang.String getClassName(
    ) {
        return this._className;
    } //-- java.lang.String getClassName() 

    /**
     * Returns the value of field 'inputVariable'.
     * 
     * @return the value of field 'InputVariable'.
     */
    public InputVariableComplexType getInputVariable(
    ) {
        return this._inputVariable;
    } //-- InputVariableComplexType getInputVariable() 

    /**
     * Returns the value of field 'interpolateMissingGridCells'.
     * 
     * @return the value of field 'InterpolateMissingGridCells'.
     */
    public boolean getInterpolateMissingGridCells(
    ) {
        // Returns false when never set, so check hasInterpolateMissingGridCells to tell unset from
        // an explicit false.
        return this._interpolateMissingGridCells;
    } //-- boolean getInterpolateMissingGridCells() 

    /**
     * Returns the value of field 'maxGapLength'.
     * 
     * @return the value of field 'MaxGapLength'.
     */
    public java.lang.String getMaxGapLength(
    ) {
        return this._maxGapLength;
    } //-- java.lang.String getMaxGapLength() 

    /**
     * Returns the value of field 'outputComment'.
     * 
     * @return the value of field 'OutputComment'.
     */
    public java.lang.String getOutputComment(
    ) {
        return this._outputComment;
    } //-- java.lang.String getOutputComment() 

    /**
     * Returns the value of field 'outputCustomFlagSourceId'.
     * 
     * @return the value of field 'OutputCustomFlagSourceId'.
     */
    public java.lang.String getOutputCustomFlagSourceId(
    ) {
        return this._outputCustomFlagSourceId;
    } //-- java.lang.String getOutputCustomFlagSourceId() 

    /**
     * Returns the value of field 'outputVariable'.
     * 
     * @return the value of field 'OutputVariable'.
     */
    public OutputVariableComplexType getOutputVariable(
    ) {
        return this._outputVariable;
    } //-- OutputVariableComplexType getOutputVariable() 

    /**
     * Method hasInterpolateMissingGridCells.
     * 
     * @return true if InterpolateMissingGridCells has been set
     */
    public boolean hasInterpolateMissingGridCells(
    ) {
        // False on a new object and after delete. True after any setInterpolateMissingGridCells
        // call, even one passing false.
        return this._has_interpolateMissingGridCells;
    } //-- boolean hasInterpolateMissingGridCells() 

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        // Only ValidationException is turned into false, and its message is dropped, so call
        // validate to learn which rule failed. Other runtime exceptions still propagate.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // ValidationException is in the throws clause, so an object that breaks the descriptor
        // rules, such as one with a null inputVariable, can fail here instead of being written.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Sets the value of field 'className'. The field 'className'
     * has the following description: Name of the corresponding java
     * class.
     * 
     * @param className the value of field 'className'.
     */
    public void setClassName(
            final java.lang.String className) {
        this._className = className;
    } //-- void setClassName(java.lang.String) 

    /**
     * Sets the value of field 'inputVariable'.
     * 
     * @param inputVariable the value of field 'inputVariable'.
     */
    public void setInputVariable(
            final InputVariableComplexType inputVariable) {
        this._inputVariable = inputVariable;
    } //-- void setInputVariable(InputVariableComplexType) 

    /**
     * Sets the value of field 'interpolateMissingGridCells'.
     * 
     * @param interpolateMissingGridCells the value of field
     * 'interpolateMissingGridCells'.
     */
    public void setInterpolateMissingGridCells(
            final boolean interpolateMissingGridCells) {
        this._interpolateMissingGridCells = interpolateMissingGridCells;
        // Setting the flag is what makes an explicit false distinct from an unset value.
        this._has_interpolateMissingGridCells = true;
    } //-- void setInterpolateMissingGridCells(boolean) 

    /**
     * Sets the value of field 'maxGapLength'.
     * 
     * @param maxGapLength the value of field 'maxGapLength'.
     */
    public void setMaxGapLength(
            final java.lang.String maxGapLength) {
        // No checks are made here. null or "" is accepted, and only validate applies the
        // descriptor rules.
        this._maxGapLength = maxGapLength;
    } //-- void setMaxGapLength(java.lang.String) 

    /**
     * Sets the value of field 'outputComment'.
     * 
     * @param outputComment the value of field 'outputComment'.
     */
    public void setOutputComment(
            final java.lang.String outputComment) {
        this._outputComment = outputComment;
    } //-- void setOutputComment(java.lang.String) 

    /**
     * Sets the value of field 'outputCustomFlagSourceId'.
     * 
     * @param outputCustomFlagSourceId the value of field
     * 'outputCustomFlagSourceId'.
     */
    public void setOutputCustomFlagSourceId(
            final java.lang.String outputCustomFlagSourceId) {
        // The non-empty rule and the 64-character limit are enforced only by validate, not by this
        // setter.
        this._outputCustomFlagSourceId = outputCustomFlagSourceId;
    } //-- void setOutputCustomFlagSourceId(java.lang.String) 

    /**
     * Sets the value of field 'outputVariable'.
     * 
     * @param outputVariable the value of field 'outputVariable'.
     */
    public void setOutputVariable(
            final OutputVariableComplexType outputVariable) {
        this._outputVariable = outputVariable;
    } //-- void setOutputVariable(OutputVariableComplexType) 

    /**
     * Method unmarshalInterpolationSerialLinearComplexType.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.InterpolationSerialLinearComplexType
     */
    public static nl.ixvodex.fews.castor.InterpolationSerialLinearComplexType unmarshalInterpolationSerialLinearComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The Unmarshaller is given this class, so the cast matches what it builds. Malformed or
        // invalid XML surfaces as the declared exceptions.
        return (nl.ixvodex.fews.castor.InterpolationSerialLinearComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.InterpolationSerialLinearComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.InterpolationSerialLinearComplexType unmarshalInterpolationSerialLinearComplexType(java.io.Reader) 

    /**
     * Method validate.
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // Checks this object against the rules in InterpolationSerialLinearComplexTypeDescriptor.
        // A new Validator is made on each call, so no state carries over between calls.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate()


    public boolean hasMaxGapLength() {
        return this._maxGapLength != null;
    }

}
