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

    private java.lang.String _schedulingStart;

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
    public java.lang.String getSchedulingStart(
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

}
