package nl.ixvodex.fews.castor;

/**
 * Class RibasimFolderNamesComplexType.
 */
@SuppressWarnings("serial")
public class RibasimFolderNamesComplexType implements java.io.Serializable {

    private String _workDir;

    private String _inputDir;

    private String _outputDir;

    private String _stateDir;

    public RibasimFolderNamesComplexType() {
        super();
    }

    /**
     * Returns the value of field 'inputDir'.
     *
     * @return the value of field 'InputDir'.
     */
    public String getInputDir() {
        return this._inputDir;
    }

    /**
     * Returns the value of field 'outputDir'.
     *
     * @return the value of field 'OutputDir'.
     */
    public String getOutputDir() {
        return this._outputDir;
    }

    /**
     * Returns the value of field 'stateDir'.
     *
     * @return the value of field 'StateDir'.
     */
    public String getStateDir() {
        return this._stateDir;
    }

    /**
     * Returns the value of field 'workDir'.
     *
     * @return the value of field 'WorkDir'.
     */
    public String getWorkDir() {
        return this._workDir;
    }

    /**
     *
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // A ValidationException is caught and reported as false, so the reason is lost. Call
        // validate() directly to see which rule failed.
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
    public void marshal(final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        // An invalid instance throws ValidationException here instead of producing XML, so values
        // such as " out" must be corrected before writing.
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
    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'inputDir'.
     *
     * @param inputDir the value of field 'inputDir'.
     */
    public void setInputDir(final String inputDir) {
        // Any string is stored as given, including "" or " in ". Such values fail only later, in
        // validate() or marshal().
        this._inputDir = inputDir;
    }

    /**
     * Sets the value of field 'outputDir'.
     *
     * @param outputDir the value of field 'outputDir'.
     */
    public void setOutputDir(final String outputDir) {
        this._outputDir = outputDir;
    }

    /**
     * Sets the value of field 'stateDir'.
     *
     * @param stateDir the value of field 'stateDir'.
     */
    public void setStateDir(final String stateDir) {
        this._stateDir = stateDir;
    }

    /**
     * Sets the value of field 'workDir'.
     *
     * @param workDir the value of field 'workDir'.
     */
    public void setWorkDir(final String workDir) {
        this._workDir = workDir;
    }

    /**
     * Method unmarshalRibasimFolderNamesComplexType.
     *
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.RibasimFolderNamesComplexType
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public static nl.ixvodex.fews.castor.RibasimFolderNamesComplexType unmarshalRibasimFolderNamesComplexType(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        // The cast holds because this class itself is passed as the target type.
        return (nl.ixvodex.fews.castor.RibasimFolderNamesComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(
                nl.ixvodex.fews.castor.RibasimFolderNamesComplexType.class,
                reader);
    }

    /**
     *
     *
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        // A new Validator is created on every call, so no validation state is shared between calls
        // or threads.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
