/*
 * Holds an ordered, growable list of CommonAdapterMappingComplexType entries. It offers only an
 * adder and an array getter.
 */
package nl.ixvodex.fews.castor;

/**
 * Class CommonAdapterTimeSeriesActivityComplexType.
 */
public class CommonAdapterTimeSeriesActivityComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _mappingList;


      //----------------/
     //- Constructors -/
    //----------------/

    public CommonAdapterTimeSeriesActivityComplexType() {
        super();
        // The list is created up front, so addMapping and getMapping work on a new object without
        // a null check.
        this._mappingList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.CommonAdapterTimeSeriesActivityComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vMapping
     */
    public void addMapping(
            final nl.ixvodex.fews.castor.CommonAdapterMappingComplexType vMapping) {
        // Appends at the end; duplicates and null are kept as given, and the order of calls is the
        // order of the list.
        this._mappingList.add(vMapping);
    }

    /**
     * Method getMapping.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.CommonAdapterMappingComplexType[] getMapping(
    ) {
        // The zero-length array only fixes the element type; toArray allocates a new array of the
        // list's size, so an empty list yields an empty array.
        nl.ixvodex.fews.castor.CommonAdapterMappingComplexType[] array = new nl.ixvodex.fews.castor.CommonAdapterMappingComplexType[0];
        // The cast is needed because the list is a raw ArrayList. The returned array is separate
        // from the list, so changing it does not change the stored mappings.
        return (nl.ixvodex.fews.castor.CommonAdapterMappingComplexType[]) this._mappingList.toArray(array);
    }

}
