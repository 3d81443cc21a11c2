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

}
