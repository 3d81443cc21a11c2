/*
 * Holds a description, a text value to compare against and a growing list of attribute IDs.
 * Callers append IDs one at a time and read them back together as an array.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SelectByMapItemAttributeEqualsComplexType.
 * 
 * Bound through SelectByMapItemAttributeEqualsComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class SelectByMapItemAttributeEqualsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _description.
     */
    private java.lang.String _description;

    /**
     * Field _attributeIdList.
     */
    private java.util.ArrayList _attributeIdList;

    /**
     * Field _textEquals.
     */
    private java.lang.String _textEquals;


      //----------------/
     //- Constructors -/
    //----------------/

    public SelectByMapItemAttributeEqualsComplexType() {
        super();
        // Created up front, so addAttributeId never meets a null list and getAttributeId returns
        // an empty array when nothing was added.
        this._attributeIdList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addAttributeId(final java.lang.String vAttributeId) throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Duplicates and nulls are kept, and no method removes entries.
        this._attributeIdList.add(vAttributeId);
    }

    public java.lang.String[] getAttributeId() {
        // Given a zero-length array, toArray returns a new String[] of exactly the list size.
        // After two adds it has length 2, and changing it leaves the list untouched.
        java.lang.String[] array = new java.lang.String[0];
        return (java.lang.String[]) this._attributeIdList.toArray(array);
    }

    public java.lang.String getDescription() {
        return this._description;
    }

    public java.lang.String getTextEquals() {
        return this._textEquals;
    }

    public void setDescription(final java.lang.String description) {
        this._description = description;
    }

    public void setTextEquals(final java.lang.String textEquals) {
        this._textEquals = textEquals;
    }

}
