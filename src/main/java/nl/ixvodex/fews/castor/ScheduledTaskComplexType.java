package nl.ixvodex.fews.castor;

/**
 * Class ScheduledTaskComplexType.
 */
public class ScheduledTaskComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _cancelAllowed;

    private nl.ixvodex.fews.castor.ScheduledTaskComplexTypeChoice _scheduledTaskComplexTypeChoice;

    private nl.ixvodex.fews.castor.TimeSpanComplexType _schedulingInterval;

    private nl.ixvodex.fews.castor.PeriodComplexType _schedulingPeriod;

    private nl.ixvodex.fews.castor.TimeSpanComplexType _schedulingTime0Shift;

    private boolean _suspendAllowed;


      //----------------/
     //- Constructors -/
    //----------------/

    public ScheduledTaskComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ScheduledTaskComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'cancelAllowed'.
     * 
     * @return the value of field 'CancelAllowed'.
     */
    public boolean getCancelAllowed(
    ) {
        return this._cancelAllowed;
    }

    /**
     * Returns the value of field 'scheduledTaskComplexTypeChoice'.
     * 
     * @return the value of field 'ScheduledTaskComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.ScheduledTaskComplexTypeChoice getScheduledTaskComplexTypeChoice(
    ) {
        return this._scheduledTaskComplexTypeChoice;
    }

    /**
     * Returns the value of field 'schedulingInterval'.
     * 
     * @return the value of field 'SchedulingInterval'.
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getSchedulingInterval(
    ) {
        return this._schedulingInterval;
    }

    /**
     * Returns the value of field 'schedulingPeriod'.
     * 
     * @return the value of field 'SchedulingPeriod'.
     */
    public nl.ixvodex.fews.castor.PeriodComplexType getSchedulingPeriod(
    ) {
        return this._schedulingPeriod;
    }

    /**
     * Returns the value of field 'schedulingTime0Shift'.
     * 
     * @return the value of field 'SchedulingTime0Shift'.
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getSchedulingTime0Shift(
    ) {
        return this._schedulingTime0Shift;
    }

    /**
     * Returns the value of field 'suspendAllowed'.
     * 
     * @return the value of field 'SuspendAllowed'.
     */
    public boolean getSuspendAllowed(
    ) {
        return this._suspendAllowed;
    }

    /**
     * Sets the value of field 'cancelAllowed'.
     * 
     * @param cancelAllowed the value of field 'cancelAllowed'.
     */
    public void setCancelAllowed(
            final boolean cancelAllowed) {
        this._cancelAllowed = cancelAllowed;
    }

    /**
     * Sets the value of field 'scheduledTaskComplexTypeChoice'.
     * 
     * @param scheduledTaskComplexTypeChoice the value of field 'scheduledTaskComplexTypeChoice'.
     */
    public void setScheduledTaskComplexTypeChoice(
            final nl.ixvodex.fews.castor.ScheduledTaskComplexTypeChoice scheduledTaskComplexTypeChoice) {
        this._scheduledTaskComplexTypeChoice = scheduledTaskComplexTypeChoice;
    }

    /**
     * Sets the value of field 'schedulingInterval'.
     * 
     * @param schedulingInterval the value of field 'schedulingInterval'.
     */
    public void setSchedulingInterval(
            final nl.ixvodex.fews.castor.TimeSpanComplexType schedulingInterval) {
        this._schedulingInterval = schedulingInterval;
    }

    /**
     * Sets the value of field 'schedulingPeriod'.
     * 
     * @param schedulingPeriod the value of field 'schedulingPeriod'.
     */
    public void setSchedulingPeriod(
            final nl.ixvodex.fews.castor.PeriodComplexType schedulingPeriod) {
        this._schedulingPeriod = schedulingPeriod;
    }

    /**
     * Sets the value of field 'schedulingTime0Shift'.
     * 
     * @param schedulingTime0Shift the value of field 'schedulingTime0Shift'.
     */
    public void setSchedulingTime0Shift(
            final nl.ixvodex.fews.castor.TimeSpanComplexType schedulingTime0Shift) {
        this._schedulingTime0Shift = schedulingTime0Shift;
    }

    /**
     * Sets the value of field 'suspendAllowed'.
     * 
     * @param suspendAllowed the value of field 'suspendAllowed'.
     */
    public void setSuspendAllowed(
            final boolean suspendAllowed) {
        this._suspendAllowed = suspendAllowed;
    }

}
