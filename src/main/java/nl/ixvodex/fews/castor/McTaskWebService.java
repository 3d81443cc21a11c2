package nl.ixvodex.fews.castor;

/**
 * Class McTaskWebService.
 */
public class McTaskWebService implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _hostname;

    private int _port;

    /**
     * keeps track of state for field: _port
     */
    private boolean _has_port;


      //----------------/
     //- Constructors -/
    //----------------/

    public McTaskWebService() {
        super();
    } //-- nl.ixvodex.fews.castor.McTaskWebService()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deletePort(
    ) {
        this._has_port= false;
    }

    /**
     * Returns the value of field 'hostname'.
     * 
     * @return the value of field 'Hostname'.
     */
    public java.lang.String getHostname(
    ) {
        return this._hostname;
    }

    /**
     * Returns the value of field 'port'.
     * 
     * @return the value of field 'Port'.
     */
    public int getPort(
    ) {
        return this._port;
    }

    /**
     * Method hasPort.
     * 
     * @return true if at least one Port has been added
     */
    public boolean hasPort(
    ) {
        return this._has_port;
    }

    /**
     * Sets the value of field 'hostname'.
     * 
     * @param hostname the value of field 'hostname'.
     */
    public void setHostname(
            final java.lang.String hostname) {
        this._hostname = hostname;
    }

    /**
     * Sets the value of field 'port'.
     * 
     * @param port the value of field 'port'.
     */
    public void setPort(
            final int port) {
        this._port = port;
        this._has_port = true;
    }

}
