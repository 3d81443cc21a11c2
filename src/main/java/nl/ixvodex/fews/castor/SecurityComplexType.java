package nl.ixvodex.fews.castor;

/**
 * Class SecurityComplexType.
 */
public class SecurityComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ActionsComplexType _actions;

    private nl.ixvodex.fews.castor.RolesComplexType _roles;


      //----------------/
     //- Constructors -/
    //----------------/

    public SecurityComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.SecurityComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'actions'.
     * 
     * @return the value of field 'Actions'.
     */
    public nl.ixvodex.fews.castor.ActionsComplexType getActions(
    ) {
        return this._actions;
    }

    /**
     * Returns the value of field 'roles'.
     * 
     * @return the value of field 'Roles'.
     */
    public nl.ixvodex.fews.castor.RolesComplexType getRoles(
    ) {
        return this._roles;
    }

    /**
     * Sets the value of field 'actions'.
     * 
     * @param actions the value of field 'actions'.
     */
    public void setActions(
            final nl.ixvodex.fews.castor.ActionsComplexType actions) {
        this._actions = actions;
    }

    /**
     * Sets the value of field 'roles'.
     * 
     * @param roles the value of field 'roles'.
     */
    public void setRoles(
            final nl.ixvodex.fews.castor.RolesComplexType roles) {
        this._roles = roles;
    }

}
