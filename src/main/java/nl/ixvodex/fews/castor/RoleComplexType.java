package nl.ixvodex.fews.castor;

/**
 * Class RoleComplexType.
 */
public class RoleComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _buttonText;

    private java.lang.String _description;

    private nl.ixvodex.fews.castor.GrantsComplexType _grants;

    private java.lang.String _id;

    private boolean _noPasswordRequired;

    /**
     * keeps track of state for field: _noPasswordRequired
     */
    private boolean _has_noPasswordRequired;

    private java.lang.String _password;

    private java.lang.String _userGroups;


      //----------------/
     //- Constructors -/
    //----------------/

    public RoleComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.RoleComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteNoPasswordRequired(
    ) {
        this._has_noPasswordRequired= false;
    }

    /**
     * Returns the value of field 'buttonText'.
     * 
     * @return the value of field 'ButtonText'.
     */
    public java.lang.String getButtonText(
    ) {
        return this._buttonText;
    }

    /**
     * Returns the value of field 'description'.
     * 
     * @return the value of field 'Description'.
     */
    public java.lang.String getDescription(
    ) {
        return this._description;
    }

    /**
     * Returns the value of field 'grants'.
     * 
     * @return the value of field 'Grants'.
     */
    public nl.ixvodex.fews.castor.GrantsComplexType getGrants(
    ) {
        return this._grants;
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
    }

    /**
     * Returns the value of field 'noPasswordRequired'.
     * 
     * @return the value of field 'NoPasswordRequired'.
     */
    public boolean getNoPasswordRequired(
    ) {
        return this._noPasswordRequired;
    }

    /**
     * Returns the value of field 'password'.
     * 
     * @return the value of field 'Password'.
     */
    public java.lang.String getPassword(
    ) {
        return this._password;
    }

    /**
     * Returns the value of field 'userGroups'.
     * 
     * @return the value of field 'UserGroups'.
     */
    public java.lang.String getUserGroups(
    ) {
        return this._userGroups;
    }

    /**
     * Method hasNoPasswordRequired.
     * 
     * @return true if at least one NoPasswordRequired has been added
     */
    public boolean hasNoPasswordRequired(
    ) {
        return this._has_noPasswordRequired;
    }

    /**
     * Sets the value of field 'buttonText'.
     * 
     * @param buttonText the value of field 'buttonText'.
     */
    public void setButtonText(
            final java.lang.String buttonText) {
        this._buttonText = buttonText;
    }

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(
            final java.lang.String description) {
        this._description = description;
    }

    /**
     * Sets the value of field 'grants'.
     * 
     * @param grants the value of field 'grants'.
     */
    public void setGrants(
            final nl.ixvodex.fews.castor.GrantsComplexType grants) {
        this._grants = grants;
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final java.lang.String id) {
        this._id = id;
    }

    /**
     * Sets the value of field 'noPasswordRequired'.
     * 
     * @param noPasswordRequired the value of field 'noPasswordRequired'.
     */
    public void setNoPasswordRequired(
            final boolean noPasswordRequired) {
        this._noPasswordRequired = noPasswordRequired;
        this._has_noPasswordRequired = true;
    }

    /**
     * Sets the value of field 'password'.
     * 
     * @param password the value of field 'password'.
     */
    public void setPassword(
            final java.lang.String password) {
        this._password = password;
    }

    /**
     * Sets the value of field 'userGroups'.
     * 
     * @param userGroups the value of field 'userGroups'.
     */
    public void setUserGroups(
            final java.lang.String userGroups) {
        this._userGroups = userGroups;
    }

}
