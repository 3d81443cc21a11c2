package nl.ixvodex.fews.castor;

/**
 * Class TaskRunDialogOperatorTaskComplexType.
 */
public class TaskRunDialogOperatorTaskComplexType extends TaskRunDialogTaskComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _name;

    private java.util.List<nl.ixvodex.fews.castor.TaskRunDialogOperatorTaskComplexTypeItem> _taskRunDialogOperatorTaskComplexTypeItemList;

    private java.lang.String _workflowId;


      //----------------/
     //- Constructors -/
    //----------------/

    public TaskRunDialogOperatorTaskComplexType() {
        super();
        this._taskRunDialogOperatorTaskComplexTypeItemList = new java.util.ArrayList<nl.ixvodex.fews.castor.TaskRunDialogOperatorTaskComplexTypeItem>();
    } //-- nl.ixvodex.fews.castor.TaskRunDialogOperatorTaskComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addTaskRunDialogOperatorTaskComplexTypeItem.
     * 
     * @param vTaskRunDialogOperatorTaskComplexTypeItem
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTaskRunDialogOperatorTaskComplexTypeItem(
            final nl.ixvodex.fews.castor.TaskRunDialogOperatorTaskComplexTypeItem vTaskRunDialogOperatorTaskComplexTypeItem)
    throws java.lang.IndexOutOfBoundsException {
        this._taskRunDialogOperatorTaskComplexTypeItemList.add(vTaskRunDialogOperatorTaskComplexTypeItem);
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

    /**
     * Method getTaskRunDialogOperatorTaskComplexTypeItem.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.TaskRunDialogOperatorTaskComplexTypeItem at the given index
     */
    public nl.ixvodex.fews.castor.TaskRunDialogOperatorTaskComplexTypeItem getTaskRunDialogOperatorTaskComplexTypeItem(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._taskRunDialogOperatorTaskComplexTypeItemList.size()) {
            throw new IndexOutOfBoundsException("getTaskRunDialogOperatorTaskComplexTypeItem: Index value '" + index + "' not in range [0.." + (this._taskRunDialogOperatorTaskComplexTypeItemList.size() - 1) + "]");
        }

        return this._taskRunDialogOperatorTaskComplexTypeItemList.get(index);
    }

    /**
     * Method getTaskRunDialogOperatorTaskComplexTypeItem.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.TaskRunDialogOperatorTaskComplexTypeItem[] getTaskRunDialogOperatorTaskComplexTypeItem(
    ) {
        nl.ixvodex.fews.castor.TaskRunDialogOperatorTaskComplexTypeItem[] array = new nl.ixvodex.fews.castor.TaskRunDialogOperatorTaskComplexTypeItem[0];
        return this._taskRunDialogOperatorTaskComplexTypeItemList.toArray(array);
    }

    /**
     * Method getTaskRunDialogOperatorTaskComplexTypeItemCount.
     * 
     * @return the size of this collection
     */
    public int getTaskRunDialogOperatorTaskComplexTypeItemCount(
    ) {
        return this._taskRunDialogOperatorTaskComplexTypeItemList.size();
    }

    /**
     * Returns the value of field 'workflowId'.
     * 
     * @return the value of field 'WorkflowId'.
     */
    public java.lang.String getWorkflowId(
    ) {
        return this._workflowId;
    }

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(
            final java.lang.String name) {
        this._name = name;
    }

    /**
     * Sets the value of field 'workflowId'.
     * 
     * @param workflowId the value of field 'workflowId'.
     */
    public void setWorkflowId(
            final java.lang.String workflowId) {
        this._workflowId = workflowId;
    }

}
