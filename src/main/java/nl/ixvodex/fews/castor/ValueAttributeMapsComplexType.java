/*
 * Top-level holder of a version string and an ordered list of ValueAttributeMapComplexType
 * entries. It uses the same pattern as the single-map class: the constructor creates the list,
 * addValueAttributeMap appends to it, and maps are read as a new array, by zero-based position
 * with a range check, or as a count.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ValueAttributeMapsComplexType.
 * 
 * Bound through ValueAttributeMapsComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class ValueAttributeMapsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _version.
     */
    private java.lang.String _version;

    /**
     * Field _valueAttributeMapList.
     */
    private java.util.ArrayList _valueAttributeMapList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ValueAttributeMapsComplexType() {
        super();
        this._valueAttributeMapList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addValueAttributeMap(final ValueAttributeMapComplexType vValueAttributeMap) throws java.lang.IndexOutOfBoundsException {
        // Duplicates and null are accepted and kept in insertion order.
        this._valueAttributeMapList.add(vValueAttributeMap);
    }

    public ValueAttributeMapComplexType[] getValueAttributeMap() {
        ValueAttributeMapComplexType[] array = new ValueAttributeMapComplexType[0];
        // Every call copies the list into a new array. To walk the maps by index without repeated
        // copying, pair getValueAttributeMap(int) with getValueAttributeMapCount.
        return (ValueAttributeMapComplexType[]) this._valueAttributeMapList.toArray(array);
    }

    public ValueAttributeMapComplexType getValueAttributeMap(final int index) throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._valueAttributeMapList.size()) {
            // With three maps, index 3 fails with the range [0..2]. A negative index fails the
            // same way before the list is read.
            throw new IndexOutOfBoundsException("getValueAttributeMap: Index value '" + index + "' not in range [0.." + (this._valueAttributeMapList.size() - 1) + "]");
        }
        return (ValueAttributeMapComplexType) _valueAttributeMapList.get(index);
    }

    public int getValueAttributeMapCount() {
        return this._valueAttributeMapList.size();
    }

    public java.lang.String getVersion() {
        return this._version;
    }

    public void setVersion(final java.lang.String version) {
        // The version is stored as given and is not compared with anything here.
        this._version = version;
    }

}
