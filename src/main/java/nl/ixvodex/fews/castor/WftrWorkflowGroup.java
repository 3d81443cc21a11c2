/*
 * Groups a workflow id, a system time and a warm-state search period that
 * WftrWorkflowActivityComplexType holds as one container field. The XML binding creates it through
 * WftrWorkflowGroup::new and fills it through the setters. No value is checked or derived.
 */
package nl.ixvodex.fews.castor;

/**
 * Class WftrWorkflowGroup.
 * 
 * Bound through WftrWorkflowGroupDescriptor; fields and XML names follow the descriptor.
 */
public class WftrWorkflowGroup implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _workflowId.
     */
    private java.lang.String _workflowId;

    /**
     * Field _systemTime.
     */
    private DateTimeComplexType _systemTime;

    /**
     * Field _warmStateSearchPeriod.
     */
    private PeriodComplexType _warmStateSearchPeriod;


      //----------------/
     //- Constructors -/
    //----------------/

    public WftrWorkflowGroup() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public DateTimeComplexType getSystemTime() {
        return this._systemTime;
    }

    public PeriodComplexType getWarmStateSearchPeriod() {
        return this._warmStateSearchPeriod;
    }

    public java.lang.String getWorkflowId() {
        return this._workflowId;
    }

    /**
     * Stores the reference as given, null included. Each getter returns null until its matching
     * setter has run.
     */
    public void setSystemTime(final DateTimeComplexType systemTime) {
        this._systemTime = systemTime;
    }

    public void setWarmStateSearchPeriod(final PeriodComplexType warmStateSearchPeriod) {
        this._warmStateSearchPeriod = warmStateSearchPeriod;
    }

    /**
     * This String is kept apart from the workflowId field of the enclosing
     * WftrWorkflowActivityComplexType. Setting one does not change the other.
     */
    public void setWorkflowId(final java.lang.String workflowId) {
        this._workflowId = workflowId;
    }

}
