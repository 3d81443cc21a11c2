package nl.ixvodex.fews.castor;

/**
 * Class RotationUVVectorsFromRotatedPoleToWgs1984ComplexType.
 * 
 */
public class RotationUVVectorsFromRotatedPoleToWgs1984ComplexType extends
        FunctionBaseComplexType implements java.io.Serializable {

    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    /**
     * Field _inputU
     */
    private InputVariableComplexType _inputU;

    /**
     * Field _inputV
     */
    private InputVariableComplexType _inputV;

    /**
     * Field _outputU
     */
    private OutputVariableComplexType _outputU;

    /**
     * Field _outputV
     */
    private OutputVariableComplexType _outputV;

    /**
     * Field _className
     */
    private String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.rotation.RotationUVVectorsFromRotatedPoleToWgs1984Function";

    // ----------------/
    // - Constructors -/
    // ----------------/

    public RotationUVVectorsFromRotatedPoleToWgs1984ComplexType() {
        super();
        // Field initializers run after super() and before this line, so this is the class name a
        // new instance holds. Keep it identical to the field initializer.
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.rotation.RotationUVVectorsFromRotatedPoleToWgs1984Function"); 
    }

    // -----------/
    // - Methods -/
    // -----------/

    /**
     * Returns the value of field 'className'.
     * 
     * @return the value of field 'className'.
     */
    @Override
    public String getClassName() {
        // Overrides the base type so that the descriptor's className handler reads and writes this
        // class's own field.
        return this._className;
    }

    /**
     * Returns the value of field 'inputU'.
     * 
     * @return the value of field 'InputU'.
     */
    public InputVariableComplexType getInputU() {
        return this._inputU;
    }

    /**
     * Returns the value of field 'inputV'.
     * 
     * @return the value of field 'InputV'.
     */
    public InputVariableComplexType getInputV() {
        return this._inputV;
    }

    /**
     * Returns the value of field 'outputU'.
     * 
     * @return the value of field 'OutputU'.
     */
    public OutputVariableComplexType getOutputU() {
        return this._outputU;
    }

    /**
     * Returns the value of field 'outputV'.
     * 
     * @return the value of field 'OutputV'.
     */
    public OutputVariableComplexType getOutputV() {
        return this._outputV;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    @Override
    public boolean isValid() {
        try {
            // Only ValidationException is turned into false. Any other exception from validate
            // reaches the caller.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException
     *             if object is null or if any SAXException is thrown during
     *             marshaling
     * @throws org.exolab.castor.xml.ValidationException
     *             if this object is an invalid instance according to the
     *             schema
     */
    @Override
    public void marshal(final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        // A missing required input or output element is reported as ValidationException, as the
        // throws clause states.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException
     *             if an IOException occurs during marshaling
     * @throws org.exolab.castor.xml.ValidationException
     *             if this object is an invalid instance according to the
     *             schema
     * @throws org.exolab.castor.xml.MarshalException
     *             if object is null or if any SAXException is thrown during
     *             marshaling
     */
    @Override
    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException,
            org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'className'.
     * 
     * @param className the value of field 'className'.
     */
    @Override
    public void setClassName(final String className) {
        this._className = className;
    }

    /**
     * Sets the value of field 'inputU'.
     * 
     * @param inputU the value of field 'inputU'.
     */
    public void setInputU(final InputVariableComplexType inputU) {
        this._inputU = inputU;
    }

    /**
     * Sets the value of field 'inputV'.
     * 
     * @param inputV the value of field 'inputV'.
     */
    public void setInputV(final InputVariableComplexType inputV) {
        this._inputV = inputV;
    }

    /**
     * Sets the value of field 'outputU'.
     * 
     * @param outputU the value of field 'outputU'.
     */
    public void setOutputU(final OutputVariableComplexType outputU) {
        this._outputU = outputU;
    }

    /**
     * Sets the value of field 'outputV'.
     * 
     * @param outputV the value of field 'outputV'.
     */
    public void setOutputV(final OutputVariableComplexType outputV) {
        this._outputV = outputV;
    }

    /**
     * Method unmarshalRotationUVVectorsFromRotatedPoleToWgs1984ComplexType
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException
     *             if object is null or if any SAXException is thrown during
     *             marshaling
     * @throws org.exolab.castor.xml.ValidationException
     *             if this object is an invalid instance according to the
     *             schema
     * @return the unmarshaled
     *         RotationUVVectorsFromRotatedPoleToWgs1984ComplexType
     */
    public static RotationUVVectorsFromRotatedPoleToWgs1984ComplexType unmarshalRotationUVVectorsFromRotatedPoleToWgs1984ComplexType(
            final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        // The unmarshaller returns Object, so the result is cast to this type.
        return (RotationUVVectorsFromRotatedPoleToWgs1984ComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(
                RotationUVVectorsFromRotatedPoleToWgs1984ComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException
     *             if this object is an invalid instance according to the
     *             schema
     */
    @Override
    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A fresh Validator on each call checks the rules registered by the matching descriptor,
        // including the four required variable elements.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
