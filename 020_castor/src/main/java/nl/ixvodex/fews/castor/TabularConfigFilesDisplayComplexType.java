package nl.ixvodex.fews.castor;

/**
 * Class TabularConfigFilesDisplayComplexType.
 */
public class TabularConfigFilesDisplayComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _editPermission;


      //----------------/
     //- Constructors -/
    //----------------/

    public TabularConfigFilesDisplayComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.TabularConfigFilesDisplayComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'editPermission'.
     * 
     * @return the value of field 'EditPermission'.
     */
    public java.lang.String getEditPermission(
    ) {
        return this._editPermission;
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
     * Sets the value of field 'editPermission'.
     * 
     * @param editPermission the value of field 'editPermission'.
     */
    public void setEditPermission(
            final java.lang.String editPermission) {
        this._editPermission = editPermission;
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
