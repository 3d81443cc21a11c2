package nl.ixvodex.fews.castor;

/**
 * Class DashboardComplexType.
 */
public class DashboardComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _permission;

    private java.lang.String _name;


      //----------------/
     //- Constructors -/
    //----------------/

    public DashboardComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.DashboardComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName(
    ) {
        return this._name;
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
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(
            final java.lang.String name) {
        this._name = name;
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
