package nl.ixvodex.fews.castor;

/**
 * Type for general time series export information
 *  with either a password or an encrypted password
 */
public class TimeSeriesExportGeneralComplexTypeSequenceChoice implements java.io.Serializable {
    
    
      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/
    
    /**
     * The (clear) password which is allowed to make the time series export.
     */
    private java.lang.String _password;
    
    /**
     * The encrypted password which is
     *  allowed to make
     *  the time series export.
     */
    private java.lang.String _encryptedPassword;
    
    
      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesExportGeneralComplexTypeSequenceChoice() {
        // Both fields start as null; one of them has to be set before validation passes.
        super();
    }
    
    
      //-----------/
     //- Methods -/
    //-----------/
    
    /**
     * Returns the value of field 'encryptedPassword'.
     * 
     * @return the value of field 'EncryptedPassword'.
     */
    public java.lang.String getEncryptedPassword(
    ) {
        return this._encryptedPassword;
    }
    
    /**
     * Returns the value of field 'password'.
     * 
     * @return the value of field 'Password'.
     */
    public java.lang.String getPassword(
    ) {
        return this._password;
    }
    
    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        // Returns false instead of throwing; the cause is not kept.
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
     * Sets the value of field 'encryptedPassword'.
     * 
     * @param encryptedPassword the value of field
     * 'encryptedPassword'.
     */
    public void setEncryptedPassword(
            final java.lang.String encryptedPassword) {
        // Does not clear _password; the descriptor uses a choice compositor, so only one of the
        // two should hold a value at a time.
        this._encryptedPassword = encryptedPassword;
    }
    
    /**
     * Sets the value of field 'password'.
     * 
     * @param password the value of field 'password'.
     */
    public void setPassword(
            final java.lang.String password) {
        // Does not clear _encryptedPassword; set the other field to null when switching between
        // clear and encrypted.
        this._password = password;
    }
    
    /**
     * Method unmarshalTimeSeriesExportGeneralComplexTypeSequenceChoice.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeSequenceChoice
     */
    public static nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeSequenceChoice unmarshalTimeSeriesExportGeneralComplexTypeSequenceChoice(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Reads a standalone element of this type; the class argument fixes the result type, so
        // the cast holds.
        return (nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeSequenceChoice) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeSequenceChoice.class, reader);
    }
    
    /**
     * Method validate.
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // Applies the choice rules from TimeSeriesExportGeneralComplexTypeSequenceChoiceDescriptor
        // to this object.
        validator.validate(this);
    }
    
}
