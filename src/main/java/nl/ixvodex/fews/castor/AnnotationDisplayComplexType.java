package nl.ixvodex.fews.castor;

/**
 * Class AnnotationDisplayComplexType.
 */
public class AnnotationDisplayComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _createPermission;

    private java.lang.String _deletePermission;

    private java.lang.String _editPermission;


      //----------------/
     //- Constructors -/
    //----------------/

    public AnnotationDisplayComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.AnnotationDisplayComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'createPermission'.
     * 
     * @return the value of field 'CreatePermission'.
     */
    public java.lang.String getCreatePermission(
    ) {
        return this._createPermission;
    }

    /**
     * Returns the value of field 'deletePermission'.
     * 
     * @return the value of field 'DeletePermission'.
     */
    public java.lang.String getDeletePermission(
    ) {
        return this._deletePermission;
    }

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
     * Sets the value of field 'createPermission'.
     * 
     * @param createPermission the value of field 'createPermission'.
     */
    public void setCreatePermission(
            final java.lang.String createPermission) {
        this._createPermission = createPermission;
    }

    /**
     * Sets the value of field 'deletePermission'.
     * 
     * @param deletePermission the value of field 'deletePermission'.
     */
    public void setDeletePermission(
            final java.lang.String deletePermission) {
        this._deletePermission = deletePermission;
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
