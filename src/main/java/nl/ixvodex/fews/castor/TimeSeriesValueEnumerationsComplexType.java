package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesValueEnumerationsComplexType.
 */
public class TimeSeriesValueEnumerationsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.TimeSeriesValueEnumerationsComplexTypeItem> _timeSeriesValueEnumerationsComplexTypeItemList;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesValueEnumerationsComplexType() {
        super();
        this._timeSeriesValueEnumerationsComplexTypeItemList = new java.util.ArrayList<nl.ixvodex.fews.castor.TimeSeriesValueEnumerationsComplexTypeItem>();
    } //-- nl.ixvodex.fews.castor.TimeSeriesValueEnumerationsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addTimeSeriesValueEnumerationsComplexTypeItem.
     * 
     * @param vTimeSeriesValueEnumerationsComplexTypeItem
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTimeSeriesValueEnumerationsComplexTypeItem(
            final nl.ixvodex.fews.castor.TimeSeriesValueEnumerationsComplexTypeItem vTimeSeriesValueEnumerationsComplexTypeItem)
    throws java.lang.IndexOutOfBoundsException {
        this._timeSeriesValueEnumerationsComplexTypeItemList.add(vTimeSeriesValueEnumerationsComplexTypeItem);
    }

    /**
     * Method getTimeSeriesValueEnumerationsComplexTypeItem.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.TimeSeriesValueEnumerationsComplexTypeItem at the given index
     */
    public nl.ixvodex.fews.castor.TimeSeriesValueEnumerationsComplexTypeItem getTimeSeriesValueEnumerationsComplexTypeItem(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._timeSeriesValueEnumerationsComplexTypeItemList.size()) {
            throw new IndexOutOfBoundsException("getTimeSeriesValueEnumerationsComplexTypeItem: Index value '" + index + "' not in range [0.." + (this._timeSeriesValueEnumerationsComplexTypeItemList.size() - 1) + "]");
        }

        return this._timeSeriesValueEnumerationsComplexTypeItemList.get(index);
    }

    /**
     * Method getTimeSeriesValueEnumerationsComplexTypeItem.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.TimeSeriesValueEnumerationsComplexTypeItem[] getTimeSeriesValueEnumerationsComplexTypeItem(
    ) {
        nl.ixvodex.fews.castor.TimeSeriesValueEnumerationsComplexTypeItem[] array = new nl.ixvodex.fews.castor.TimeSeriesValueEnumerationsComplexTypeItem[0];
        return this._timeSeriesValueEnumerationsComplexTypeItemList.toArray(array);
    }

}
