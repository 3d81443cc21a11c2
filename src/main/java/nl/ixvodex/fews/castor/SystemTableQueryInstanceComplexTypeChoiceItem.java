package nl.ixvodex.fews.castor;

/**
 * Holds one field per alternative query kind. Each field starts null, and a null field means that
 * alternative is absent.
 */
public class SystemTableQueryInstanceComplexTypeChoiceItem implements java.io.Serializable {
    private nl.ixvodex.fews.castor.SingleRecordQueryComplexType _singleRecordQuery;

    private nl.ixvodex.fews.castor.DirectoryFileCountComplexType _directoryFileCount;

    private nl.ixvodex.fews.castor.WorkflowStatusQueryComplexType _workflowStatusQuery;

    private nl.ixvodex.fews.castor.DatafeedStatusQueryComplexType _datafeedStatusQuery;

    private nl.ixvodex.fews.castor.LogMessageQueryComplexType _logMessageQuery;

    private nl.ixvodex.fews.castor.CurrentForecastQueryComplexType _currentForecastQuery;

    private nl.ixvodex.fews.castor.LogMessageParseQueryComplexType _logMessageParseQuery;

    private nl.ixvodex.fews.castor.McStatusQueryComplexType _mcStatusQuery;

    private nl.ixvodex.fews.castor.FssStatusQueryComplexType _fssStatusQuery;

    private nl.ixvodex.fews.castor.ForecastHistoryQueryComplexType _forecastHistoryQuery;

    /**
     * Leaves every alternative null, so every getter returns null until its setter is called.
     */
    public SystemTableQueryInstanceComplexTypeChoiceItem() {
        super();
    }

    /**
     * Returns the value of field 'currentForecastQuery'.
     * 
     * @return the value of field 'CurrentForecastQuery'.
     */
    public nl.ixvodex.fews.castor.CurrentForecastQueryComplexType getCurrentForecastQuery() {
        // Returns null unless setCurrentForecastQuery() stored a value. Callers test each getter
        // for null to find which alternative is present.
        return this._currentForecastQuery;
    }

    /**
     * Returns the value of field 'datafeedStatusQuery'.
     * 
     * @return the value of field 'DatafeedStatusQuery'.
     */
    public nl.ixvodex.fews.castor.DatafeedStatusQueryComplexType getDatafeedStatusQuery() {
        return this._datafeedStatusQuery;
    }

    /**
     * Returns the value of field 'directoryFileCount'.
     * 
     * @return the value of field 'DirectoryFileCount'.
     */
    public nl.ixvodex.fews.castor.DirectoryFileCountComplexType getDirectoryFileCount() {
        return this._directoryFileCount;
    }

    /**
     * Returns the value of field 'forecastHistoryQuery'.
     * 
     * @return the value of field 'ForecastHistoryQuery'.
     */
    public nl.ixvodex.fews.castor.ForecastHistoryQueryComplexType getForecastHistoryQuery() {
        return this._forecastHistoryQuery;
    }

    /**
     * Returns the value of field 'fssStatusQuery'.
     * 
     * @return the value of field 'FssStatusQuery'.
     */
    public nl.ixvodex.fews.castor.FssStatusQueryComplexType getFssStatusQuery() {
        return this._fssStatusQuery;
    }

    /**
     * Returns the value of field 'logMessageParseQuery'.
     * 
     * @return the value of field 'LogMessageParseQuery'.
     */
    public nl.ixvodex.fews.castor.LogMessageParseQueryComplexType getLogMessageParseQuery() {
        return this._logMessageParseQuery;
    }

    /**
     * Returns the value of field 'logMessageQuery'.
     * 
     * @return the value of field 'LogMessageQuery'.
     */
    public nl.ixvodex.fews.castor.LogMessageQueryComplexType getLogMessageQuery() {
        return this._logMessageQuery;
    }

    /**
     * Returns the value of field 'mcStatusQuery'.
     * 
     * @return the value of field 'McStatusQuery'.
     */
    public nl.ixvodex.fews.castor.McStatusQueryComplexType getMcStatusQuery() {
        // Returns null unless setMcStatusQuery() stored a value.
        return this._mcStatusQuery;
    }

    /**
     * Returns the value of field 'singleRecordQuery'.
     * 
     * @return the value of field 'SingleRecordQuery'.
     */
    public nl.ixvodex.fews.castor.SingleRecordQueryComplexType getSingleRecordQuery() {
        return this._singleRecordQuery;
    }

    /**
     * Returns the value of field 'workflowStatusQuery'.
     * 
     * @return the value of field 'WorkflowStatusQuery'.
     */
    public nl.ixvodex.fews.castor.WorkflowStatusQueryComplexType getWorkflowStatusQuery() {
        return this._workflowStatusQuery;
    }

    /**
     * Sets the value of field 'currentForecastQuery'.
     * 
     * @param currentForecastQuery
     *            the value of field 'currentForecastQuery'.
     */
    public void setCurrentForecastQuery(final nl.ixvodex.fews.castor.CurrentForecastQueryComplexType currentForecastQuery) {
        // Each setter changes only its own field and does not clear the other alternatives.
        // Passing null removes this alternative.
        this._currentForecastQuery = currentForecastQuery;
    }

    /**
     * Sets the value of field 'datafeedStatusQuery'.
     * 
     * @param datafeedStatusQuery
     *            the value of field 'datafeedStatusQuery'.
     */
    public void setDatafeedStatusQuery(final nl.ixvodex.fews.castor.DatafeedStatusQueryComplexType datafeedStatusQuery) {
        this._datafeedStatusQuery = datafeedStatusQuery;
    }

    /**
     * Sets the value of field 'directoryFileCount'.
     * 
     * @param directoryFileCount
     *            the value of field 'directoryFileCount'.
     */
    public void setDirectoryFileCount(final nl.ixvodex.fews.castor.DirectoryFileCountComplexType directoryFileCount) {
        this._directoryFileCount = directoryFileCount;
    }

    /**
     * Sets the value of field 'forecastHistoryQuery'.
     * 
     * @param forecastHistoryQuery
     *            the value of field 'forecastHistoryQuery'.
     */
    public void setForecastHistoryQuery(final nl.ixvodex.fews.castor.ForecastHistoryQueryComplexType forecastHistoryQuery) {
        this._forecastHistoryQuery = forecastHistoryQuery;
    }

    /**
     * Sets the value of field 'fssStatusQuery'.
     * 
     * @param fssStatusQuery
     *            the value of field 'fssStatusQuery'.
     */
    public void setFssStatusQuery(final nl.ixvodex.fews.castor.FssStatusQueryComplexType fssStatusQuery) {
        this._fssStatusQuery = fssStatusQuery;
    }

    /**
     * Sets the value of field 'logMessageParseQuery'.
     * 
     * @param logMessageParseQuery
     *            the value of field 'logMessageParseQuery'.
     */
    public void setLogMessageParseQuery(final nl.ixvodex.fews.castor.LogMessageParseQueryComplexType logMessageParseQuery) {
        this._logMessageParseQuery = logMessageParseQuery;
    }

    /**
     * Sets the value of field 'logMessageQuery'.
     * 
     * @param logMessageQuery
     *            the value of field 'logMessageQuery'.
     */
    public void setLogMessageQuery(final nl.ixvodex.fews.castor.LogMessageQueryComplexType logMessageQuery) {
        // Setting this leaves _logMessageParseQuery untouched. The two fields are independent
        // alternatives.
        this._logMessageQuery = logMessageQuery;
    }

    /**
     * Sets the value of field 'mcStatusQuery'.
     * 
     * @param mcStatusQuery
     *            the value of field 'mcStatusQuery'.
     */
    public void setMcStatusQuery(final nl.ixvodex.fews.castor.McStatusQueryComplexType mcStatusQuery) {
        this._mcStatusQuery = mcStatusQuery;
    }

    /**
     * Sets the value of field 'singleRecordQuery'.
     * 
     * @param singleRecordQuery
     *            the value of field 'singleRecordQuery'.
     */
    public void setSingleRecordQuery(final nl.ixvodex.fews.castor.SingleRecordQueryComplexType singleRecordQuery) {
        // Like the other setters, this stores the reference as given, and null clears it.
        this._singleRecordQuery = singleRecordQuery;
    }

    /**
     * Sets the value of field 'workflowStatusQuery'.
     * 
     * @param workflowStatusQuery
     *            the value of field 'workflowStatusQuery'.
     */
    public void setWorkflowStatusQuery(final nl.ixvodex.fews.castor.WorkflowStatusQueryComplexType workflowStatusQuery) {
        // Setting this does not reset any of the other nine alternatives.
        this._workflowStatusQuery = workflowStatusQuery;
    }

}
