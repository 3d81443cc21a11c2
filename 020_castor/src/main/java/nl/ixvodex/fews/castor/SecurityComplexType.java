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
