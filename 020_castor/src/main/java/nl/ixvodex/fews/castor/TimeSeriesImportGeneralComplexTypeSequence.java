package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesImportGeneralComplexTypeSequence.
 */
public class TimeSeriesImportGeneralComplexTypeSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _columnSeparator;

    private java.lang.String _decimalSeparator;

    private nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeSequenceChoice _timeSeriesImportGeneralComplexTypeSequenceChoice;

    private java.lang.String _user;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesImportGeneralComplexTypeSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'columnSeparator'.
     * 
     * @return the value of field 'ColumnSeparator'.
     */
    public java.lang.String getColumnSeparator(
    ) {
        return this._columnSeparator;
    }

    /**
     * Returns the value of field 'decimalSeparator'.
     * 
     * @return the value of field 'DecimalSeparator'.
     */
    public java.lang.String getDecimalSeparator(
    ) {
        return this._decimalSeparator;
    }

    /**
     * Returns the value of field 'timeSeriesImportGeneralComplexTypeSequenceChoice'.
     * 
     * @return the value of field 'TimeSeriesImportGeneralComplexTypeSequenceChoice'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeSequenceChoice getTimeSeriesImportGeneralComplexTypeSequenceChoice(
    ) {
        return this._timeSeriesImportGeneralComplexTypeSequenceChoice;
    }

    /**
     * Returns the value of field 'user'.
     * 
     * @return the value of field 'User'.
     */
    public java.lang.String getUser(
    ) {
        return this._user;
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
     * Sets the value of field 'columnSeparator'.
     * 
     * @param columnSeparator the value of field 'columnSeparator'.
     */
    public void setColumnSeparator(
            final java.lang.String columnSeparator) {
        this._columnSeparator = columnSeparator;
    }

    /**
     * Sets the value of field 'decimalSeparator'.
     * 
     * @param decimalSeparator the value of field 'decimalSeparator'.
     */
    public void setDecimalSeparator(
            final java.lang.String decimalSeparator) {
        this._decimalSeparator = decimalSeparator;
    }

    /**
     * Sets the value of field 'timeSeriesImportGeneralComplexTypeSequenceChoice'.
     * 
     * @param timeSeriesImportGeneralComplexTypeSequenceChoice the value of field 'timeSeriesImportGeneralComplexTypeSequenceChoice'.
     */
    public void setTimeSeriesImportGeneralComplexTypeSequenceChoice(
            final nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeSequenceChoice timeSeriesImportGeneralComplexTypeSequenceChoice) {
        this._timeSeriesImportGeneralComplexTypeSequenceChoice = timeSeriesImportGeneralComplexTypeSequenceChoice;
    }

    /**
     * Sets the value of field 'user'.
     * 
     * @param user the value of field 'user'.
     */
    public void setUser(
            final java.lang.String user) {
        this._user = user;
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
