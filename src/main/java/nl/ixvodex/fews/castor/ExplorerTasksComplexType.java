package nl.ixvodex.fews.castor;

/**
 * Class ExplorerTasksComplexType.
 */
public class ExplorerTasksComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _explorerTasksComplexTypeItemList;

    private java.util.ArrayList _explorerTaskList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExplorerTasksComplexType() {
        super();
        this._explorerTasksComplexTypeItemList = new java.util.ArrayList();
        this._explorerTaskList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.ExplorerTasksComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addExplorerTask.
     * 
     * @param vExplorerTask
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addExplorerTask(
            final nl.ixvodex.fews.castor.ExplorerTaskComplexType vExplorerTask)
    throws java.lang.IndexOutOfBoundsException {
        this._explorerTaskList.add(vExplorerTask);
    }

    /**
     * Method addExplorerTasksComplexTypeItem.
     * 
     * @param vExplorerTasksComplexTypeItem
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addExplorerTasksComplexTypeItem(
            final nl.ixvodex.fews.castor.ExplorerTasksComplexTypeItem vExplorerTasksComplexTypeItem)
    throws java.lang.IndexOutOfBoundsException {
        this._explorerTasksComplexTypeItemList.add(vExplorerTasksComplexTypeItem);
    }

    /**
     * Method getExplorerTask.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.ExplorerTaskComplexType at the given index
     */
    public nl.ixvodex.fews.castor.ExplorerTaskComplexType getExplorerTask(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._explorerTaskList.size()) {
            throw new IndexOutOfBoundsException("getExplorerTask: Index value '" + index + "' not in range [0.." + (this._explorerTaskList.size() - 1) + "]");
        }

        return (nl.ixvodex.fews.castor.ExplorerTaskComplexType) _explorerTaskList.get(index);
    }

    /**
     * Method getExplorerTask.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ExplorerTaskComplexType[] getExplorerTask(
    ) {
        nl.ixvodex.fews.castor.ExplorerTaskComplexType[] array = new nl.ixvodex.fews.castor.ExplorerTaskComplexType[0];
        return (nl.ixvodex.fews.castor.ExplorerTaskComplexType[]) this._explorerTaskList.toArray(array);
    }

    /**
     * Method getExplorerTaskCount.
     * 
     * @return the size of this collection
     */
    public int getExplorerTaskCount(
    ) {
        return this._explorerTaskList.size();
    }

    /**
     * Method getExplorerTasksComplexTypeItem.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.ExplorerTasksComplexTypeItem at the given index
     */
    public nl.ixvodex.fews.castor.ExplorerTasksComplexTypeItem getExplorerTasksComplexTypeItem(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._explorerTasksComplexTypeItemList.size()) {
            throw new IndexOutOfBoundsException("getExplorerTasksComplexTypeItem: Index value '" + index + "' not in range [0.." + (this._explorerTasksComplexTypeItemList.size() - 1) + "]");
        }

        return (nl.ixvodex.fews.castor.ExplorerTasksComplexTypeItem) _explorerTasksComplexTypeItemList.get(index);
    }

    /**
     * Method getExplorerTasksComplexTypeItem.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ExplorerTasksComplexTypeItem[] getExplorerTasksComplexTypeItem(
    ) {
        nl.ixvodex.fews.castor.ExplorerTasksComplexTypeItem[] array = new nl.ixvodex.fews.castor.ExplorerTasksComplexTypeItem[0];
        return (nl.ixvodex.fews.castor.ExplorerTasksComplexTypeItem[]) this._explorerTasksComplexTypeItemList.toArray(array);
    }

    /**
     * Method getExplorerTasksComplexTypeItemCount.
     * 
     * @return the size of this collection
     */
    public int getExplorerTasksComplexTypeItemCount(
    ) {
        return this._explorerTasksComplexTypeItemList.size();
    }

}
