package nl.ixvodex.fews.castor;

/**
 * Class KiwisOAuth2ComplexType.
 */
public class KiwisOAuth2ComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _authorizationUrl;

    private java.lang.String _clientId;

    private java.lang.String _clientSecret;

    private nl.ixvodex.fews.castor.types.WiskiAuthenticationEnumStringType _authenticationType;

    private nl.ixvodex.fews.castor.UserAndPassword _userAndPassword;


      //----------------/
     //- Constructors -/
    //----------------/

    public KiwisOAuth2ComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.KiwisOAuth2ComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'authenticationType'.
     * 
     * @return the value of field 'AuthenticationType'.
     */
    public nl.ixvodex.fews.castor.types.WiskiAuthenticationEnumStringType getAuthenticationType(
    ) {
        return this._authenticationType;
    }

    /**
     * Returns the value of field 'authorizationUrl'.
     * 
     * @return the value of field 'AuthorizationUrl'.
     */
    public java.lang.String getAuthorizationUrl(
    ) {
        return this._authorizationUrl;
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
     * Returns the value of field 'userAndPassword'.
     * 
     * @return the value of field 'UserAndPassword'.
     */
    public nl.ixvodex.fews.castor.UserAndPassword getUserAndPassword(
    ) {
        return this._userAndPassword;
    }

    /**
     * Sets the value of field 'userAndPassword'.
     * 
     * @param userAndPassword the value of field 'userAndPassword'.
     */
    public void setUserAndPassword(
            final nl.ixvodex.fews.castor.UserAndPassword userAndPassword) {
        this._userAndPassword = userAndPassword;
    }

}
