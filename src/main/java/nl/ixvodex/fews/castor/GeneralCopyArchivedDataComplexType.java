package nl.ixvodex.fews.castor;

/**
 * Bean for the archive-folder copy settings, read from and written to XML through the descriptor
 * class of the same name. Both fields are required elements there, but the setters accept null and
 * only validate() reports it.
 */
public class GeneralCopyArchivedDataComplexType implements java.io.Serializable {
    
    
    /**
     * Must be 1 to 255 characters and may not start or end with whitespace before validate()
     * accepts it.
     */
    private java.lang.String _archiveFolder;
    
    /**
     * Required element; null here fails validate() and marshalling.
     */
    private nl.ixvodex.fews.castor.RelativePeriodComplexType _relativePeriod;

    
    /**
     * Get the Archive Folder
     * 
     * @return the value of field 'archiveFolder'.
    **/
    public java.lang.String getArchiveFolder(
    ) {
        return _archiveFolder;
    }

    /**
     * Get the relative period
     * 
     * @return the value of field 'relativePeriod'.
    **/
    public nl.ixvodex.fews.castor.RelativePeriodComplexType getRelativePeriod(
    ) {
        return _relativePeriod;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
    **/
    public boolean isValid(
    ) {
        // Turns a validation failure into false; the exception and its message are dropped, so
        // call validate() instead to learn which rule failed.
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
    **/
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Writes this object as XML using the matching descriptor, so a missing required field
        // fails here with a ValidationException.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
    **/
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Same as the Writer variant, but emits SAX events to the given handler instead of text.
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Set the Archive Folder
     * 
     * 
     * @param archiveFolder the value of field 'archiveFolder'.
    **/
    public void setArchiveFolder(
            final java.lang.String archiveFolder) {
        // No check is made here; a blank or over-long value is only caught by validate() or
        // marshal.
        this._archiveFolder = archiveFolder;
    }

    /**
     * Set the relative period
     * 
     * 
     * @param relativePeriod the value of field 'relativePeriod'.
    **/
    public void setRelativePeriod(
            final nl.ixvodex.fews.castor.RelativePeriodComplexType relativePeriod) {
        this._relativePeriod = relativePeriod;
    }

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return the unmarshaled nl.ixvodex.fews.castor.GeneralCopyArchivedDataComplexType
    **/
    public static nl.ixvodex.fews.castor.GeneralCopyArchivedDataComplexType unmarshalGeneralCopyArchivedDataComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast is safe because the target class is passed to the unmarshaller; a document with
        // the wrong root or a failed required field raises an exception rather than returning
        // null.
        return (nl.ixvodex.fews.castor.GeneralCopyArchivedDataComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.GeneralCopyArchivedDataComplexType.class, reader);
    }

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
    **/
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // Checks the field rules held by the descriptor, such as the required elements, the length
        // limit and the pattern.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
