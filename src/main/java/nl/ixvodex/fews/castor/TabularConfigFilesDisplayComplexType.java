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
     * Sets the value of field 'editPermission'.
     * 
     * @param editPermission the value of field 'editPermission'.
     */
    public void setEditPermission(
            final java.lang.String editPermission) {
        this._editPermission = editPermission;
    }

}
