package nl.ixvodex.fews.castor;

/**
 * Class ProxyAutoConfigChoice.
 */
public class ProxyAutoConfigChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _proxyAutoConfigScriptContent;

    private java.lang.String _proxyAutoConfigScriptUrl;


      //----------------/
     //- Constructors -/
    //----------------/

    public ProxyAutoConfigChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.ProxyAutoConfigChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'proxyAutoConfigScriptContent'.
     * 
     * @return the value of field 'ProxyAutoConfigScriptContent'.
     */
    public java.lang.String getProxyAutoConfigScriptContent(
    ) {
        return this._proxyAutoConfigScriptContent;
    }

    /**
     * Returns the value of field 'proxyAutoConfigScriptUrl'.
     * 
     * @return the value of field 'ProxyAutoConfigScriptUrl'.
     */
    public java.lang.String getProxyAutoConfigScriptUrl(
    ) {
        return this._proxyAutoConfigScriptUrl;
    }

    /**
     * Sets the value of field 'proxyAutoConfigScriptContent'.
     * 
     * @param proxyAutoConfigScriptContent the value of field 'proxyAutoConfigScriptContent'.
     */
    public void setProxyAutoConfigScriptContent(
            final java.lang.String proxyAutoConfigScriptContent) {
        this._proxyAutoConfigScriptContent = proxyAutoConfigScriptContent;
    }

    /**
     * Sets the value of field 'proxyAutoConfigScriptUrl'.
     * 
     * @param proxyAutoConfigScriptUrl the value of field 'proxyAutoConfigScriptUrl'.
     */
    public void setProxyAutoConfigScriptUrl(
            final java.lang.String proxyAutoConfigScriptUrl) {
        this._proxyAutoConfigScriptUrl = proxyAutoConfigScriptUrl;
    }

}
