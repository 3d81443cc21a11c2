package nl.ixvodex.fews.castor;

/**
 * Class ThresholdPropertyComplexType.
 */
public class ThresholdPropertyComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _key;

    private java.util.List<nl.ixvodex.fews.castor.ThresholdPropertyValueMapComplexType> _mapList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ThresholdPropertyComplexType() {
        super();
        this._mapList = new java.util.ArrayList<nl.ixvodex.fews.castor.ThresholdPropertyValueMapComplexType>();
    } //-- nl.ixvodex.fews.castor.ThresholdPropertyComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addMap.
     * 
     * @param vMap
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addMap(
            final nl.ixvodex.fews.castor.ThresholdPropertyValueMapComplexType vMap)
    throws java.lang.IndexOutOfBoundsException {
        this._mapList.add(vMap);
    }

    /**
     * Returns the value of field 'key'.
     * 
     * @return the value of field 'Key'.
     */
    public java.lang.String getKey(
    ) {
        return this._key;
    }

    /**
     * Method getMap.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.ThresholdPropertyValueMapComplexType at the given index
     */
    public nl.ixvodex.fews.castor.ThresholdPropertyValueMapComplexType getMap(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._mapList.size()) {
            throw new IndexOutOfBoundsException("getMap: Index value '" + index + "' not in range [0.." + (this._mapList.size() - 1) + "]");
        }

        return this._mapList.get(index);
    }

    /**
     * Method getMap.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ThresholdPropertyValueMapComplexType[] getMap(
    ) {
        nl.ixvodex.fews.castor.ThresholdPropertyValueMapComplexType[] array = new nl.ixvodex.fews.castor.ThresholdPropertyValueMapComplexType[0];
        return this._mapList.toArray(array);
    }

    /**
     * Method getMapCount.
     * 
     * @return the size of this collection
     */
    public int getMapCount(
    ) {
        return this._mapList.size();
    }

    /**
     * Sets the value of field 'key'.
     * 
     * @param key the value of field 'key'.
     */
    public void setKey(
            final java.lang.String key) {
        this._key = key;
    }

}
