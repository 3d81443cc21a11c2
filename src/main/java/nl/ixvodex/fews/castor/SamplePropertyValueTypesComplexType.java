package nl.ixvodex.fews.castor;

/**
 * Class SamplePropertyValueTypesComplexType.
 */
public class SamplePropertyValueTypesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.SamplePropertyValueTypesComplexTypeItem> _samplePropertyValueTypesComplexTypeItemList;


      //----------------/
     //- Constructors -/
    //----------------/

    public SamplePropertyValueTypesComplexType() {
        super();
        this._samplePropertyValueTypesComplexTypeItemList = new java.util.ArrayList<nl.ixvodex.fews.castor.SamplePropertyValueTypesComplexTypeItem>();
    } //-- nl.ixvodex.fews.castor.SamplePropertyValueTypesComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addSamplePropertyValueTypesComplexTypeItem.
     * 
     * @param vSamplePropertyValueTypesComplexTypeItem
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addSamplePropertyValueTypesComplexTypeItem(
            final nl.ixvodex.fews.castor.SamplePropertyValueTypesComplexTypeItem vSamplePropertyValueTypesComplexTypeItem)
    throws java.lang.IndexOutOfBoundsException {
        this._samplePropertyValueTypesComplexTypeItemList.add(vSamplePropertyValueTypesComplexTypeItem);
    }

    /**
     * Method getSamplePropertyValueTypesComplexTypeItem.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.SamplePropertyValueTypesComplexTypeItem at the given index
     */
    public nl.ixvodex.fews.castor.SamplePropertyValueTypesComplexTypeItem getSamplePropertyValueTypesComplexTypeItem(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._samplePropertyValueTypesComplexTypeItemList.size()) {
            throw new IndexOutOfBoundsException("getSamplePropertyValueTypesComplexTypeItem: Index value '" + index + "' not in range [0.." + (this._samplePropertyValueTypesComplexTypeItemList.size() - 1) + "]");
        }

        return this._samplePropertyValueTypesComplexTypeItemList.get(index);
    }

    /**
     * Method getSamplePropertyValueTypesComplexTypeItem.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.SamplePropertyValueTypesComplexTypeItem[] getSamplePropertyValueTypesComplexTypeItem(
    ) {
        nl.ixvodex.fews.castor.SamplePropertyValueTypesComplexTypeItem[] array = new nl.ixvodex.fews.castor.SamplePropertyValueTypesComplexTypeItem[0];
        return this._samplePropertyValueTypesComplexTypeItemList.toArray(array);
    }

    /**
     * Method getSamplePropertyValueTypesComplexTypeItemCount.
     * 
     * @return the size of this collection
     */
    public int getSamplePropertyValueTypesComplexTypeItemCount(
    ) {
        return this._samplePropertyValueTypesComplexTypeItemList.size();
    }

}
