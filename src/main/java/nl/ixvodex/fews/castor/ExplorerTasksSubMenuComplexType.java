package nl.ixvodex.fews.castor;

/**
 * Class ExplorerTasksSubMenuComplexType.
 */
public class ExplorerTasksSubMenuComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _name;

    private java.util.ArrayList _explorerTasksSubMenuComplexTypeItemList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExplorerTasksSubMenuComplexType() {
        super();
        this._explorerTasksSubMenuComplexTypeItemList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.ExplorerTasksSubMenuComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getExplorerTasksSubMenuComplexTypeItem.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.ExplorerTasksSubMenuComplexTypeItem at the given index
     */
    public nl.ixvodex.fews.castor.ExplorerTasksSubMenuComplexTypeItem getExplorerTasksSubMenuComplexTypeItem(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._explorerTasksSubMenuComplexTypeItemList.size()) {
            throw new IndexOutOfBoundsException("getExplorerTasksSubMenuComplexTypeItem: Index value '" + index + "' not in range [0.." + (this._explorerTasksSubMenuComplexTypeItemList.size() - 1) + "]");
        }

        return (nl.ixvodex.fews.castor.ExplorerTasksSubMenuComplexTypeItem) _explorerTasksSubMenuComplexTypeItemList.get(index);
    }

    /**
     * Method getExplorerTasksSubMenuComplexTypeItemCount.
     * 
     * @return the size of this collection
     */
    public int getExplorerTasksSubMenuComplexTypeItemCount(
    ) {
        return this._explorerTasksSubMenuComplexTypeItemList.size();
    }

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName(
    ) {
        return this._name;
    }

}
