/*
 * Holds up to ten query objects of different kinds, each in its own field with its own getter and
 * setter. No method touches more than one field, so the pairs are independent and can be called in
 * any order. A field stays null until its setter runs. The class implements Serializable, so an
 * instance can be written out together with the objects it references.
 */
package nl.ixvodex.fews.castor;

public class SystemTableQueryInstanceComplexTypeChoiceItem implements java.io.Serializable {

    /**
     * The fields have no initializer and the class has only the implicit no-argument constructor,
     * so a new instance holds null in each of the ten slots.
     */
    private SingleRecordQueryComplexType _singleRecordQuery;

    private DirectoryFileCountComplexType _directoryFileCount;

    private WorkflowStatusQueryComplexType _workflowStatusQuery;

    private DatafeedStatusQueryComplexType _datafeedStatusQuery;

    private LogMessageQueryComplexType _logMessageQuery;

    private CurrentForecastQueryComplexType _currentForecastQuery;

    private LogMessageParseQueryComplexType _logMessageParseQuery;

    private McStatusQueryComplexType _mcStatusQuery;

    private FssStatusQueryComplexType _fssStatusQuery;

    private ForecastHistoryQueryComplexType _forecastHistoryQuery;

    /**
     * Each getter returns the same object that was passed to its setter, not a copy. A slot that
     * was never set returns null.
     */
    public CurrentForecastQueryComplexType getCurrentForecastQuery() {
        return _currentForecastQuery;
    }

    public DatafeedStatusQueryComplexType getDatafeedStatusQuery() {
        return _datafeedStatusQuery;
    }

    public DirectoryFileCountComplexType getDirectoryFileCount() {
        return _directoryFileCount;
    }

    public ForecastHistoryQueryComplexType getForecastHistoryQuery() {
        return _forecastHistoryQuery;
    }

    public FssStatusQueryComplexType getFssStatusQuery() {
        return _fssStatusQuery;
    }

    public LogMessageParseQueryComplexType getLogMessageParseQuery() {
        return _logMessageParseQuery;
    }

    public LogMessageQueryComplexType getLogMessageQuery() {
        return _logMessageQuery;
    }

    public McStatusQueryComplexType getMcStatusQuery() {
        return _mcStatusQuery;
    }

    public SingleRecordQueryComplexType getSingleRecordQuery() {
        return _singleRecordQuery;
    }

    public WorkflowStatusQueryComplexType getWorkflowStatusQuery() {
        return _workflowStatusQuery;
    }

    /**
     * The setters accept null, which empties that slot again.
     */
    public void setCurrentForecastQuery(CurrentForecastQueryComplexType currentForecastQuery) {
        _currentForecastQuery = currentForecastQuery;
    }

    public void setDatafeedStatusQuery(DatafeedStatusQueryComplexType datafeedStatusQuery) {
        _datafeedStatusQuery = datafeedStatusQuery;
    }

    public void setDirectoryFileCount(DirectoryFileCountComplexType directoryFileCount) {
        _directoryFileCount = directoryFileCount;
    }

    public void setForecastHistoryQuery(ForecastHistoryQueryComplexType forecastHistoryQuery) {
        _forecastHistoryQuery = forecastHistoryQuery;
    }

    public void setFssStatusQuery(FssStatusQueryComplexType fssStatusQuery) {
        _fssStatusQuery = fssStatusQuery;
    }

    public void setLogMessageParseQuery(LogMessageParseQueryComplexType logMessageParseQuery) {
        _logMessageParseQuery = logMessageParseQuery;
    }

    public void setLogMessageQuery(LogMessageQueryComplexType logMessageQuery) {
        _logMessageQuery = logMessageQuery;
    }

    public void setMcStatusQuery(McStatusQueryComplexType mcStatusQuery) {
        _mcStatusQuery = mcStatusQuery;
    }

    public void setSingleRecordQuery(SingleRecordQueryComplexType singleRecordQuery) {
        _singleRecordQuery = singleRecordQuery;
    }

    /**
     * Setting one query leaves the other nine fields untouched, so several slots can hold values
     * at the same time.
     */
    public void setWorkflowStatusQuery(WorkflowStatusQueryComplexType workflowStatusQuery) {
        _workflowStatusQuery = workflowStatusQuery;
    }
}
