package nl.ixvodex.fews.castor;

/**
 * Class RibasimModelFilesComplexType.
 */
@SuppressWarnings("serial")
public class RibasimModelFilesComplexType implements java.io.Serializable {

    /**
     * The log file name stays null until set. Validation limits it to 255 characters with no
     * leading or trailing whitespace.
     */
    private String _logFile;

    public RibasimModelFilesComplexType() {
        super();
    }

    /**
     * Returns the value of field 'logFile'.
     *
     * @return the value of field 'LogFile'.
     */
    public String getLogFile() {
        return this._logFile;
    }

    /**
     *
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // A ValidationException is swallowed and becomes false, so the failing rule is not
        // reported. Use validate() to get it.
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
        // An invalid instance throws ValidationException here instead of being written, for
        // example a log file name with a trailing space.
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
     * Sets the value of field 'logFile'.
     *
     * @param logFile the value of field 'logFile'.
     */
    public void setLogFile(final String logFile) {
        // No check is made here. "" or " run.log" is stored and fails only on validate() or
        // marshal().
        this._logFile = logFile;
    }

    /**
     * Method unmarshalRibasimModelFilesComplexType.
     *
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.RibasimModelFilesComplexType
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public static RibasimModelFilesComplexType unmarshalRibasimModelFilesComplexType(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        // The cast holds because this class is passed as the target type.
        return (RibasimModelFilesComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(
                RibasimModelFilesComplexType.class,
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
        // A fresh Validator is used per call, so no state is kept between validations.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
