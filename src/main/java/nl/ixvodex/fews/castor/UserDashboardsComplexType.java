package nl.ixvodex.fews.castor;

/**
 * Class UserDashboardsComplexType.
 */
public class UserDashboardsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _enabled;

    private java.lang.String _permission;


      //----------------/
     //- Constructors -/
    //----------------/

    public UserDashboardsComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.UserDashboardsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'enabled'.
     * 
     * @return the value of field 'Enabled'.
     */
    public boolean getEnabled(
    ) {
        return this._enabled;
    }

    /**
     * Returns the value of field 'permission'.
     * 
     * @return the value of field 'Permission'.
     */
    public java.lang.String getPermission(
    ) {
        return this._permission;
    }

    /**
     * Sets the value of field 'enabled'.
     * 
     * @param enabled the value of field 'enabled'.
     */
    public void setEnabled(
            final boolean enabled) {
        this._enabled = enabled;
    }

    /**
     * Sets the value of field 'permission'.
     * 
     * @param permission the value of field 'permission'.
     */
    public void setPermission(
            final java.lang.String permission) {
        this._permission = permission;
    }

}
