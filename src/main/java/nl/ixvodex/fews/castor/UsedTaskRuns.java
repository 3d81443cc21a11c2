package nl.ixvodex.fews.castor;

/**
 * Class UsedTaskRuns.
 */
public class UsedTaskRuns implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.TaskRunKeyComplexType> _taskRunList;


      //----------------/
     //- Constructors -/
    //----------------/

    public UsedTaskRuns() {
        super();
        this._taskRunList = new java.util.ArrayList<nl.ixvodex.fews.castor.TaskRunKeyComplexType>();
    } //-- nl.ixvodex.fews.castor.UsedTaskRuns()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addTaskRun.
     * 
     * @param vTaskRun
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTaskRun(
            final nl.ixvodex.fews.castor.TaskRunKeyComplexType vTaskRun)
    throws java.lang.IndexOutOfBoundsException {
        this._taskRunList.add(vTaskRun);
    }

    /**
     * Method getTaskRun.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.TaskRunKeyComplexType at the given index
     */
    public nl.ixvodex.fews.castor.TaskRunKeyComplexType getTaskRun(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._taskRunList.size()) {
            throw new IndexOutOfBoundsException("getTaskRun: Index value '" + index + "' not in range [0.." + (this._taskRunList.size() - 1) + "]");
        }

        return this._taskRunList.get(index);
    }

    /**
     * Method getTaskRun.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.TaskRunKeyComplexType[] getTaskRun(
    ) {
        nl.ixvodex.fews.castor.TaskRunKeyComplexType[] array = new nl.ixvodex.fews.castor.TaskRunKeyComplexType[0];
        return this._taskRunList.toArray(array);
    }

    /**
     * Method getTaskRunCount.
     * 
     * @return the size of this collection
     */
    public int getTaskRunCount(
    ) {
        return this._taskRunList.size();
    }

    /**
     * 
     * 
     * @param vTaskRunArray
     */
    public void setTaskRun(
            final nl.ixvodex.fews.castor.TaskRunKeyComplexType[] vTaskRunArray) {
        //-- copy array
        _taskRunList.clear();

        for (int i = 0; i < vTaskRunArray.length; i++) {
                this._taskRunList.add(vTaskRunArray[i]);
        }
    }

}
