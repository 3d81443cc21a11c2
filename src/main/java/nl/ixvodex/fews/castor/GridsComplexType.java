package nl.ixvodex.fews.castor;

/**
 * Class GridsComplexType.
 */
public class GridsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _gridsComplexTypeItemList;


      //----------------/
     //- Constructors -/
    //----------------/

    public GridsComplexType() {
        super();
        this._gridsComplexTypeItemList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.GridsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addGridsComplexTypeItem.
     * 
     * @param vGridsComplexTypeItem
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addGridsComplexTypeItem(
            final nl.ixvodex.fews.castor.GridsComplexTypeItem vGridsComplexTypeItem)
    throws java.lang.IndexOutOfBoundsException {
        this._gridsComplexTypeItemList.add(vGridsComplexTypeItem);
    }

    /**
     * Method getGridsComplexTypeItem.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.GridsComplexTypeItem at the given index
     */
    public nl.ixvodex.fews.castor.GridsComplexTypeItem getGridsComplexTypeItem(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._gridsComplexTypeItemList.size()) {
            throw new IndexOutOfBoundsException("getGridsComplexTypeItem: Index value '" + index + "' not in range [0.." + (this._gridsComplexTypeItemList.size() - 1) + "]");
        }

        return (nl.ixvodex.fews.castor.GridsComplexTypeItem) _gridsComplexTypeItemList.get(index);
    }

    /**
     * Method getGridsComplexTypeItem.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.GridsComplexTypeItem[] getGridsComplexTypeItem(
    ) {
        nl.ixvodex.fews.castor.GridsComplexTypeItem[] array = new nl.ixvodex.fews.castor.GridsComplexTypeItem[0];
        return (nl.ixvodex.fews.castor.GridsComplexTypeItem[]) this._gridsComplexTypeItemList.toArray(array);
    }

    /**
     * Method getGridsComplexTypeItemCount.
     * 
     * @return the size of this collection
     */
    public int getGridsComplexTypeItemCount(
    ) {
        return this._gridsComplexTypeItemList.size();
    }

}
