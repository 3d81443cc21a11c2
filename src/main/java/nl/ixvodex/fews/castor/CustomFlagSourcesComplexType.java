package nl.ixvodex.fews.castor;

/**
 * Class CustomFlagSourcesComplexType.
 */
public class CustomFlagSourcesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _customFlagSourcesComplexTypeItemList;


      //----------------/
     //- Constructors -/
    //----------------/

    public CustomFlagSourcesComplexType() {
        super();
        this._customFlagSourcesComplexTypeItemList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.CustomFlagSourcesComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addCustomFlagSourcesComplexTypeItem.
     * 
     * @param vCustomFlagSourcesComplexTypeItem
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addCustomFlagSourcesComplexTypeItem(
            final nl.ixvodex.fews.castor.CustomFlagSourcesComplexTypeItem vCustomFlagSourcesComplexTypeItem)
    throws java.lang.IndexOutOfBoundsException {
        this._customFlagSourcesComplexTypeItemList.add(vCustomFlagSourcesComplexTypeItem);
    }

    /**
     * Method getCustomFlagSourcesComplexTypeItem.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.CustomFlagSourcesComplexTypeItem at the given index
     */
    public nl.ixvodex.fews.castor.CustomFlagSourcesComplexTypeItem getCustomFlagSourcesComplexTypeItem(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._customFlagSourcesComplexTypeItemList.size()) {
            throw new IndexOutOfBoundsException("getCustomFlagSourcesComplexTypeItem: Index value '" + index + "' not in range [0.." + (this._customFlagSourcesComplexTypeItemList.size() - 1) + "]");
        }

        return (nl.ixvodex.fews.castor.CustomFlagSourcesComplexTypeItem) _customFlagSourcesComplexTypeItemList.get(index);
    }

    /**
     * Method getCustomFlagSourcesComplexTypeItem.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.CustomFlagSourcesComplexTypeItem[] getCustomFlagSourcesComplexTypeItem(
    ) {
        nl.ixvodex.fews.castor.CustomFlagSourcesComplexTypeItem[] array = new nl.ixvodex.fews.castor.CustomFlagSourcesComplexTypeItem[0];
        return (nl.ixvodex.fews.castor.CustomFlagSourcesComplexTypeItem[]) this._customFlagSourcesComplexTypeItemList.toArray(array);
    }

    /**
     * Method getCustomFlagSourcesComplexTypeItemCount.
     * 
     * @return the size of this collection
     */
    public int getCustomFlagSourcesComplexTypeItemCount(
    ) {
        return this._customFlagSourcesComplexTypeItemList.size();
    }

}
