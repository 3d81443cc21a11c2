package nl.ixvodex.fews.castor;

/**
 * Class SobekAdapterFilesComplexType.
 */
@SuppressWarnings("all")
public class SobekAdapterFilesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _stateFile;

    private java.lang.String _diagnosticFile;

    private java.lang.String _branchFile;

    private java.lang.String _controlsDefTemplateFile;

    private java.lang.String _triggersDefTemplateFile;


      //----------------/
     //- Constructors -/
    //----------------/

    public SobekAdapterFilesComplexType() {
        // None of the five fields has a default; each is null until it is set or read from XML.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'branchFile'.
     * 
     * @return the value of field 'BranchFile'.
     */
    public java.lang.String getBranchFile(
    ) {
        return this._branchFile;
    }

    /**
     * Returns the value of field 'controlsDefTemplateFile'.
     * 
     * @return the value of field 'ControlsDefTemplateFile'.
     */
    public java.lang.String getControlsDefTemplateFile(
    ) {
        return this._controlsDefTemplateFile;
    }

    /**
     * Returns the value of field 'diagnosticFile'.
     * 
     * @return the value of field 'DiagnosticFile'.
     */
    public java.lang.String getDiagnosticFile(
    ) {
        return this._diagnosticFile;
    }

    /**
     * Returns the value of field 'stateFile'.
     * 
     * @return the value of field 'StateFile'.
     */
    public java.lang.String getStateFile(
    ) {
        return this._stateFile;
    }

    /**
     * Returns the value of field 'triggersDefTemplateFile'.
     * 
     * @return the value of field 'TriggersDefTemplateFile'.
     */
    public java.lang.String getTriggersDefTemplateFile(
    ) {
        return this._triggersDefTemplateFile;
    }

    /**
     * Method isValid
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        // Validation errors are turned into false and their message is lost; call validate to see
        // why an object fails.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Writing can throw ValidationException, so an object that breaks its schema rules is
        // reported as an error instead of being written.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Same as the Writer form, but the output goes to a SAX handler, which can also raise
        // IOException.
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'branchFile'.
     * 
     * @param branchFile the value of field 'branchFile'.
     */
    public void setBranchFile(
            final java.lang.String branchFile) {
        this._branchFile = branchFile;
    }

    /**
     * Sets the value of field 'controlsDefTemplateFile'.
     * 
     * @param controlsDefTemplateFile the value of field
     * 'controlsDefTemplateFile'.
     */
    public void setControlsDefTemplateFile(
            final java.lang.String controlsDefTemplateFile) {
        this._controlsDefTemplateFile = controlsDefTemplateFile;
    }

    /**
     * Sets the value of field 'diagnosticFile'.
     * 
     * @param diagnosticFile the value of field 'diagnosticFile'.
     */
    public void setDiagnosticFile(
            final java.lang.String diagnosticFile) {
        this._diagnosticFile = diagnosticFile;
    }

    /**
     * Sets the value of field 'stateFile'.
     * 
     * @param stateFile the value of field 'stateFile'.
     */
    public void setStateFile(
            final java.lang.String stateFile) {
        // The value is stored as given, including null; no path or file check is made here.
        this._stateFile = stateFile;
    }

    /**
     * Sets the value of field 'triggersDefTemplateFile'.
     * 
     * @param triggersDefTemplateFile the value of field
     * 'triggersDefTemplateFile'.
     */
    public void setTriggersDefTemplateFile(
            final java.lang.String triggersDefTemplateFile) {
        this._triggersDefTemplateFile = triggersDefTemplateFile;
    }

    /**
     * Method unmarshalSobekAdapterFilesComplexType
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.SobekAdapterFilesComplexType
     */
    public static nl.ixvodex.fews.castor.SobekAdapterFilesComplexType unmarshalSobekAdapterFilesComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Static factory for reading this type from XML; the cast depends on the unmarshaller
        // returning the requested class.
        return (nl.ixvodex.fews.castor.SobekAdapterFilesComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.SobekAdapterFilesComplexType.class, reader);
    }

    /**
     * Method validate
     * 
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A fresh validator is used on each call, so calls share no state.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
