package nl.ixvodex.fews.castor;

/**
 * Class TaskSelectionCompleType.
 */
public class TaskSelectionCompleType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ScheduledTaskComplexType _scheduledTask;

    private nl.ixvodex.fews.castor.SingleTaskComplexType _singleTask;


      //----------------/
     //- Constructors -/
    //----------------/

    public TaskSelectionCompleType() {
        super();
    } //-- nl.ixvodex.fews.castor.TaskSelectionCompleType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'scheduledTask'.
     * 
     * @return the value of field 'ScheduledTask'.
     */
    public nl.ixvodex.fews.castor.ScheduledTaskComplexType getScheduledTask(
    ) {
        return this._scheduledTask;
    }

    /**
     * Returns the value of field 'singleTask'.
     * 
     * @return the value of field 'SingleTask'.
     */
    public nl.ixvodex.fews.castor.SingleTaskComplexType getSingleTask(
    ) {
        return this._singleTask;
    }

    /**
     * Sets the value of field 'scheduledTask'.
     * 
     * @param scheduledTask the value of field 'scheduledTask'.
     */
    public void setScheduledTask(
            final nl.ixvodex.fews.castor.ScheduledTaskComplexType scheduledTask) {
        this._scheduledTask = scheduledTask;
    }

    /**
     * Sets the value of field 'singleTask'.
     * 
     * @param singleTask the value of field 'singleTask'.
     */
    public void setSingleTask(
            final nl.ixvodex.fews.castor.SingleTaskComplexType singleTask) {
        this._singleTask = singleTask;
    }

}
