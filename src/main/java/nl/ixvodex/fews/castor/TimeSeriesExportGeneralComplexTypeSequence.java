package nl.ixvodex.fews.castor;

/**
 * Type for basic general time series export information
 */
public class TimeSeriesExportGeneralComplexTypeSequence implements java.io.Serializable {
    
    
      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/
    
    /**
     * The user name which is allowed to make
     *  the time series exports.
     */
    private java.lang.String _user;
    
    /**
     * Field _timeSeriesExportGeneralComplexTypeSequenceChoice.
     */
    private nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeSequenceChoice _timeSeriesExportGeneralComplexTypeSequenceChoice;
    
    
      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesExportGeneralComplexTypeSequence() {
        // No field is set here; user and the choice start as null.
        super();
    }
    
    
      //-----------/
     //- Methods -/
    //-----------/
    
    /**
     * Method getTimeSeriesExportGeneralComplexTypeSequenceChoice.
     * 
     * @return the value of field
     * 'timeSeriesExportGeneralComplexTypeSequenceChoice'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeSequenceChoice getTimeSeriesExportGeneralComplexTypeSequenceChoice(
    ) {
        return this._timeSeriesExportGeneralComplexTypeSequenceChoice;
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
        // The ValidationException is dropped, so the reason is lost; call validate() directly to
        // see which rule failed.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }
    
    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The marshaller validates before writing, so an object missing its required choice fails
        // here with ValidationException.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }
    
    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }
    
    /**
     * Sets the value of field
     * 'timeSeriesExportGeneralComplexTypeSequenceChoice'.
     * 
     * @param timeSeriesExportGeneralComplexTypeSequenceChoice the
     * value of field 'timeSeriesExportGeneralComplexTypeSequenceChoice'
     */
    public void setTimeSeriesExportGeneralComplexTypeSequenceChoice(
            final nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeSequenceChoice timeSeriesExportGeneralComplexTypeSequenceChoice) {
        // The choice holds the password or encrypted password; the descriptor marks it required,
        // so leaving it null makes validate() fail.
        this._timeSeriesExportGeneralComplexTypeSequenceChoice = timeSeriesExportGeneralComplexTypeSequenceChoice;
    }
    
    /**
     * Sets the value of field 'user'.
     * 
     * @param user the value of field 'user'.
     */
    public void setUser(
            final java.lang.String user) {
        // Optional in the descriptor; null is accepted.
        this._user = user;
    }
    
    /**
     * Method unmarshalTimeSeriesExportGeneralComplexTypeSequence.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeSequence
     */
    public static nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeSequence unmarshalTimeSeriesExportGeneralComplexTypeSequence(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds for a successful call because the target class is passed in; malformed
        // XML raises MarshalException instead.
        return (nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeSequence) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeSequence.class, reader);
    }
    
    /**
     * Method validate.
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator each call checks this object against the rules in
        // TimeSeriesExportGeneralComplexTypeSequenceDescriptor.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
    
}
