package nl.ixvodex.fews.castor;

/**
 * Class ArchiveServerInstallComplexType.
 */
@SuppressWarnings("serial")
public class ArchiveServerInstallComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _archiveServerName = "archive-server.example";

    /**
     * Field _archiveServerPort
     */
    private int _archiveServerPort;

    /**
     * keeps track of state for field: _archiveServerPort
     */
    private boolean _has_archiveServerPort;

    /**
     * Field _archiveRootDir
     */
    private java.lang.String _archiveRootDir;


      //----------------/
     //- Constructors -/
    //----------------/

    public ArchiveServerInstallComplexType() {
        super();
        // Repeats the field initializer's default so a new instance holds the same server name
        // from both places; changing one default without the other leaves them inconsistent.
        setArchiveServerName("archive-server.example");
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getArchiveRootDir.
     * 
     * @return the value of field 'ArchiveRootDir'.
     */
    public java.lang.String getArchiveRootDir(
    ) {
        return this._archiveRootDir;
    }

    /**
     * Get the 'archiveServerName' with default-value supplied by
     * DTD whenever appropriate. <br>Whitespace will be preserved.
     *  
     * @return the value of field 'ArchiveServerName'.
     */
    public java.lang.String getArchiveServerName(
    ) {
        return this._archiveServerName;
    }

    /**
     * Method getArchiveServerPort.
     * 
     * @return the value of field 'ArchiveServerPort'.
     */
    public int getArchiveServerPort(
    ) {
        // Returns 0 when the port was never set; use hasArchiveServerPort() to tell that apart
        // from an explicit 0.
        return this._archiveServerPort;
    }

    /**
     * Method hasArchiveServerPort.
     * 
     * @return returns true if at least one ArchiveServerPort has
     * been added
     */
    public boolean hasArchiveServerPort(
    ) {
        // True only after setArchiveServerPort has been called. Nothing in this class resets it to
        // false.
        return this._has_archiveServerPort;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Any schema violation becomes false and the exception message is dropped; call
            // validate() to learn which field failed.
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
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // As the declared ValidationException says, an invalid instance, such as one with an unset
        // port, fails here instead of producing XML.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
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
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method setArchiveRootDir.
     * 
     * @param archiveRootDir the value of field 'ArchiveRootDir'.
     */
    public void setArchiveRootDir(
            final java.lang.String archiveRootDir) {
        this._archiveRootDir = archiveRootDir;
    }

    /**
     * Set the value of field 'archiveServerName'.
     * 
     * @param archiveServerName the value of field 'archiveServerName'
     */
    public void setArchiveServerName(
            final java.lang.String archiveServerName) {
        this._archiveServerName = archiveServerName;
    }

    /**
     * Method setArchiveServerPort.
     * 
     * @param archiveServerPort the value of field
     * 'ArchiveServerPort'.
     */
    public void setArchiveServerPort(
            final int archiveServerPort) {
        this._archiveServerPort = archiveServerPort;
        // The descriptor's required-primitive handler reads this flag. Leaving it out would make a
        // set port look absent.
        this._has_archiveServerPort = true;
    }

    /**
     * Method unmarshalArchiveServerInstallComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ArchiveServerInstallComplexType
     */
    public static nl.ixvodex.fews.castor.ArchiveServerInstallComplexType unmarshalArchiveServerInstallComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor builds the result from the class passed in, so the cast matches that target type.
        return (nl.ixvodex.fews.castor.ArchiveServerInstallComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ArchiveServerInstallComplexType.class, reader);
    }

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator on each call. It applies the rules from the class descriptor: required
        // elements, string length and pattern.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
