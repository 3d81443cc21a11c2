package nl.ixvodex.fews.castor;

/**
 * Class OAuth2ConfigComplexType.
 */
public class OAuth2ConfigComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<java.lang.String> _audienceList;

    private java.lang.String _authUrl;

    private java.lang.String _clientId;

    private java.lang.String _clientSecret;

    private java.lang.String _issuer;

    private java.lang.String _refreshToken;

    private java.util.List<java.lang.String> _scopeList;


      //----------------/
     //- Constructors -/
    //----------------/

    public OAuth2ConfigComplexType() {
        super();
        this._audienceList = new java.util.ArrayList<java.lang.String>();
        this._scopeList = new java.util.ArrayList<java.lang.String>();
    } //-- nl.ixvodex.fews.castor.OAuth2ConfigComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addAudience.
     * 
     * @param vAudience
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addAudience(
            final java.lang.String vAudience)
    throws java.lang.IndexOutOfBoundsException {
        this._audienceList.add(vAudience);
    }

    /**
     * Method addScope.
     * 
     * @param vScope
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addScope(
            final java.lang.String vScope)
    throws java.lang.IndexOutOfBoundsException {
        this._scopeList.add(vScope);
    }

    /**
     * Method getAudience.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getAudience(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return this._audienceList.toArray(array);
    }

    /**
     * Returns the value of field 'authUrl'.
     * 
     * @return the value of field 'AuthUrl'.
     */
    public java.lang.String getAuthUrl(
    ) {
        return this._authUrl;
    }

    /**
     * Returns the value of field 'clientId'.
     * 
     * @return the value of field 'ClientId'.
     */
    public java.lang.String getClientId(
    ) {
        return this._clientId;
    }

    /**
     * Returns the value of field 'clientSecret'.
     * 
     * @return the value of field 'ClientSecret'.
     */
    public java.lang.String getClientSecret(
    ) {
        return this._clientSecret;
    }

    /**
     * Returns the value of field 'issuer'.
     * 
     * @return the value of field 'Issuer'.
     */
    public java.lang.String getIssuer(
    ) {
        return this._issuer;
    }

    /**
     * Returns the value of field 'refreshToken'.
     * 
     * @return the value of field 'RefreshToken'.
     */
    public java.lang.String getRefreshToken(
    ) {
        return this._refreshToken;
    }

    /**
     * Method getScope.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getScope(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return this._scopeList.toArray(array);
    }

    /**
     * Sets the value of field 'authUrl'.
     * 
     * @param authUrl the value of field 'authUrl'.
     */
    public void setAuthUrl(
            final java.lang.String authUrl) {
        this._authUrl = authUrl;
    }

    /**
     * Sets the value of field 'clientId'.
     * 
     * @param clientId the value of field 'clientId'.
     */
    public void setClientId(
            final java.lang.String clientId) {
        this._clientId = clientId;
    }

    /**
     * Sets the value of field 'clientSecret'.
     * 
     * @param clientSecret the value of field 'clientSecret'.
     */
    public void setClientSecret(
            final java.lang.String clientSecret) {
        this._clientSecret = clientSecret;
    }

    /**
     * Sets the value of field 'issuer'.
     * 
     * @param issuer the value of field 'issuer'.
     */
    public void setIssuer(
            final java.lang.String issuer) {
        this._issuer = issuer;
    }

    /**
     * Sets the value of field 'refreshToken'.
     * 
     * @param refreshToken the value of field 'refreshToken'.
     */
    public void setRefreshToken(
            final java.lang.String refreshToken) {
        this._refreshToken = refreshToken;
    }

}
