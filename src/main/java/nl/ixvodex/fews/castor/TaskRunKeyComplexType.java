package nl.ixvodex.fews.castor;

/**
 * Class TaskRunKeyComplexType.
 */
public class TaskRunKeyComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _taskRunId;


      //----------------/
     //- Constructors -/
    //----------------/

    public TaskRunKeyComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.TaskRunKeyComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'taskRunId'.
     * 
     * @return the value of field 'TaskRunId'.
     */
    public java.lang.String getTaskRunId(
    ) {
        return this._taskRunId;
    }

    /**
     * Sets the value of field 'taskRunId'.
     * 
     * @param taskRunId the value of field 'taskRunId'.
     */
    public void setTaskRunId(
            final java.lang.String taskRunId) {
        this._taskRunId = taskRunId;
    }

}
