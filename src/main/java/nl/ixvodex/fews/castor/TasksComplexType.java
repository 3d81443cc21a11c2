package nl.ixvodex.fews.castor;

/**
 * Class TasksComplexType.
 */
public class TasksComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.TaskComplexType> _taskList;


      //----------------/
     //- Constructors -/
    //----------------/

    public TasksComplexType() {
        super();
        this._taskList = new java.util.ArrayList<nl.ixvodex.fews.castor.TaskComplexType>();
    } //-- nl.ixvodex.fews.castor.TasksComplexType()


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
            final nl.ixvodex.fews.castor.TaskComplexType vTask)
    throws java.lang.IndexOutOfBoundsException {
        this._taskList.add(vTask);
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
    public nl.ixvodex.fews.castor.TaskComplexType[] getTask(
    ) {
        nl.ixvodex.fews.castor.TaskComplexType[] array = new nl.ixvodex.fews.castor.TaskComplexType[0];
        return this._taskList.toArray(array);
    }

}
