package nl.ixvodex.fews.castor;

/**
 * Class EditablePropertiesGroup.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class EditablePropertiesGroup implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _editablePropertyList.
     */
    private java.util.ArrayList _editablePropertyList;

    /**
     * Field _properties.
     */
    private nl.ixvodex.fews.castor.WorkflowPropertiesComplexType _properties;


      //----------------/
     //- Constructors -/
    //----------------/

    public EditablePropertiesGroup() {
        super();
        this._editablePropertyList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addEditableProperty(final String vEditableProperty) throws java.lang.IndexOutOfBoundsException {
        this._editablePropertyList.add(vEditableProperty);
    }

    public String[] getEditableProperty() {
        String[] array = new String[0];
        return (String[]) this._editablePropertyList.toArray(array);
    }

    public nl.ixvodex.fews.castor.WorkflowPropertiesComplexType getProperties() {
        return this._properties;
    }

    public void setProperties(final nl.ixvodex.fews.castor.WorkflowPropertiesComplexType properties) {
        this._properties = properties;
    }

}
