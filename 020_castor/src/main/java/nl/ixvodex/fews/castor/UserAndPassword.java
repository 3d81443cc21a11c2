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
