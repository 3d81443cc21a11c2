package nl.ixvodex.fews.castor;

/**
 * Class OutputVariableComplexType.
 */
public class OutputVariableComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.OutputVariableComplexTypeSequence _outputVariableComplexTypeSequence;

    private nl.ixvodex.fews.castor.TimeSeriesSequenceGroup _timeSeriesSequenceGroup;

    private java.lang.String _variableId;


      //----------------/
     //- Constructors -/
    //----------------/

    public OutputVariableComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.OutputVariableComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'outputVariableComplexTypeSequence'.
     * 
     * @return the value of field 'OutputVariableComplexTypeSequence'.
     */
    public nl.ixvodex.fews.castor.OutputVariableComplexTypeSequence getOutputVariableComplexTypeSequence(
    ) {
        return this._outputVariableComplexTypeSequence;
    }

    /**
     * Returns the value of field 'timeSeriesSequenceGroup'.
     * 
     * @return the value of field 'TimeSeriesSequenceGroup'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSequenceGroup getTimeSeriesSequenceGroup(
    ) {
        return this._timeSeriesSequenceGroup;
    }

    /**
     * Returns the value of field 'variableId'.
     * 
     * @return the value of field 'VariableId'.
     */
    public java.lang.String getVariableId(
    ) {
        return this._variableId;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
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
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Sets the value of field 'outputVariableComplexTypeSequence'.
     * 
     * @param outputVariableComplexTypeSequence the value of field 'outputVariableComplexTypeSequence'.
     */
    public void setOutputVariableComplexTypeSequence(
            final nl.ixvodex.fews.castor.OutputVariableComplexTypeSequence outputVariableComplexTypeSequence) {
        this._outputVariableComplexTypeSequence = outputVariableComplexTypeSequence;
    }

    /**
     * Sets the value of field 'timeSeriesSequenceGroup'.
     * 
     * @param timeSeriesSequenceGroup the value of field 'timeSeriesSequenceGroup'.
     */
    public void setTimeSeriesSequenceGroup(
            final nl.ixvodex.fews.castor.TimeSeriesSequenceGroup timeSeriesSequenceGroup) {
        this._timeSeriesSequenceGroup = timeSeriesSequenceGroup;
    }

    /**
     * Sets the value of field 'variableId'.
     * 
     * @param variableId the value of field 'variableId'.
     */
    public void setVariableId(
            final java.lang.String variableId) {
        this._variableId = variableId;
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
