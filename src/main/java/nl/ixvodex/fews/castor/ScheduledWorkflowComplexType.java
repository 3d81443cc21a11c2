package nl.ixvodex.fews.castor;

/**
 * Class ScheduledWorkflowComplexType.
 */
public class ScheduledWorkflowComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _coldStateId;

    private nl.ixvodex.fews.castor.TimeSpanComplexType _schedulingInterval;

    private nl.ixvodex.fews.castor.SchedulingStart _schedulingStart;

    private nl.ixvodex.fews.castor.TimeSpanComplexType _stateSearchPeriodStart;

    private java.lang.String _workflowId;


      //----------------/
     //- Constructors -/
    //----------------/

    public ScheduledWorkflowComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ScheduledWorkflowComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'coldStateId'.
     * 
     * @return the value of field 'ColdStateId'.
     */
    public java.lang.String getColdStateId(
    ) {
        return this._coldStateId;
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
     * Returns the value of field 'schedulingStart'.
     * 
     * @return the value of field 'SchedulingStart'.
     */
    public nl.ixvodex.fews.castor.SchedulingStart getSchedulingStart(
    ) {
        return this._schedulingStart;
    }

    /**
     * Returns the value of field 'stateSearchPeriodStart'.
     * 
     * @return the value of field 'StateSearchPeriodStart'.
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getStateSearchPeriodStart(
    ) {
        return this._stateSearchPeriodStart;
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
     * Sets the value of field 'coldStateId'.
     * 
     * @param coldStateId the value of field 'coldStateId'.
     */
    public void setColdStateId(
            final java.lang.String coldStateId) {
        this._coldStateId = coldStateId;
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
     * Sets the value of field 'schedulingStart'.
     * 
     * @param schedulingStart the value of field 'schedulingStart'.
     */
    public void setSchedulingStart(
            final nl.ixvodex.fews.castor.SchedulingStart schedulingStart) {
        this._schedulingStart = schedulingStart;
    }

    /**
     * Sets the value of field 'stateSearchPeriodStart'.
     * 
     * @param stateSearchPeriodStart the value of field 'stateSearchPeriodStart'.
     */
    public void setStateSearchPeriodStart(
            final nl.ixvodex.fews.castor.TimeSpanComplexType stateSearchPeriodStart) {
        this._stateSearchPeriodStart = stateSearchPeriodStart;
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
