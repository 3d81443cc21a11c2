package nl.ixvodex.fews.castor;

/**
 * Class UserAndPassword.
 */
public class UserAndPassword implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _user;

    private nl.ixvodex.fews.castor.UserAndPasswordChoice _userAndPasswordChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public UserAndPassword() {
        super();
    } //-- nl.ixvodex.fews.castor.UserAndPassword()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'user'.
     * 
     * @return the value of field 'User'.
     */
    public java.lang.String getUser(
    ) {
        return this._user;
    }

    /**
     * Returns the value of field 'userAndPasswordChoice'.
     * 
     * @return the value of field 'UserAndPasswordChoice'.
     */
    public nl.ixvodex.fews.castor.UserAndPasswordChoice getUserAndPasswordChoice(
    ) {
        return this._userAndPasswordChoice;
    }

    /**
     * Sets the value of field 'user'.
     * 
     * @param user the value of field 'user'.
     */
    public void setUser(
            final java.lang.String user) {
        this._user = user;
    }

    /**
     * Sets the value of field 'userAndPasswordChoice'.
     * 
     * @param userAndPasswordChoice the value of field 'userAndPasswordChoice'.
     */
    public void setUserAndPasswordChoice(
            final nl.ixvodex.fews.castor.UserAndPasswordChoice userAndPasswordChoice) {
        this._userAndPasswordChoice = userAndPasswordChoice;
    }

}
