package nl.ixvodex.fews.castor;

/**
 * Class UserGroupComplexTypeChoice.
 */
public class UserGroupComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.UserGroupComplexTypeChoiceItem _userGroupComplexTypeChoiceItem;


      //----------------/
     //- Constructors -/
    //----------------/

    public UserGroupComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.UserGroupComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'userGroupComplexTypeChoiceItem'.
     * 
     * @return the value of field 'UserGroupComplexTypeChoiceItem'.
     */
    public nl.ixvodex.fews.castor.UserGroupComplexTypeChoiceItem getUserGroupComplexTypeChoiceItem(
    ) {
        return this._userGroupComplexTypeChoiceItem;
    }

    /**
     * Sets the value of field 'userGroupComplexTypeChoiceItem'.
     * 
     * @param userGroupComplexTypeChoiceItem the value of field 'userGroupComplexTypeChoiceItem'.
     */
    public void setUserGroupComplexTypeChoiceItem(
            final nl.ixvodex.fews.castor.UserGroupComplexTypeChoiceItem userGroupComplexTypeChoiceItem) {
        this._userGroupComplexTypeChoiceItem = userGroupComplexTypeChoiceItem;
    }

}
