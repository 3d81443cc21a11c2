package nl.ixvodex.fews.castor;

/**
 * Holds the alternatives of the activities choice, one field per element name. The setters never
 * clear the other fields, so keeping only one alternative set is left to whoever fills the item.
 * The descriptor registers these fields as a choice.
 */
@SuppressWarnings("all")
public class WftrActivitiesComplexTypeChoiceItem implements java.io.Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.WftrPurgeActivityComplexType _purgeActivity;

    private nl.ixvodex.fews.castor.WftrCopyActivityComplexType _copyActivity;

    private nl.ixvodex.fews.castor.WftrWorkflowActivityComplexType _workflowActivity;

    private nl.ixvodex.fews.castor.WtfrCheckPerformanceActivityComplexType _checkPerformanceActivity;

    private nl.ixvodex.fews.castor.WftrExportTimeSeriesActivityComplexType _exportTimeSeriesActivity;

    private nl.ixvodex.fews.castor.WftrExportLogsActivityComplexType _exportLogsActivity;

    private nl.ixvodex.fews.castor.WftrSetSystemTimeActivityComplexType _setSystemTimeActivity;

    private nl.ixvodex.fews.castor.WftrCompareActivityComplexType _compareActivity;

    /**
     * Declared as a plain Object, so this alternative carries no content of its own. Only whether
     * it is null or not tells that a refresh activity is present.
     */
    private java.lang.Object _refreshActivity;

    private nl.ixvodex.fews.castor.WftrContainsActivityComplexType _containsActivity;

    private nl.ixvodex.fews.castor.WftrNotContainsActivityComplexType _notContainsActivity;

    private nl.ixvodex.fews.castor.WftrSleepActivityComplexType _sleepActivity;


    //----------------/
    //- Constructors -/
    //----------------/

    public WftrActivitiesComplexTypeChoiceItem() {
        // Every field starts null, which means no alternative has been chosen yet.
        super();
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'checkPerformanceActivity'.
     *
     * @return WtfrCheckPerformanceActivityComplexType
     * @return the value of field 'checkPerformanceActivity'.
     */
    public nl.ixvodex.fews.castor.WtfrCheckPerformanceActivityComplexType getCheckPerformanceActivity() {
        // Returns null unless this alternative was set. The same holds for every getter in this
        // class.
        return this._checkPerformanceActivity;
    }

    /**
     * Returns the value of field 'compareActivity'.
     *
     * @return WftrCompareActivityComplexType
     * @return the value of field 'compareActivity'.
     */
    public nl.ixvodex.fews.castor.WftrCompareActivityComplexType getCompareActivity() {
        return this._compareActivity;
    }

    /**
     * Returns the value of field 'containsActivity'.
     *
     * @return WftrContainsActivityComplexType
     * @return the value of field 'containsActivity'.
     */
    public nl.ixvodex.fews.castor.WftrContainsActivityComplexType getContainsActivity() {
        return this._containsActivity;
    }

    /**
     * Returns the value of field 'copyActivity'.
     *
     * @return WftrCopyActivityComplexType
     * @return the value of field 'copyActivity'.
     */
    public nl.ixvodex.fews.castor.WftrCopyActivityComplexType getCopyActivity() {
        return this._copyActivity;
    }

    /**
     * Returns the value of field 'exportLogsActivity'.
     *
     * @return WftrExportLogsActivityComplexType
     * @return the value of field 'exportLogsActivity'.
     */
    public nl.ixvodex.fews.castor.WftrExportLogsActivityComplexType getExportLogsActivity() {
        return this._exportLogsActivity;
    }

    /**
     * Returns the value of field 'exportTimeSeriesActivity'.
     *
     * @return WftrExportTimeSeriesActivityComplexType
     * @return the value of field 'exportTimeSeriesActivity'.
     */
    public nl.ixvodex.fews.castor.WftrExportTimeSeriesActivityComplexType getExportTimeSeriesActivity() {
        return this._exportTimeSeriesActivity;
    }

    /**
     * Returns the value of field 'notContainsActivity'.
     *
     * @return WftrNotContainsActivityComplexType
     * @return the value of field 'notContainsActivity'.
     */
    public nl.ixvodex.fews.castor.WftrNotContainsActivityComplexType getNotContainsActivity() {
        return this._notContainsActivity;
    }

    /**
     * Returns the value of field 'purgeActivity'.
     *
     * @return WftrPurgeActivityComplexType
     * @return the value of field 'purgeActivity'.
     */
    public nl.ixvodex.fews.castor.WftrPurgeActivityComplexType getPurgeActivity() {
        return this._purgeActivity;
    }

    /**
     * Returns the value of field 'refreshActivity'.
     *
     * @return Object
     * @return the value of field 'refreshActivity'.
     */
    public java.lang.Object getRefreshActivity() {
        // A non-null value is only a presence marker. Its type and content carry no information.
        return this._refreshActivity;
    }

    /**
     * Returns the value of field 'setSystemTimeActivity'.
     *
     * @return WftrSetSystemTimeActivityComplexType
     * @return the value of field 'setSystemTimeActivity'.
     */
    public nl.ixvodex.fews.castor.WftrSetSystemTimeActivityComplexType getSetSystemTimeActivity() {
        return this._setSystemTimeActivity;
    }

    /**
     * Returns the value of field 'sleepActivity'.
     *
     * @return WftrSleepActivityComplexType
     * @return the value of field 'sleepActivity'.
     */
    public nl.ixvodex.fews.castor.WftrSleepActivityComplexType getSleepActivity() {
        return this._sleepActivity;
    }

    /**
     * Returns the value of field 'workflowActivity'.
     *
     * @return WftrWorkflowActivityComplexType
     * @return the value of field 'workflowActivity'.
     */
    public nl.ixvodex.fews.castor.WftrWorkflowActivityComplexType getWorkflowActivity() {
        return this._workflowActivity;
    }

    /**
     * Sets the value of field 'checkPerformanceActivity'.
     *
     * @param checkPerformanceActivity the value of field 'checkPerformanceActivity'.
     */
    public void setCheckPerformanceActivity(final nl.ixvodex.fews.castor.WtfrCheckPerformanceActivityComplexType checkPerformanceActivity) {
        // This is a plain assignment. Passing null clears this alternative, and no other field is
        // touched. Every setter below follows the same rule.
        this._checkPerformanceActivity = checkPerformanceActivity;
    }

    /**
     * Sets the value of field 'compareActivity'.
     *
     * @param compareActivity the value of field 'compareActivity'.
     */
    public void setCompareActivity(final nl.ixvodex.fews.castor.WftrCompareActivityComplexType compareActivity) {
        this._compareActivity = compareActivity;
    }

    /**
     * Sets the value of field 'containsActivity'.
     *
     * @param containsActivity the value of field 'containsActivity'.
     */
    public void setContainsActivity(final nl.ixvodex.fews.castor.WftrContainsActivityComplexType containsActivity) {
        this._containsActivity = containsActivity;
    }

    /**
     * Sets the value of field 'copyActivity'.
     *
     * @param copyActivity the value of field 'copyActivity'.
     */
    public void setCopyActivity(final nl.ixvodex.fews.castor.WftrCopyActivityComplexType copyActivity) {
        this._copyActivity = copyActivity;
    }

    /**
     * Sets the value of field 'exportLogsActivity'.
     *
     * @param exportLogsActivity the value of field 'exportLogsActivity'.
     */
    public void setExportLogsActivity(final nl.ixvodex.fews.castor.WftrExportLogsActivityComplexType exportLogsActivity) {
        this._exportLogsActivity = exportLogsActivity;
    }

    /**
     * Sets the value of field 'exportTimeSeriesActivity'.
     *
     * @param exportTimeSeriesActivity the value of field
     * 'exportTimeSeriesActivity'.
     */
    public void setExportTimeSeriesActivity(final nl.ixvodex.fews.castor.WftrExportTimeSeriesActivityComplexType exportTimeSeriesActivity) {
        this._exportTimeSeriesActivity = exportTimeSeriesActivity;
    }

    /**
     * Sets the value of field 'notContainsActivity'.
     *
     * @param notContainsActivity the value of field 'notContainsActivity'.
     */
    public void setNotContainsActivity(final nl.ixvodex.fews.castor.WftrNotContainsActivityComplexType notContainsActivity) {
        this._notContainsActivity = notContainsActivity;
    }

    /**
     * Sets the value of field 'purgeActivity'.
     *
     * @param purgeActivity the value of field 'purgeActivity'.
     */
    public void setPurgeActivity(final nl.ixvodex.fews.castor.WftrPurgeActivityComplexType purgeActivity) {
        this._purgeActivity = purgeActivity;
    }

    /**
     * Sets the value of field 'refreshActivity'.
     *
     * @param refreshActivity the value of field 'refreshActivity'.
     */
    public void setRefreshActivity(final java.lang.Object refreshActivity) {
        // Any non-null object marks the refresh alternative as chosen, and null removes it.
        // Nothing checks whether another alternative is already set.
        this._refreshActivity = refreshActivity;
    }

    /**
     * Sets the value of field 'setSystemTimeActivity'.
     *
     * @param setSystemTimeActivity the value of field 'setSystemTimeActivity'.
     */
    public void setSetSystemTimeActivity(final nl.ixvodex.fews.castor.WftrSetSystemTimeActivityComplexType setSystemTimeActivity) {
        this._setSystemTimeActivity = setSystemTimeActivity;
    }

    /**
     * Sets the value of field 'sleepActivity'.
     *
     * @param sleepActivity the value of field 'sleepActivity'.
     */
    public void setSleepActivity(final nl.ixvodex.fews.castor.WftrSleepActivityComplexType sleepActivity) {
        this._sleepActivity = sleepActivity;
    }

    /**
     * Sets the value of field 'workflowActivity'.
     *
     * @param workflowActivity the value of field 'workflowActivity'.
     */
    public void setWorkflowActivity(final nl.ixvodex.fews.castor.WftrWorkflowActivityComplexType workflowActivity) {
        this._workflowActivity = workflowActivity;
    }

}
