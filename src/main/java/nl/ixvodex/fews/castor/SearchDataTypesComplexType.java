package nl.ixvodex.fews.castor;

/**
 * Class SearchDataTypesComplexType.
 */
public class SearchDataTypesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.types.SearchDataTypeSimpleType> _typeList;


      //----------------/
     //- Constructors -/
    //----------------/

    public SearchDataTypesComplexType() {
        super();
        this._typeList = new java.util.ArrayList<nl.ixvodex.fews.castor.types.SearchDataTypeSimpleType>();
    } //-- nl.ixvodex.fews.castor.SearchDataTypesComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addType.
     * 
     * @param vType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addType(
            final nl.ixvodex.fews.castor.types.SearchDataTypeSimpleType vType)
    throws java.lang.IndexOutOfBoundsException {
        this._typeList.add(vType);
    }

    /**
     * Method getType.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.types.SearchDataTypeSimpleType[] getType(
    ) {
        nl.ixvodex.fews.castor.types.SearchDataTypeSimpleType[] array = new nl.ixvodex.fews.castor.types.SearchDataTypeSimpleType[0];
        return this._typeList.toArray(array);
    }

}
