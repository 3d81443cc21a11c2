package nl.ixvodex.fews.castor;

/**
 * Class SamplePropertyDefsComplexType.
 */
public class SamplePropertyDefsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.SamplePropertyDefsComplexTypeItem> _samplePropertyDefsComplexTypeItemList;


      //----------------/
     //- Constructors -/
    //----------------/

    public SamplePropertyDefsComplexType() {
        super();
        this._samplePropertyDefsComplexTypeItemList = new java.util.ArrayList<nl.ixvodex.fews.castor.SamplePropertyDefsComplexTypeItem>();
    } //-- nl.ixvodex.fews.castor.SamplePropertyDefsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addSamplePropertyDefsComplexTypeItem.
     * 
     * @param vSamplePropertyDefsComplexTypeItem
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addSamplePropertyDefsComplexTypeItem(
            final nl.ixvodex.fews.castor.SamplePropertyDefsComplexTypeItem vSamplePropertyDefsComplexTypeItem)
    throws java.lang.IndexOutOfBoundsException {
        this._samplePropertyDefsComplexTypeItemList.add(vSamplePropertyDefsComplexTypeItem);
    }

    /**
     * Method getSamplePropertyDefsComplexTypeItem.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.SamplePropertyDefsComplexTypeItem at the given index
     */
    public nl.ixvodex.fews.castor.SamplePropertyDefsComplexTypeItem getSamplePropertyDefsComplexTypeItem(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._samplePropertyDefsComplexTypeItemList.size()) {
            throw new IndexOutOfBoundsException("getSamplePropertyDefsComplexTypeItem: Index value '" + index + "' not in range [0.." + (this._samplePropertyDefsComplexTypeItemList.size() - 1) + "]");
        }

        return this._samplePropertyDefsComplexTypeItemList.get(index);
    }

    /**
     * Method getSamplePropertyDefsComplexTypeItem.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.SamplePropertyDefsComplexTypeItem[] getSamplePropertyDefsComplexTypeItem(
    ) {
        nl.ixvodex.fews.castor.SamplePropertyDefsComplexTypeItem[] array = new nl.ixvodex.fews.castor.SamplePropertyDefsComplexTypeItem[0];
        return this._samplePropertyDefsComplexTypeItemList.toArray(array);
    }

    /**
     * Method getSamplePropertyDefsComplexTypeItemCount.
     * 
     * @return the size of this collection
     */
    public int getSamplePropertyDefsComplexTypeItemCount(
    ) {
        return this._samplePropertyDefsComplexTypeItemList.size();
    }

}
