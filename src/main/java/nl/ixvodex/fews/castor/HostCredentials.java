package nl.ixvodex.fews.castor;

/**
 * Class HostCredentials.
 */
public class HostCredentials implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _hostName;

    private nl.ixvodex.fews.castor.UserAndPassword _userAndPassword;


      //----------------/
     //- Constructors -/
    //----------------/

    public HostCredentials() {
        super();
    } //-- nl.ixvodex.fews.castor.HostCredentials()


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
     * Returns the value of field 'userAndPassword'.
     * 
     * @return the value of field 'UserAndPassword'.
     */
    public nl.ixvodex.fews.castor.UserAndPassword getUserAndPassword(
    ) {
        return this._userAndPassword;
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
     * Sets the value of field 'userAndPassword'.
     * 
     * @param userAndPassword the value of field 'userAndPassword'.
     */
    public void setUserAndPassword(
            final nl.ixvodex.fews.castor.UserAndPassword userAndPassword) {
        this._userAndPassword = userAndPassword;
    }

}
