package nl.ixvodex.fews.castor;

/**
 * Class TaskRunDispatcherComplexType.
 */
public class TaskRunDispatcherComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeSpanComplexType _taskRunMaxLateTime;


      //----------------/
     //- Constructors -/
    //----------------/

    public TaskRunDispatcherComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.TaskRunDispatcherComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'taskRunMaxLateTime'.
     * 
     * @return the value of field 'TaskRunMaxLateTime'.
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getTaskRunMaxLateTime(
    ) {
        return this._taskRunMaxLateTime;
    }

    /**
     * Sets the value of field 'taskRunMaxLateTime'.
     * 
     * @param taskRunMaxLateTime the value of field 'taskRunMaxLateTime'.
     */
    public void setTaskRunMaxLateTime(
            final nl.ixvodex.fews.castor.TimeSpanComplexType taskRunMaxLateTime) {
        this._taskRunMaxLateTime = taskRunMaxLateTime;
    }

}
