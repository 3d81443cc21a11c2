package nl.ixvodex.fews.castor;

/**
 * Class ProxySettingsComplexType.
 */
public class ProxySettingsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _hostName;

    private java.lang.String _port;


      //----------------/
     //- Constructors -/
    //----------------/

    public ProxySettingsComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ProxySettingsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'hostName'.
     * 
     * @return the value of field 'HostName'.
     */
    public java.lang.String getHostName(
    ) {
        return this._hostName;
    }

    /**
     * Returns the value of field 'port'.
     * 
     * @return the value of field 'Port'.
     */
    public java.lang.String getPort(
    ) {
        return this._port;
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
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Sets the value of field 'hostName'.
     * 
     * @param hostName the value of field 'hostName'.
     */
    public void setHostName(
            final java.lang.String hostName) {
        this._hostName = hostName;
    }

    /**
     * Sets the value of field 'port'.
     * 
     * @param port the value of field 'port'.
     */
    public void setPort(
            final java.lang.String port) {
        this._port = port;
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
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
