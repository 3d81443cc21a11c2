package nl.ixvodex.fews.castor;

/**
 * Class TaskSelectionComplexType.
 */
public class TaskSelectionComplexType implements java.io.Serializable {

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _singleTask.
     */
    private nl.ixvodex.fews.castor.SingleTaskComplexType _singleTask;

    /**
     * Field _scheduledTask.
     */
    private nl.ixvodex.fews.castor.ScheduledTaskComplexType _scheduledTask;


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'singleTask'.
     * 
     * @return the value of field 'SingleTask'.
     */
    public nl.ixvodex.fews.castor.SingleTaskComplexType getSingleTask() {
        return this._singleTask;
    }

    /**
     * Sets the value of field 'singleTask'.
     * 
     * @param singleTask the value of field 'singleTask'.
     */
    public void setSingleTask(final nl.ixvodex.fews.castor.SingleTaskComplexType singleTask) {
        this._singleTask = singleTask;
    }

    /**
     * Returns the value of field 'scheduledTask'.
     * 
     * @return the value of field 'ScheduledTask'.
     */
    public nl.ixvodex.fews.castor.ScheduledTaskComplexType getScheduledTask() {
        return this._scheduledTask;
    }

    /**
     * Sets the value of field 'scheduledTask'.
     * 
     * @param scheduledTask the value of field 'scheduledTask'.
     */
    public void setScheduledTask(final nl.ixvodex.fews.castor.ScheduledTaskComplexType scheduledTask) {
        this._scheduledTask = scheduledTask;
    }

}
