package nl.ixvodex.fews.castor.archive;

/**
 * Holds the two alternatives of one choice: a dataFolder string or a ThreddsCatalogueGroup. The
 * setters never clear the other field, so an instance can hold both values or neither. Only the
 * choice compositor in ExternalCFCompliantNetCDFStorageComplexTypeChoiceDescriptor treats them as
 * alternatives.
 */
public class ExternalCFCompliantNetCDFStorageComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _dataFolder
     */
    private java.lang.String _dataFolder;

    /**
     * Field _threddsCatalogueGroup
     */
    private nl.ixvodex.fews.castor.archive.ThreddsCatalogueGroup _threddsCatalogueGroup;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExternalCFCompliantNetCDFStorageComplexTypeChoice() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'dataFolder'.
     * 
     * @return String
     * @return the value of field 'dataFolder'.
     */
    public java.lang.String getDataFolder(
    ) {
        return this._dataFolder;
    }

    /**
     * Returns the value of field 'threddsCatalogueGroup'.
     * 
     * @return ThreddsCatalogueGroup
     * @return the value of field 'threddsCatalogueGroup'.
     */
    public nl.ixvodex.fews.castor.archive.ThreddsCatalogueGroup getThreddsCatalogueGroup(
    ) {
        return this._threddsCatalogueGroup;
    }

    /**
     * Method isValid
     * 
     * @return boolean
     */
    public boolean isValid(
    ) {
        // Returns false instead of throwing when validate fails, so the failure reason is lost.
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
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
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
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'dataFolder'.
     * 
     * @param dataFolder the value of field 'dataFolder'.
     */
    public void setDataFolder(final java.lang.String dataFolder) {
        // Does not reset _threddsCatalogueGroup. To switch alternatives, set the other field to
        // null explicitly.
        this._dataFolder = dataFolder;
    }

    /**
     * Sets the value of field 'threddsCatalogueGroup'.
     * 
     * @param threddsCatalogueGroup the value of field
     * 'threddsCatalogueGroup'.
     */
    public void setThreddsCatalogueGroup(final nl.ixvodex.fews.castor.archive.ThreddsCatalogueGroup threddsCatalogueGroup) {
        // Does not reset _dataFolder, so setting both alternatives is possible here.
        this._threddsCatalogueGroup = threddsCatalogueGroup;
    }

    /**
     * Method unmarshalExternalCFCompliantNetCDFStorageComplexTypeChoice
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return ExternalCFCompliantNetCDFStorageComplexTypeChoice
     */
    public static nl.ixvodex.fews.castor.archive.ExternalCFCompliantNetCDFStorageComplexTypeChoice unmarshalExternalCFCompliantNetCDFStorageComplexTypeChoice(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.archive.ExternalCFCompliantNetCDFStorageComplexTypeChoice) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.archive.ExternalCFCompliantNetCDFStorageComplexTypeChoice.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // Validation runs against the descriptor, which supplies the choice grouping and the
        // dataFolder length and pattern rules.
        validator.validate(this);
    }

}
