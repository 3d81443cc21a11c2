package nl.ixvodex.fews.castor;

/**
 * Class UsedTasks.
 */
public class UsedTasks implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.TaskKeyComplexType> _taskList;


      //----------------/
     //- Constructors -/
    //----------------/

    public UsedTasks() {
        super();
        this._taskList = new java.util.ArrayList<nl.ixvodex.fews.castor.TaskKeyComplexType>();
    } //-- nl.ixvodex.fews.castor.UsedTasks()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addTask.
     * 
     * @param vTask
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTask(
            final nl.ixvodex.fews.castor.TaskKeyComplexType vTask)
    throws java.lang.IndexOutOfBoundsException {
        this._taskList.add(vTask);
    }

    /**
     * Method getTask.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.TaskKeyComplexType at the given index
     */
    public nl.ixvodex.fews.castor.TaskKeyComplexType getTask(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._taskList.size()) {
            throw new IndexOutOfBoundsException("getTask: Index value '" + index + "' not in range [0.." + (this._taskList.size() - 1) + "]");
        }

        return this._taskList.get(index);
    }

    /**
     * Method getTask.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.TaskKeyComplexType[] getTask(
    ) {
        nl.ixvodex.fews.castor.TaskKeyComplexType[] array = new nl.ixvodex.fews.castor.TaskKeyComplexType[0];
        return this._taskList.toArray(array);
    }

    /**
     * Method getTaskCount.
     * 
     * @return the size of this collection
     */
    public int getTaskCount(
    ) {
        return this._taskList.size();
    }

    /**
     * 
     * 
     * @param vTaskArray
     */
    public void setTask(
            final nl.ixvodex.fews.castor.TaskKeyComplexType[] vTaskArray) {
        //-- copy array
        _taskList.clear();

        for (int i = 0; i < vTaskArray.length; i++) {
                this._taskList.add(vTaskArray[i]);
        }
    }

}
