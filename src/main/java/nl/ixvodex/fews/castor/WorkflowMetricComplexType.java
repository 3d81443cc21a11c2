package nl.ixvodex.fews.castor;

/**
 * Class WorkflowMetricComplexType.
 */
public class WorkflowMetricComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeSpanComplexType _maximalAge;

    private nl.ixvodex.fews.castor.TimeSpanComplexType _minimalAge;

    private java.lang.String _taskRunDurationParameterId;

    private java.lang.String _timeSeriesByteCountParameterId;

    private java.lang.String _timeSeriesRowCountParameterId;

    private java.util.List<java.lang.String> _workflowIdList;


      //----------------/
     //- Constructors -/
    //----------------/

    public WorkflowMetricComplexType() {
        super();
        this._workflowIdList = new java.util.ArrayList<java.lang.String>();
    } //-- nl.ixvodex.fews.castor.WorkflowMetricComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addWorkflowId.
     * 
     * @param vWorkflowId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addWorkflowId(
            final java.lang.String vWorkflowId)
    throws java.lang.IndexOutOfBoundsException {
        this._workflowIdList.add(vWorkflowId);
    }

    /**
     * Returns the value of field 'maximalAge'.
     * 
     * @return the value of field 'MaximalAge'.
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getMaximalAge(
    ) {
        return this._maximalAge;
    }

    /**
     * Returns the value of field 'minimalAge'.
     * 
     * @return the value of field 'MinimalAge'.
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getMinimalAge(
    ) {
        return this._minimalAge;
    }

    /**
     * Returns the value of field 'taskRunDurationParameterId'.
     * 
     * @return the value of field 'TaskRunDurationParameterId'.
     */
    public java.lang.String getTaskRunDurationParameterId(
    ) {
        return this._taskRunDurationParameterId;
    }

    /**
     * Returns the value of field 'timeSeriesByteCountParameterId'.
     * 
     * @return the value of field 'TimeSeriesByteCountParameterId'.
     */
    public java.lang.String getTimeSeriesByteCountParameterId(
    ) {
        return this._timeSeriesByteCountParameterId;
    }

    /**
     * Returns the value of field 'timeSeriesRowCountParameterId'.
     * 
     * @return the value of field 'TimeSeriesRowCountParameterId'.
     */
    public java.lang.String getTimeSeriesRowCountParameterId(
    ) {
        return this._timeSeriesRowCountParameterId;
    }

    /**
     * Method getWorkflowId.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getWorkflowId(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return this._workflowIdList.toArray(array);
    }

    /**
     * Sets the value of field 'maximalAge'.
     * 
     * @param maximalAge the value of field 'maximalAge'.
     */
    public void setMaximalAge(
            final nl.ixvodex.fews.castor.TimeSpanComplexType maximalAge) {
        this._maximalAge = maximalAge;
    }

    /**
     * Sets the value of field 'minimalAge'.
     * 
     * @param minimalAge the value of field 'minimalAge'.
     */
    public void setMinimalAge(
            final nl.ixvodex.fews.castor.TimeSpanComplexType minimalAge) {
        this._minimalAge = minimalAge;
    }

    /**
     * Sets the value of field 'taskRunDurationParameterId'.
     * 
     * @param taskRunDurationParameterId the value of field 'taskRunDurationParameterId'.
     */
    public void setTaskRunDurationParameterId(
            final java.lang.String taskRunDurationParameterId) {
        this._taskRunDurationParameterId = taskRunDurationParameterId;
    }

    /**
     * Sets the value of field 'timeSeriesByteCountParameterId'.
     * 
     * @param timeSeriesByteCountParameterId the value of field 'timeSeriesByteCountParameterId'.
     */
    public void setTimeSeriesByteCountParameterId(
            final java.lang.String timeSeriesByteCountParameterId) {
        this._timeSeriesByteCountParameterId = timeSeriesByteCountParameterId;
    }

    /**
     * Sets the value of field 'timeSeriesRowCountParameterId'.
     * 
     * @param timeSeriesRowCountParameterId the value of field 'timeSeriesRowCountParameterId'.
     */
    public void setTimeSeriesRowCountParameterId(
            final java.lang.String timeSeriesRowCountParameterId) {
        this._timeSeriesRowCountParameterId = timeSeriesRowCountParameterId;
    }

}
