package nl.ixvodex.fews.castor;

/**
 * Class PcrOutputVariableComplexType.
 * 
 */
public class PcrOutputVariableComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * ID of the variable to be retrieved from the PCRaster model.
     * 
     */
    private java.lang.String _variableId;

    /**
     * This field indicates whether the variable should be handled
     * as a scalar or a raster (default is scalar).
     * 
     */
    private nl.ixvodex.fews.castor.types.PcrDataEnumStringType _dataType = nl.ixvodex.fews.castor.types.PcrDataEnumStringType.valueOf("scalar");

    /**
     * Field _convertDatum
     */
    private boolean _convertDatum = false;

    /**
     * keeps track of state for field: _convertDatum
     */
    private boolean _has_convertDatum;

    /**
     * Field _timeSeriesSet
     */
    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _timeSeriesSet;


      //----------------/
     //- Constructors -/
    //----------------/

    public PcrOutputVariableComplexType() {
        super();
        // Sets dataType to scalar, so an element without the dataType attribute is read as scalar.
        // An unmarshalled attribute overwrites this value.
        setDataType( nl.ixvodex.fews.castor.types.PcrDataEnumStringType.valueOf("scalar") );
    } //-- nl.ixvodex.fews.castor.PcrOutputVariableComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method deleteConvertDatum
     */
    public void deleteConvertDatum(
    ) {
        // Only the flag is cleared. _convertDatum keeps its last value, so getConvertDatum can
        // still return true after this call; check hasConvertDatum first.
        this._has_convertDatum= false;
    } //-- void deleteConvertDatum() 

    /**
     * Returns the value of field 'convertDatum'.
     * 
     * @return the value of field 'ConvertDatum'.
     */
    public boolean getConvertDatum(
    ) {
        // Returns false when the value was never set. Use hasConvertDatum to tell unset from an
        // explicit false.
        return this._convertDatum;
    } //-- boolean getConvertDatum() 

    /**
     * Returns the value of field 'dataType'. The field 'dataType'
     * has the following description: This field indicates whether
     * the variable should be handled as a scalar or a raster
     * (default is scalar).
     * 
     * @return the value of field 'DataType'.
     */
    public nl.ixvodex.fews.castor.types.PcrDataEnumStringType getDataType(
    ) {
        return this._dataType;
    } //-- nl.ixvodex.fews.castor.types.PcrDataEnumStringType getDataType() 

    /**
     * Returns the value of field 'timeSeriesSet'.
     * 
     * @return the value of field 'TimeSeriesSet'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getTimeSeriesSet(
    ) {
        return this._timeSeriesSet;
    } //-- nl.ixvodex.fews.castor.TimeSeriesSetComplexType getTimeSeriesSet() 

    /**
     * Returns the value of field 'variableId'. The field
     * 'variableId' has the following description: ID of the
     * variable to be retrieved from the PCRaster model.
     * 
     * @return the value of field 'VariableId'.
     */
    public java.lang.String getVariableId(
    ) {
        return this._variableId;
    } //-- java.lang.String getVariableId() 

    /**
     * Method hasConvertDatum
     */
    public boolean hasConvertDatum(
    ) {
        // This is true only after setConvertDatum. It is false on a new object and after
        // deleteConvertDatum.
        return this._has_convertDatum;
    } //-- boolean hasConvertDatum() 

    /**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid(
	) {
	    // A ValidationException is turned into false, so the reason is lost. Call validate()
	    // directly to get the message.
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
	        java.io.Writer out)
	throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
	
	    // The marshaller can validate while writing, which is why ValidationException is declared
	    // here as well as MarshalException.
	    org.exolab.castor.xml.Marshaller.marshal(this, out);
	} //-- void marshal(java.io.Writer) 

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 */
	public void marshal(
	        org.xml.sax.ContentHandler handler)
	throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
	
	    org.exolab.castor.xml.Marshaller.marshal(this, handler);
	} //-- void marshal(org.xml.sax.ContentHandler) 

	/**
     * Sets the value of field 'convertDatum'.
     * 
     * @param convertDatum the value of field 'convertDatum'.
     */
    public void setConvertDatum(
            final boolean convertDatum) {
        // Storing the value and setting the flag go together. Without the flag, hasConvertDatum
        // would keep reporting the field as absent.
        this._convertDatum = convertDatum;
        this._has_convertDatum = true;
    } //-- void setConvertDatum(boolean) 

    /**
     * Sets the value of field 'dataType'. The field 'dataType' has
     * the following description: This field indicates whether the
     * variable should be handled as a scalar or a raster (default
     * is scalar).
     * 
     * @param dataType the value of field 'dataType'.
     */
    public void setDataType(
            final nl.ixvodex.fews.castor.types.PcrDataEnumStringType dataType) {
        // null is accepted and replaces the scalar default.
        this._dataType = dataType;
    } //-- void setDataType(nl.ixvodex.fews.castor.types.PcrDataEnumStringType) 

    /**
     * Sets the value of field 'timeSeriesSet'.
     * 
     * @param timeSeriesSet the value of field 'timeSeriesSet'.
     */
    public void setTimeSeriesSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType timeSeriesSet) {
        this._timeSeriesSet = timeSeriesSet;
    } //-- void setTimeSeriesSet(nl.ixvodex.fews.castor.TimeSeriesSetComplexType) 

    /**
     * Sets the value of field 'variableId'. The field 'variableId'
     * has the following description: ID of the variable to be
     * retrieved from the PCRaster model.
     * 
     * @param variableId the value of field 'variableId'.
     */
    public void setVariableId(
            final java.lang.String variableId) {
        this._variableId = variableId;
    } //-- void setVariableId(java.lang.String) 

    /**
     * Method unmarshalPcrOutputVariableComplexType
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.PcrOutputVariableComplexType unmarshalPcrOutputVariableComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Unmarshaller returns Object, so the cast is needed. The reader's content must describe
        // this type.
        return (nl.ixvodex.fews.castor.PcrOutputVariableComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.PcrOutputVariableComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.PcrOutputVariableComplexType unmarshalPcrOutputVariableComplexType(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator is created on every call, so no state is carried over between
        // validations.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
