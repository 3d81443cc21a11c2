/*
 * Keeps a dialog title, a show-properties flag and an ordered, raw-typed list of TaskRunDialogItem
 * objects. Items are appended with addTaskRunDialogItem and read back as a whole array, one by
 * index, or as a count, with reads casting elements back to TaskRunDialogItem.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TaskRunDialog.
 * 
 * Root element of taskRunDialog.xml: the dialog title, whether task properties show, and its items.
 */
public class TaskRunDialog implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _title.
     */
    private java.lang.String _title;

    /**
     * Field _showProperties.
     */
    private boolean _showProperties;

    /**
     * Field _taskRunDialogItemList.
     */
    private java.util.ArrayList _taskRunDialogItemList;


      //----------------/
     //- Constructors -/
    //----------------/

    public TaskRunDialog() {
        super();
        // The list starts empty here, so add, size and toArray never meet a null list.
        this._taskRunDialogItemList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addTaskRunDialogItem(final nl.ixvodex.fews.castor.TaskRunDialogItem vTaskRunDialogItem) throws java.lang.IndexOutOfBoundsException {
        // Appends at the end, so order matches insertion; null and duplicate items are accepted as
        // they are.
        this._taskRunDialogItemList.add(vTaskRunDialogItem);
    }

    public boolean getShowProperties() {
        return this._showProperties;
    }

    public nl.ixvodex.fews.castor.TaskRunDialogItem[] getTaskRunDialogItem() {
        nl.ixvodex.fews.castor.TaskRunDialogItem[] array = new nl.ixvodex.fews.castor.TaskRunDialogItem[0];
        // Passing a zero-length array makes toArray allocate a new array of exactly the list size,
        // so an empty list yields an empty array.
        return (nl.ixvodex.fews.castor.TaskRunDialogItem[]) this._taskRunDialogItemList.toArray(array);
    }

    public nl.ixvodex.fews.castor.TaskRunDialogItem getTaskRunDialogItem(final int index) throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._taskRunDialogItemList.size()) {
            // For example, with three items index 3 reports "not in range [0..2]"; an empty list
            // reports [0..-1].
            throw new IndexOutOfBoundsException("getTaskRunDialogItem: Index value '" + index + "' not in range [0.." + (this._taskRunDialogItemList.size() - 1) + "]");
        }
        return (nl.ixvodex.fews.castor.TaskRunDialogItem) _taskRunDialogItemList.get(index);
    }

    public int getTaskRunDialogItemCount() {
        return this._taskRunDialogItemList.size();
    }

    public java.lang.String getTitle() {
        return this._title;
    }

    public void setShowProperties(final boolean showProperties) {
        this._showProperties = showProperties;
    }

    public void setTitle(final java.lang.String title) {
        this._title = title;
    }

}
