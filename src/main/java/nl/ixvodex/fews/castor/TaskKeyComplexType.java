package nl.ixvodex.fews.castor;

/**
 * Class TaskKeyComplexType.
 */
public class TaskKeyComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _taskId;


      //----------------/
     //- Constructors -/
    //----------------/

    public TaskKeyComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.TaskKeyComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'taskId'.
     * 
     * @return the value of field 'TaskId'.
     */
    public java.lang.String getTaskId(
    ) {
        return this._taskId;
    }

    /**
     * Sets the value of field 'taskId'.
     * 
     * @param taskId the value of field 'taskId'.
     */
    public void setTaskId(
            final java.lang.String taskId) {
        this._taskId = taskId;
    }

}
