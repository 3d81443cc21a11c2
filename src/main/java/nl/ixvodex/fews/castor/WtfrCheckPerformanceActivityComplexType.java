package nl.ixvodex.fews.castor;

/**
 * Class WtfrCheckPerformanceActivityComplexType.
 */
public class WtfrCheckPerformanceActivityComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeSpanComplexType _maximumRuntime;

    private nl.ixvodex.fews.castor.DateTimeComplexType _systemTime;

    private java.lang.String _workflowId;


      //----------------/
     //- Constructors -/
    //----------------/

    public WtfrCheckPerformanceActivityComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.WtfrCheckPerformanceActivityComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'maximumRuntime'.
     * 
     * @return the value of field 'MaximumRuntime'.
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getMaximumRuntime(
    ) {
        return this._maximumRuntime;
    }

    /**
     * Returns the value of field 'systemTime'.
     * 
     * @return the value of field 'SystemTime'.
     */
    public nl.ixvodex.fews.castor.DateTimeComplexType getSystemTime(
    ) {
        return this._systemTime;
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
     * Sets the value of field 'maximumRuntime'.
     * 
     * @param maximumRuntime the value of field 'maximumRuntime'.
     */
    public void setMaximumRuntime(
            final nl.ixvodex.fews.castor.TimeSpanComplexType maximumRuntime) {
        this._maximumRuntime = maximumRuntime;
    }

    /**
     * Sets the value of field 'systemTime'.
     * 
     * @param systemTime the value of field 'systemTime'.
     */
    public void setSystemTime(
            final nl.ixvodex.fews.castor.DateTimeComplexType systemTime) {
        this._systemTime = systemTime;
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
