/*
 * Holds one attribute map: an id string plus an ordered list of AttributesComplexType entries. The
 * constructor creates the list, so the count starts at zero and reads never meet a null list.
 * Entries are appended with addAttributes and read either all at once as a new array or one at a
 * time by zero-based position.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ValueAttributeMapComplexType.
 * 
 * Bound through ValueAttributeMapComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class ValueAttributeMapComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _id.
     */
    private java.lang.String _id;

    /**
     * Field _attributesList.
     */
    private java.util.ArrayList _attributesList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ValueAttributeMapComplexType() {
        super();
        this._attributesList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addAttributes(final AttributesComplexType vAttributes) throws java.lang.IndexOutOfBoundsException {
        this._attributesList.add(vAttributes);
    }

    public AttributesComplexType[] getAttributes() {
        AttributesComplexType[] array = new AttributesComplexType[0];
        // Each call builds a fresh array sized to the list, so an empty map gives a zero-length
        // array rather than null.
        return (AttributesComplexType[]) this._attributesList.toArray(array);
    }

    public AttributesComplexType getAttributes(final int index) throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._attributesList.size()) {
            // For an empty list the message shows the range [0..-1], because the upper bound is
            // printed as size minus one.
            throw new IndexOutOfBoundsException("getAttributes: Index value '" + index + "' not in range [0.." + (this._attributesList.size() - 1) + "]");
        }
        // The cast is needed because the list is raw, and only addAttributes puts entries into it.
        return (AttributesComplexType) _attributesList.get(index);
    }

    public int getAttributesCount() {
        // This count bounds the valid indexes: with a count of 2, the valid indexes are 0 and 1.
        return this._attributesList.size();
    }

    public java.lang.String getId() {
        return this._id;
    }

    public void setId(final java.lang.String id) {
        this._id = id;
    }

}
