package nl.ixvodex.fews.castor;

/**
 * Class PiFileGeneratorGeneralComplexType.
 */
public class PiFileGeneratorGeneralComplexType implements java.io.Serializable {

    /**
     * workDir, diagnosticFile and dateFormat have no default and stay null until set.
     */
    private String _workDir;

    private String _diagnosticFile;

    private String _dateFormat;

    private String _geoDatum = "WGS 1984";

    public PiFileGeneratorGeneralComplexType() {
        // The constructor repeats the field's default, so a fresh instance reports geo datum "WGS
        // 1984" until setGeoDatum or unmarshalling replaces it.
        this.setGeoDatum("WGS 1984");
    }

    /**
     * Returns the value of field 'dateFormat'.
     * 
     * @return the value of field 'DateFormat'.
     */
    public String getDateFormat(
    ) {
        return this._dateFormat;
    }

    /**
     * Returns the value of field 'diagnosticFile'.
     * 
     * @return the value of field 'DiagnosticFile'.
     */
    public String getDiagnosticFile(
    ) {
        return this._diagnosticFile;
    }

    /**
     * Returns the value of field 'geoDatum'.
     * 
     * @return the value of field 'GeoDatum'.
     */
    public String getGeoDatum(
    ) {
        return this._geoDatum;
    }

    /**
     * Returns the value of field 'workDir'.
     * 
     * @return the value of field 'WorkDir'.
     */
    public String getWorkDir(
    ) {
        return this._workDir;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Only ValidationException maps to false; other exceptions from validate propagate.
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
        // The marshaller can validate before writing, so an invalid instance may throw
        // ValidationException here rather than write partial output.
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
    public void marshal(
            final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        // Emits the same XML as SAX events to handler instead of text.
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'dateFormat'.
     * 
     * @param dateFormat the value of field 'dateFormat'.
     */
    public void setDateFormat(
            final String dateFormat) {
        this._dateFormat = dateFormat;
    }

    /**
     * Sets the value of field 'diagnosticFile'.
     * 
     * @param diagnosticFile the value of field 'diagnosticFile'.
     */
    public void setDiagnosticFile(
            final String diagnosticFile) {
        this._diagnosticFile = diagnosticFile;
    }

    /**
     * Sets the value of field 'geoDatum'.
     * 
     * @param geoDatum the value of field 'geoDatum'.
     */
    public void setGeoDatum(
            final String geoDatum) {
        // Stored as given with no check; null replaces the "WGS 1984" default.
        this._geoDatum = geoDatum;
    }

    /**
     * Sets the value of field 'workDir'.
     * 
     * @param workDir the value of field 'workDir'.
     */
    public void setWorkDir(
            final String workDir) {
        this._workDir = workDir;
    }

    /**
     * Method unmarshalPiFileGeneratorGeneralComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.PiFileGeneratorGeneralComplexType
     */
    public static nl.ixvodex.fews.castor.PiFileGeneratorGeneralComplexType unmarshalPiFileGeneratorGeneralComplexType(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because the unmarshaller is asked for this exact class; malformed input
        // raises MarshalException.
        return (nl.ixvodex.fews.castor.PiFileGeneratorGeneralComplexType)
                org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor
                        .PiFileGeneratorGeneralComplexType.class,
                        reader);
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
        // A fresh Validator per call keeps validation free of shared state.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
