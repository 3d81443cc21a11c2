package nl.ixvodex.fews.castor;

/**
 * Class EditablePropertiesGroup.
 */
public class EditablePropertiesGroup implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _editablePropertyList;

    private nl.ixvodex.fews.castor.PropertiesChoice _properties;


      //----------------/
     //- Constructors -/
    //----------------/

    public EditablePropertiesGroup() {
        super();
        this._editablePropertyList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.EditablePropertiesGroup()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addEditableProperty.
     * 
     * @param vEditableProperty
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addEditableProperty(
            final java.lang.String vEditableProperty)
    throws java.lang.IndexOutOfBoundsException {
        this._editablePropertyList.add(vEditableProperty);
    }

    /**
     * Method getEditableProperty.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getEditableProperty(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return (java.lang.String[]) this._editablePropertyList.toArray(array);
    }

    /**
     * Returns the value of field 'properties'.
     * 
     * @return the value of field 'Properties'.
     */
    public nl.ixvodex.fews.castor.PropertiesChoice getProperties(
    ) {
        return this._properties;
    }

    /**
     * Sets the value of field 'properties'.
     * 
     * @param properties the value of field 'properties'.
     */
    public void setProperties(
            final nl.ixvodex.fews.castor.PropertiesChoice properties) {
        this._properties = properties;
    }

}
