package nl.ixvodex.fews.castor;

/**
 * Class ClientInstallComplexType.
 */
@SuppressWarnings("serial")
public class ClientInstallComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _ocDir = "d:/fews/";

    /**
     * Field _clientMode
     */
    private nl.ixvodex.fews.castor.types.ClientModeEnumStringType _clientMode;


      //----------------/
     //- Constructors -/
    //----------------/

    public ClientInstallComplexType() {
        super();
        // Repeats the field initializer's default so both places agree; change them together.
        setOcDir("d:/fews/");
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getClientMode.
     * 
     * @return the value of field 'ClientMode'.
     */
    public nl.ixvodex.fews.castor.types.ClientModeEnumStringType getClientMode(
    ) {
        // Null until it is set or unmarshalled. The descriptor marks clientMode as required, so
        // validate() fails while it is null.
        return this._clientMode;
    }

    /**
     * Get the 'ocDir' with default-value supplied by DTD whenever
     * appropriate. <br>Whitespace will be preserved.
     *  
     * @return the value of field 'OcDir'.
     */
    public java.lang.String getOcDir(
    ) {
        // Defaults to "d:/fews/". To pass validate() it must be non-blank, have no surrounding
        // whitespace and be at most 255 characters long.
        return this._ocDir;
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
            // Any schema violation becomes false and the exception detail is lost.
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
     * Method setClientMode.
     * 
     * @param clientMode the value of field 'ClientMode'.
     */
    public void setClientMode(
            final nl.ixvodex.fews.castor.types.ClientModeEnumStringType clientMode) {
        this._clientMode = clientMode;
    }

    /**
     * Set the value of field 'ocDir'.
     * 
     * @param ocDir the value of field 'ocDir'.
     */
    public void setOcDir(
            final java.lang.String ocDir) {
        // Stored as given. Pattern and length are checked only by validate() or marshal, not here.
        this._ocDir = ocDir;
    }

    /**
     * Method unmarshalClientInstallComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ClientInstallComplexType
     */
    public static nl.ixvodex.fews.castor.ClientInstallComplexType unmarshalClientInstallComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor builds the result from the class passed in, so the cast matches that target.
        return (nl.ixvodex.fews.castor.ClientInstallComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ClientInstallComplexType.class, reader);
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
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // Checks this object against the rules in ClientInstallComplexTypeDescriptor.
        validator.validate(this);
    }

}
