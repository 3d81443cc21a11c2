package nl.ixvodex.fews.castor;

/**
 * Class DocumentViewerComplexType.
 */
public class DocumentViewerComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _hostCredentialsList;

    private nl.ixvodex.fews.castor.ProxySettingsComplexType _proxySettings;


      //----------------/
     //- Constructors -/
    //----------------/

    public DocumentViewerComplexType() {
        super();
        this._hostCredentialsList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.DocumentViewerComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addHostCredentials.
     * 
     * @param vHostCredentials
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addHostCredentials(
            final nl.ixvodex.fews.castor.HostCredentials vHostCredentials)
    throws java.lang.IndexOutOfBoundsException {
        this._hostCredentialsList.add(vHostCredentials);
    }

    /**
     * Method getHostCredentials.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.HostCredentials[] getHostCredentials(
    ) {
        nl.ixvodex.fews.castor.HostCredentials[] array = new nl.ixvodex.fews.castor.HostCredentials[0];
        return (nl.ixvodex.fews.castor.HostCredentials[]) this._hostCredentialsList.toArray(array);
    }

    /**
     * Method getHostCredentialsCount.
     * 
     * @return the size of this collection
     */
    public int getHostCredentialsCount(
    ) {
        return this._hostCredentialsList.size();
    }

    /**
     * Returns the value of field 'proxySettings'.
     * 
     * @return the value of field 'ProxySettings'.
     */
    public nl.ixvodex.fews.castor.ProxySettingsComplexType getProxySettings(
    ) {
        return this._proxySettings;
    }

    /**
     * Sets the value of field 'proxySettings'.
     * 
     * @param proxySettings the value of field 'proxySettings'.
     */
    public void setProxySettings(
            final nl.ixvodex.fews.castor.ProxySettingsComplexType proxySettings) {
        this._proxySettings = proxySettings;
    }

}
