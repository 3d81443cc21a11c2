package nl.ixvodex.fews.castor;

/**
 * Configuration bean for serial interpolation of a longitudinal profile onto a track given by
 * separate X and Y inputs. It is read and written as XML through Castor.
 */
public class InterpolationSerialLongitudinalProfileToTrackComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType
implements java.io.Serializable
 {


//--------------------------/
//- Class/Member Variables -/
//--------------------------/

    private InputVariableComplexType _inputLongitudinalProfile;

    /**
     * Track X and Y are separate input variables, and nothing here checks that both are set.
     */
    private InputVariableComplexType _inputTrackX;

    private InputVariableComplexType _inputTrackY;

    /**
     * Stored as raw element text. This class does not parse or range-check maxDistance or
     * minMissingStepsForRecalibration.
     */
    private java.lang.String _maxDistance;

    private java.lang.String _minMissingStepsForRecalibration;

    private OutputVariableComplexType _outputVariable;

    /**
     * Name of the corresponding java class.
     */
    private java.lang.String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationserial.InterpolationSerialLongitudinalProfileToTrackFunction";


      //----------------/
     //- Constructors -/
    //----------------/

    public InterpolationSerialLongitudinalProfileToTrackComplexType() {
        super();
        // Repeats the field initializer's value. setClassName, or a className element read from
        // XML, replaces it.
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationserial.InterpolationSerialLongitudinalProfileToTrackFunction");
    } //-- nl.ixvodex.fews.castor.InterpolationSerialLongitudinalProfileToTrackComplexType()


      //-----------/
     //- Methods -/
    //-----------/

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
     * Returns the value of field 'inputLongitudinalProfile'.
     * 
     * @return the value of field 'InputLongitudinalProfile'.
     */
    public InputVariableComplexType getInputLongitudinalProfile(
    ) {
        return this._inputLongitudinalProfile;
    } //-- InputVariableComplexType getInputLongitudinalProfile() 

    /**
     * Returns the value of field 'inputTrackX'.
     * 
     * @return the value of field 'InputTrackX'.
     */
    public InputVariableComplexType getInputTrackX(
    ) {
        return this._inputTrackX;
    } //-- InputVariableComplexType getInputTrackX() 

    /**
     * Returns the value of field 'inputTrackY'.
     * 
     * @return the value of field 'InputTrackY'.
     */
    public InputVariableComplexType getInputTrackY(
    ) {
        return this._inputTrackY;
    } //-- InputVariableComplexType getInputTrackY() 

    /**
     * Returns the value of field 'maxDistance'.
     * 
     * @return the value of field 'MaxDistance'.
     */
    public java.lang.String getMaxDistance(
    ) {
        return this._maxDistance;
    } //-- java.lang.String getMaxDistance() 

    /**
     * Returns the value of field
     * 'minMissingStepsForRecalibration'.
     * 
     * @return the value of field 'MinMissingStepsForRecalibration'.
     */
    public java.lang.String getMinMissingStepsForRecalibration(
    ) {
        return this._minMissingStepsForRecalibration;
    } //-- java.lang.String getMinMissingStepsForRecalibration() 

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
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Only ValidationException maps to false, and its message is lost, so call validate to
            // see which rule failed. Other runtime exceptions still propagate.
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
        // ValidationException is in the throws clause, so an object that breaks its descriptor
        // rules can fail here instead of being written.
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
        // No check is made, so null or any string is accepted.
        this._className = className;
    } //-- void setClassName(java.lang.String) 

    /**
     * Sets the value of field 'inputLongitudinalProfile'.
     * 
     * @param inputLongitudinalProfile the value of field
     * 'inputLongitudinalProfile'.
     */
    public void setInputLongitudinalProfile(
            final InputVariableComplexType inputLongitudinalProfile) {
        // Setters store the reference as given, with no copy and no null check. validate is the
        // only place rules are applied.
        this._inputLongitudinalProfile = inputLongitudinalProfile;
    } //-- void setInputLongitudinalProfile(InputVariableComplexType) 

    /**
     * Sets the value of field 'inputTrackX'.
     * 
     * @param inputTrackX the value of field 'inputTrackX'.
     */
    public void setInputTrackX(
            final InputVariableComplexType inputTrackX) {
        this._inputTrackX = inputTrackX;
    } //-- void setInputTrackX(InputVariableComplexType) 

    /**
     * Sets the value of field 'inputTrackY'.
     * 
     * @param inputTrackY the value of field 'inputTrackY'.
     */
    public void setInputTrackY(
            final InputVariableComplexType inputTrackY) {
        this._inputTrackY = inputTrackY;
    } //-- void setInputTrackY(InputVariableComplexType) 

    /**
     * Sets the value of field 'maxDistance'.
     * 
     * @param maxDistance the value of field 'maxDistance'.
     */
    public void setMaxDistance(
            final java.lang.String maxDistance) {
        // Any text is kept, including an empty or non-numeric string.
        this._maxDistance = maxDistance;
    } //-- void setMaxDistance(java.lang.String) 

    /**
     * Sets the value of field 'minMissingStepsForRecalibration'.
     * 
     * @param minMissingStepsForRecalibration the value of field
     * 'minMissingStepsForRecalibration'.
     */
    public void setMinMissingStepsForRecalibration(
            final java.lang.String minMissingStepsForRecalibration) {
        // Kept as text. Any count it holds is never parsed or bounded in this class.
        this._minMissingStepsForRecalibration = minMissingStepsForRecalibration;
    } //-- void setMinMissingStepsForRecalibration(java.lang.String) 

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
     * Method unmarshalInterpolationSerialLongitudinalProfileToTrackComplexType.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.InterpolationSerialLongitudinalProfileToTrackComplexType
     */
    public static nl.ixvodex.fews.castor.InterpolationSerialLongitudinalProfileToTrackComplexType unmarshalInterpolationSerialLongitudinalProfileToTrackComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The class passed to the Unmarshaller matches the cast. Bad input surfaces as the
        // declared exceptions.
        return (nl.ixvodex.fews.castor.InterpolationSerialLongitudinalProfileToTrackComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.InterpolationSerialLongitudinalProfileToTrackComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.InterpolationSerialLongitudinalProfileToTrackComplexType unmarshalInterpolationSerialLongitudinalProfileToTrackComplexType(java.io.Reader) 

    /**
     * Method validate.
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator is made on each call, so validate holds no state between calls.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
