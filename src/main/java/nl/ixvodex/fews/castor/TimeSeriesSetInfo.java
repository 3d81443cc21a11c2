package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesSetInfo.
 */
public class TimeSeriesSetInfo implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _moduleInstanceId
     */
    private java.lang.String _moduleInstanceId;

    /**
     * Field _parameterId
     */
    private java.lang.String _parameterId;

    /**
     * Field _timeSeriesType
     */
    private nl.ixvodex.fews.castor.types.TimeSeriesTypeEnumStringType _timeSeriesType;

    /**
     * Field _timeStep
     */
    private nl.ixvodex.fews.castor.TimeStepComplexType _timeStep;

    /**
     * Field _relativeViewPeriod
     */
    private nl.ixvodex.fews.castor.TimeSeriesSetRelativePeriodComplexType _relativeViewPeriod;

    /**
     * Field _readWriteMode
     */
    private nl.ixvodex.fews.castor.types.TimeSeriesReadWriteModeEnumStringType _readWriteMode;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesSetInfo() {
        // Every field starts null. Nothing is checked until validate() runs, so a freshly built
        // instance may not satisfy the schema.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'moduleInstanceId'.
     * 
     * @return the value of field 'moduleInstanceId'.
     */
    public java.lang.String getModuleInstanceId(
    ) {
        return this._moduleInstanceId;
    }

    /**
     * Returns the value of field 'parameterId'.
     * 
     * @return the value of field 'parameterId'.
     */
    public java.lang.String getParameterId(
    ) {
        return this._parameterId;
    }

    /**
     * Returns the value of field 'readWriteMode'.
     * 
     * @return the value of field 'readWriteMode'.
     */
    public nl.ixvodex.fews.castor.types.TimeSeriesReadWriteModeEnumStringType getReadWriteMode(
    ) {
        return this._readWriteMode;
    }

    /**
     * Returns the value of field 'relativeViewPeriod'.
     * 
     * @return the value of field 'RelativeViewPeriod'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetRelativePeriodComplexType getRelativeViewPeriod(
    ) {
        return this._relativeViewPeriod;
    }

    /**
     * Returns the value of field 'timeSeriesType'.
     * 
     * @return the value of field 'timeSeriesType'.
     */
    public nl.ixvodex.fews.castor.types.TimeSeriesTypeEnumStringType getTimeSeriesType(
    ) {
        return this._timeSeriesType;
    }

    /**
     * Returns the value of field 'timeStep'.
     * 
     * @return the value of field 'timeStep'.
     */
    public nl.ixvodex.fews.castor.TimeStepComplexType getTimeStep(
    ) {
        return this._timeStep;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Any schema violation is reported as false and the exception detail is discarded.
            // Call validate() directly to learn which rule failed.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Writes this object as XML through Castor. A ValidationException can surface here if the
        // object breaks the schema, so an incomplete instance may fail at write time rather than
        // when it was built.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Produces the same content as the Writer overload, but as SAX events delivered to the
        // handler. That route may also raise IOException.
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'moduleInstanceId'.
     * 
     * @param moduleInstanceId the value of field 'moduleInstanceId'
     */
    public void setModuleInstanceId(
            final java.lang.String moduleInstanceId) {
        // Null is accepted and stored as given. Schema rules on this value are applied only by
        // validate() or when marshalling.
        this._moduleInstanceId = moduleInstanceId;
    }

    /**
     * Sets the value of field 'parameterId'.
     * 
     * @param parameterId the value of field 'parameterId'
     */
    public void setParameterId(
            final java.lang.String parameterId) {
        this._parameterId = parameterId;
    }

    /**
     * Sets the value of field 'readWriteMode'.
     * 
     * @param readWriteMode the value of field 'readWriteMode'
     */
    public void setReadWriteMode(
            final nl.ixvodex.fews.castor.types.TimeSeriesReadWriteModeEnumStringType readWriteMode) {
        // The value is an enum wrapper type rather than a plain string. Null leaves the mode
        // unset.
        this._readWriteMode = readWriteMode;
    }

    /**
     * Sets the value of field 'relativeViewPeriod'.
     * 
     * @param relativeViewPeriod the value of field 'relativeViewPeriod'
     */
    public void setRelativeViewPeriod(
            final nl.ixvodex.fews.castor.TimeSeriesSetRelativePeriodComplexType relativeViewPeriod) {
        this._relativeViewPeriod = relativeViewPeriod;
    }

    /**
     * Sets the value of field 'timeSeriesType'.
     * 
     * @param timeSeriesType the value of field 'timeSeriesType'.
     */
    public void setTimeSeriesType(
            final nl.ixvodex.fews.castor.types.TimeSeriesTypeEnumStringType timeSeriesType) {
        // Null leaves the series type unset. No check happens until validation.
        this._timeSeriesType = timeSeriesType;
    }

    /**
     * Sets the value of field 'timeStep'.
     * 
     * @param timeStep the value of field 'timeStep'.
     */
    public void setTimeStep(
            final nl.ixvodex.fews.castor.TimeStepComplexType timeStep) {
        this._timeStep = timeStep;
    }

    /**
     * Method unmarshalTimeSeriesSetInfo.
     * 
     * @param reader
     * @return the unmarshaled nl.ixvodex.fews.castor.TimeSeriesSetInfo
     */
    public static nl.ixvodex.fews.castor.TimeSeriesSetInfo unmarshalTimeSeriesSetInfo(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast matches the result to the class that the unmarshaller was asked to build.
        // Malformed XML surfaces as MarshalException, and schema violations as
        // ValidationException.
        return (nl.ixvodex.fews.castor.TimeSeriesSetInfo) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TimeSeriesSetInfo.class, reader);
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
        // A new Validator is created on every call, so separate validations share no state.
        validator.validate(this);
    }

}
