package nl.ixvodex.fews.castor;

/**
 * Class StageDischargePowerComplexType.
 */
public class StageDischargePowerComplexType extends nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _stage.
     */
    private nl.ixvodex.fews.castor.InputVariableComplexType _stage;

    /**
     * Field _stageDischargePowerComplexTypeChoice.
     */
    private nl.ixvodex.fews.castor.StageDischargePowerComplexTypeChoice _stageDischargePowerComplexTypeChoice;

    /**
     * Field _discharge.
     */
    private nl.ixvodex.fews.castor.OutputVariableComplexType _discharge;

    /**
     * Field _className.
     */
    private java.lang.String _className;


      //----------------/
     //- Constructors -/
    //----------------/

    public StageDischargePowerComplexType(
    ) {
        super();
        // Every new instance starts with this implementation class name. It stays unless
        // setClassName overwrites it, and passing null to setClassName leaves getClassName
        // returning null.
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.stagedischarge.StageDischargePowerFunction");
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'className'.
     * 
     * @return the value of field 'ClassName'.
     */
    @Override
    public java.lang.String getClassName(
    ) {
        // Overrides the base getter and reads this class's own field.
        return this._className;
    }

    /**
     * Returns the value of field 'discharge'.
     * 
     * @return the value of field 'Discharge'.
     */
    public nl.ixvodex.fews.castor.OutputVariableComplexType getDischarge(
    ) {
        // Returns null until setDischarge is called.
        return this._discharge;
    }

    /**
     * Returns the value of field 'stage'.
     * 
     * @return the value of field 'Stage'.
     */
    public nl.ixvodex.fews.castor.InputVariableComplexType getStage(
    ) {
        // Returns null until setStage is called.
        return this._stage;
    }

    /**
     * Returns the value of field
     * 'stageDischargePowerComplexTypeChoice'.
     * 
     * @return the value of field 'StageDischargePowerComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.StageDischargePowerComplexTypeChoice getStageDischargePowerComplexTypeChoice(
    ) {
        // Returns null until a choice is set.
        return this._stageDischargePowerComplexTypeChoice;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    @Override
    public boolean isValid(
    ) {
        try {
            // Only ValidationException becomes false. Other exceptions still escape.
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
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    @Override
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor walks the fields that the descriptor for this class reports.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    @Override
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'className'.
     * 
     * @param className the value of field 'className'.
     */
    @Override
    public void setClassName(
            final java.lang.String className) {
        // Overrides the base setter, so the value lands in this class's field, the same one the
        // overriding getter reads.
        this._className = className;
    }

    /**
     * Sets the value of field 'discharge'.
     * 
     * @param discharge the value of field 'discharge'.
     */
    public void setDischarge(
            final nl.ixvodex.fews.castor.OutputVariableComplexType discharge) {
        this._discharge = discharge;
    }

    /**
     * Sets the value of field 'stage'.
     * 
     * @param stage the value of field 'stage'.
     */
    public void setStage(
            final nl.ixvodex.fews.castor.InputVariableComplexType stage) {
        this._stage = stage;
    }

    /**
     * Sets the value of field
     * 'stageDischargePowerComplexTypeChoice'.
     * 
     * @param stageDischargePowerComplexTypeChoice the value of
     * field 'stageDischargePowerComplexTypeChoice'.
     */
    public void setStageDischargePowerComplexTypeChoice(
            final nl.ixvodex.fews.castor.StageDischargePowerComplexTypeChoice stageDischargePowerComplexTypeChoice) {
        this._stageDischargePowerComplexTypeChoice = stageDischargePowerComplexTypeChoice;
    }

    /**
     * Method unmarshalStageDischargePowerComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.StageDischargePowerComplexType
     */
    public static nl.ixvodex.fews.castor.StageDischargePowerComplexType unmarshalStageDischargePowerComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The unmarshaller is asked for this class, so the cast matches.
        return (nl.ixvodex.fews.castor.StageDischargePowerComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.StageDischargePowerComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    @Override
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A new Validator is made on each call, and it checks this object against its descriptor.
        validator.validate(this);
    }

}
