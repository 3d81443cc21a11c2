package nl.ixvodex.fews.castor;

/**
 * Class WorkflowDescriptorComplexType.
 * 
 */
public class WorkflowDescriptorComplexType implements java.io.Serializable {
    private PropertiesComplexType _moduleConfigProperties;

    // --------------------------/
    // - Class/Member Variables -
    // --------------------------/

    /**
     * Unique id between all workflows
     */
    private java.lang.String _id;

    /**
     * id of workflow to compute states
     */
    private java.lang.String _stateWorkflowId;

    /**
     * name
     */
    private java.lang.String _name;

    /**
     * Defines if this instance of workflow should be visible in workflow
     * selection of Display client
     */
    private boolean _visible = true;

    /**
     * keeps track of state for field: _visible
     */
    private boolean _has_visible;

    /**
     * Defines if a long forecast should be done.
     */
    private boolean _forecast = true;

    /**
     * keeps track of state for field: _forecast
     */
    private boolean _has_forecast;

    /**
     * During retrospective data entry, if an identical workflow already runs a
     * warming is logged normally the workflow will just run parallel to the
     * other one. This flag can indicate that NO parallel run may be executed,
     * and thus the workflow will be placed in waiting mode.
     */
    private boolean _waitWhenAlreadyRunning = false;

    /**
     * keeps track of state for field: _waitWhenAlreadyRunning
     */
    private boolean _has_waitWhenAlreadyRunning;

    /**
     * Indicates whether this workflow allows approval (not generic) or not
     * (generic)
     */
    private boolean _allowApprove = true;

    /**
     * keeps track of state for field: _allowApprove
     */
    private boolean _has_allowApprove;

    /**
     * Allows the user to select ensemble members in Scheduling dialog. If flag
     * is not present, default false is assumed.
     */
    private boolean _allowEnsembleMemberSelection = false;

    /**
     * keeps track of state for field: _allowEnsembleMemberSelection
     */
    private boolean _has_allowEnsembleMemberSelection;

    /**
     * Apply approve changes automatically when run is finished and published
     * without operator interaction. If flag is not present, default false is
     * assumed.
     */
    private boolean _autoApprove = false;

    /**
     * keeps track of state for field: _autoApprove
     */
    private boolean _has_autoApprove;

    /**
     * Automatically set system time of forecast time. If flag is not present
     * default false is assumed. Current time is used for normal forecast.
     */
    private boolean _autoSetSystemTime = false;

    /**
     * keeps track of state for field: _autoSetSystemTime
     */
    private boolean _has_autoSetSystemTime;

    /**
     * Show WARNING message in log when completing run, in case of many time
     * series it may slow down. If flag is not present default false (not
     * warning logged) is assumed.
     */
    private boolean _showWarningInLogCompletion = false;

    /**
     * keeps track of state for field: _showWarningInLogCompletion
     */
    private boolean _has_showWarningInLogCompletion;

    /**
     * During finished run of workflow, check only thresholds of time series
     * that are actually changed
     */
    private boolean _onlyCheckThresholdsOfChangedSeries = false;

    /**
     * keeps track of state for field: _onlyCheckThresholdsOfChangedSeries
     */
    private boolean _has_onlyCheckThresholdsOfChangedSeries;

    /**
     * description
     */
    private java.lang.String _description;

    /**
     * id of the Workflow that contains the ModuleDescriptor(s) of this
     * Workflow.
     */
    private java.lang.String _workflowFileName;

    /**
     * List of workflow names for which input to this workflow is available.
     */
    private java.util.ArrayList<java.lang.String> _inputWorkflowIdList;

    /**
     * (OPTIONAL) The time zone in which to run the workflow. If empty the
     * general time zone is used. If time zone is specified general time zone
     * must be unset. The numeric option in the form GMT+hh:mm is currently not
     * supported as workflow option.
     */
    private java.lang.String _timeZone;

    /**
     * If set to false, then this workflow will NOT be able to contain any
     * selections
     */
    private boolean _allowSelection;

    /**
     * keeps track of state for field: _allowSelection
     */
    private boolean _has_allowSelection;

    /**
     * all time series of this workflow run in this timeStep
     */
    private TimeStepComplexType _cardinalTimeStep;

    /**
     * all forecasts will at least as long as this time span. If minus then run
     * to now. Else hard optimization will be done. This ensures a minimum
     * length of a forecast for a given time step. No shorter forecast are
     * possible. Resulting timeseries will have last forecast timeStep == minus
     * or == min forecastLength, or longer if importing longer time series.
     * Resulting Parameter and status .xml will have last locTime == minus or ==
     * forecast length or longer if importing longer time series for a given
     * region domain.
     */
    private TimeSpanComplexType _minForecastLength;

    /**
     * All forecasts will be not longer than this. If minus, the minus has no
     * effect. Else correction of forecasts tart is done to reduce the forecast
     * length.
     */
    private TimeSpanComplexType _maxForecastLength;

    /**
     * (OPTIONAL, only supported for Delft-FEWS State workflow) Definition of
     * what states are exported from this State workflow.
     */
    private StateSelectionComplexType _stateSelection;

    /**
     * (OPTIONAL) Convenience option to write all exported state results to the
     * first forecasting time of the state workflow run. Since states are always
     * imported from time zero, this shift to zero is the other way around,
     * sending results to state runs that specify 'time zero is 3 days earlier
     * than forecast time' instead of 'time zero is forecast time'.
     */
    private boolean _shiftAllExportedStatesToTime0 = false;

    /**
     * keeps track of state for field: _shiftAllExportedStatesToTime0
     */
    private boolean _has_shiftAllExportedStatesToTime0;

    /**
     * When a run fails it is aborted and unlocked after a period of time
     */
    private CalendarTimeSpanComplexType _runExpiryTime;

    /**
     * Initial setting for check box on adhoc run dialog to allow scheduling.
     */
    private boolean _schedulingAllowed;

    /**
     * keeps track of state for field: _schedulingAllowed
     */
    private boolean _has_schedulingAllowed;

    /**
     * Maximum scheduling period for this workflow. Should be in the range from
     * 0 to infinity. Period of 0 implies no limit applied.
     */
    private TimeSpanComplexType _maxSchedulingPeriod;

    /**
     * Default scheduling period for this workflow. Should be in the range from
     * >0 to maximum scheduling period.
     */
    private TimeSpanComplexType _defaultSchedulingPeriod;

    /**
     * Minimum scheduling interval for this workflow. Should be in the range
     * from 0 to infinity. Period of 0 implies no limit applied. If set, then a
     * non-zero scheduling period shorter than the scheduling interval may only
     * be specified with a corresponding scheduling end time.
     */
    private TimeSpanComplexType _minSchedulingInterval;

    /**
     * MAXNUMBERRUNS: Maximum number of runs that may be started concurrently
     * Applies only to Adhoc or Scheduled runs.
     */
    private int _maxNumberRuns;

    /**
     * keeps track of state for field: _maxNumberRuns
     */
    private boolean _has_maxNumberRuns;

    /**
     * User group who is allowed to view run.
     */
    private java.lang.String _viewPermission;

    /**
     * * User group who is allowed to start run.
     */
    private java.lang.String _runPermission;

    /**
     * User group who is allowed to approve data for a run.
     */
    private java.lang.String _approvePermission;

    /**
     * User group who is allowed to delete runs by other users
     */
    private java.lang.String _deletePermission;

    /**
     * Indicates that ordinary users are allowed to delete their own unapproved
     * runs.
     */
    private boolean _deleteByCreatorAllowed;

    /**
     * keeps track of state for field: _deleteByCreatorAllowed
     */
    private boolean _has_deleteByCreatorAllowed;

    /**
     * Holds the choice between an editable properties group and module config properties. It stays
     * null until set, since the constructor does not create it.
     */
    private WorkflowDescriptorComplexTypeChoice _workflowDescriptorComplexTypeChoice;

    /**
     * * Defines the modifier groups that should be used for starting this
     * workflow. The same set of groups will be used for approving the results
     * of this workflow, and for the set of (immediate) output workflows. This
     * means that the selections of the data to approve in this workflow must be
     * a subset (region,parameter wise) of the selections of the input data. For
     * example, the region of the input correlation workflow must contain the
     * region of the output workflow (for a correlated station).
     */
    private EnabledModifierGroups _enabledModifierGroups;

    /**
     * * Maximum number of members from which the forecaster can select from.
     * 0=no restriction * on number of members.
     */
    private int _maxEnsembleParts;

    /**
     * keeps track of state for field: _maxEnsembleParts
     */
    private boolean _has_maxEnsembleParts;

    /**
     * Duration after which WaterCoach is notified of this workflow's
     * completion.
     */
    private CalendarTimeSpanComplexType _waterCoachDelay;

    /**
     * Timeout setting for this workflow. This workflow will be timed out if it
     * runs longer than this setting.
     */
    private TimeSpanComplexType _timeOut;

    /**
     * Define the EventCode for this Workflow's approval/publish events
     */
    private java.lang.String _approvalEventCode;

    /**
     * Used by PI Basin/Whatif to identify the default WhatIfTemplate to be used
     * to display Run results
     */
    private java.lang.String _whatIfTemplateId;

    // ----------------/
    // - Constructors -/
    // ----------------/

    public WorkflowDescriptorComplexType() {
        super();
        // The list is created eagerly, so every list method works on a new instance. An empty list
        // gives a count of 0 and an empty array, never null.
        this._inputWorkflowIdList = new java.util.ArrayList<java.lang.String>();
    }

    // -----------/
    // - Methods -/
    // -----------/

    /**
     * 
     * 
     * @param vInputWorkflowId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addInputWorkflowId(final java.lang.String vInputWorkflowId)
            throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Null and duplicate ids are kept as given, since ArrayList accepts
        // both.
        this._inputWorkflowIdList.add(vInputWorkflowId);
    }

    /**
     * 
     * 
     * @param index
     * @param vInputWorkflowId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addInputWorkflowId(final int index,
            final java.lang.String vInputWorkflowId)
            throws java.lang.IndexOutOfBoundsException {
        // ArrayList accepts any index from 0 to the current size, so an index equal to the size
        // appends. Any other index throws IndexOutOfBoundsException and leaves the list unchanged.
        this._inputWorkflowIdList.add(index, vInputWorkflowId);
    }

    /**
     * Method clearInputWorkflowId.
     */
    public void clearInputWorkflowId() {
        // Empties the list in place. Arrays returned earlier by getInputWorkflowId() are separate
        // and keep their contents.
        this._inputWorkflowIdList.clear();
    }

    /**
     * Method deleteAllowApprove.
     */
    public void deleteAllowApprove() {
        // Only the presence flag is cleared, and _allowApprove keeps its last value. For example,
        // after setAllowApprove(false) and then deleteAllowApprove(), hasAllowApprove() is false
        // but getAllowApprove() still returns false, not the initial true.
        this._has_allowApprove = false;
    }

    /**
     * Method deleteAllowEnsembleMemberSelection.
     */
    public void deleteAllowEnsembleMemberSelection() {
        // Resets the flag only. The stored value stays and is still returned by
        // getAllowEnsembleMemberSelection().
        this._has_allowEnsembleMemberSelection = false;
    }

    /**
     * Method deleteAllowSelection.
     */
    public void deleteAllowSelection() {
        // Resets the flag only. The field keeps whatever was last set and is not put back to
        // false.
        this._has_allowSelection = false;
    }

    /**
     * Method deleteAutoApprove.
     */
    public void deleteAutoApprove() {
        // Resets the flag only. getAutoApprove() keeps returning the last value set.
        this._has_autoApprove = false;
    }

    /**
     * Method deleteAutoSetSystemTime.
     */
    public void deleteAutoSetSystemTime() {
        // Resets the flag only. The value itself is left untouched.
        this._has_autoSetSystemTime = false;
    }

    /**
     * Method deleteDeleteByCreatorAllowed.
     */
    public void deleteDeleteByCreatorAllowed() {
        // Resets the flag only. getDeleteByCreatorAllowed() still returns the last value set.
        this._has_deleteByCreatorAllowed = false;
    }

    /**
     * Method deleteForecast.
     */
    public void deleteForecast() {
        // Resets the flag only. After setForecast(false) and a delete, getForecast() is still
        // false, not the initial true.
        this._has_forecast = false;
    }

    /**
     * Method deleteMaxEnsembleParts.
     */
    public void deleteMaxEnsembleParts() {
        // Resets the flag only. getMaxEnsembleParts() keeps returning the last number set.
        this._has_maxEnsembleParts = false;
    }

    /**
     * Method deleteMaxNumberRuns.
     */
    public void deleteMaxNumberRuns() {
        // Resets the flag only. getMaxNumberRuns() keeps returning the last number set.
        this._has_maxNumberRuns = false;
    }

    /**
     * Method deleteOnlyCheckThresholdsOfChangedSeries.
     */
    public void deleteOnlyCheckThresholdsOfChangedSeries() {
        // Resets the flag only. The stored value is left as it was.
        this._has_onlyCheckThresholdsOfChangedSeries = false;
    }

    /**
     * Method deleteSchedulingAllowed.
     */
    public void deleteSchedulingAllowed() {
        // Resets the flag only. The stored value is left as it was.
        this._has_schedulingAllowed = false;
    }

    /**
     * Method deleteShiftAllExportedStatesToTime0.
     */
    public void deleteShiftAllExportedStatesToTime0() {
        // Resets the flag only. The stored value is left as it was.
        this._has_shiftAllExportedStatesToTime0 = false;
    }

    /**
     * Method deleteShowWarningInLogCompletion.
     */
    public void deleteShowWarningInLogCompletion() {
        // Resets the flag only. The stored value is left as it was.
        this._has_showWarningInLogCompletion = false;
    }

    /**
     * Method deleteVisible.
     */
    public void deleteVisible() {
        // Resets the flag only. After setVisible(false) and a delete, getVisible() is still false,
        // not the initial true.
        this._has_visible = false;
    }

    /**
     * Method deleteWaitWhenAlreadyRunning.
     */
    public void deleteWaitWhenAlreadyRunning() {
        // Resets the flag only. The stored value is left as it was.
        this._has_waitWhenAlreadyRunning = false;
    }

    /**
     * Method enumerateInputWorkflowId.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration enumerateInputWorkflowId() {
        // The enumeration walks the live list. Adding or removing ids while it is in use makes the
        // ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(
                this._inputWorkflowIdList.iterator());
    }

    /**
     * Returns the value of field 'allowApprove'.
     * 
     * @return the value of field 'AllowApprove'.
     */
    public boolean getAllowApprove() {
        // Returns true when never set, from the field initializer. Use hasAllowApprove() to tell
        // that from an explicit true.
        return this._allowApprove;
    }

    /**
     * Returns the value of field 'allowEnsembleMemberSelection'.
     * 
     * @return the value of field 'AllowEnsembleMemberSelection'.
     */
    public boolean getAllowEnsembleMemberSelection() {
        // Returns false when never set, from the field initializer.
        return this._allowEnsembleMemberSelection;
    }

    /**
     * Returns the value of field 'allowSelection'. The field
     * 'allowSelection' has the following description:
     * If set to false, then this workflow will NOT be able to contain any
     * selections
     * 
     * @return the value of field 'AllowSelection'.
     */
    public boolean getAllowSelection() {
        // The field has no initializer, so this is false when never set.
        return this._allowSelection;
    }

    /**
     * Returns the value of field 'approvalEventCode'. The field
     * 'approvalEventCode' has the following description: Define the EventCode
     * for this Workflow's approval/publish events
     * 
     * @return the value of field 'ApprovalEventCode'.
     */
    public java.lang.String getApprovalEventCode() {
        return this._approvalEventCode;
    }

    /**
     * Returns the value of field 'approvePermission'.
     * 
     * @return the value of field 'ApprovePermission'.
     */
    public java.lang.String getApprovePermission() {
        return this._approvePermission;
    }

    /**
     * Returns the value of field 'autoApprove'.
     * 
     * @return the value of field 'AutoApprove'.
     */
    public boolean getAutoApprove() {
        // Returns false when never set.
        return this._autoApprove;
    }

    /**
     * Returns the value of field 'autoSetSystemTime'.
     * 
     * @return the value of field 'AutoSetSystemTime'.
     */
    public boolean getAutoSetSystemTime() {
        // Returns false when never set.
        return this._autoSetSystemTime;
    }

    /**
     * Returns the value of field 'cardinalTimeStep'. The field
     * 'cardinalTimeStep' has the following description: all time series of
     * this workflow run in this timeStep
     * 
     * @return the value of field 'CardinalTimeStep'.
     */
    public TimeStepComplexType getCardinalTimeStep() {
        // Returns the held object itself, not a copy, so changes made through it alter this
        // descriptor. It is null when never set.
        return this._cardinalTimeStep;
    }

    /**
     * Returns the value of field 'defaultSchedulingPeriod'. The
     * field 'defaultSchedulingPeriod' has the following description: Default
     * scheduling period for this workflow. Should be in the range from >0 to
     * maximum scheduling period.
     * 
     * @return the value of field 'DefaultSchedulingPeriod'.
     */
    public TimeSpanComplexType getDefaultSchedulingPeriod() {
        // Returns the held object itself, or null when never set. Object fields carry no presence
        // flag, so null marks absence.
        return this._defaultSchedulingPeriod;
    }

    /**
     * Returns the value of field 'deleteByCreatorAllowed'. The
     * field 'deleteByCreatorAllowed' has the following description:
     * Indicates that ordinary users are allowed to delete their own unapproved
     * runs.
     * 
     * @return the value of field 'DeleteByCreatorAllowed'.
     */
    public boolean getDeleteByCreatorAllowed() {
        return this._deleteByCreatorAllowed;
    }

    /**
     * Returns the value of field 'deletePermission'.
     * 
     * @return the value of field 'DeletePermission'.
     */
    public java.lang.String getDeletePermission() {
        return this._deletePermission;
    }

    /**
     * Returns the value of field 'description'.
     * 
     * @return the value of field 'Description'.
     */
    public java.lang.String getDescription() {
        return this._description;
    }

    /**
     * Returns the value of field 'enabledModifierGroups'. The field
     * 'enabledModifierGroups' has the following description: * Defines the
     * modifier groups that should be used for starting this workflow. The same
     * * set of groups will be used for approving the results of this workflow,
     * and * for the set of (immediate) output workflows. This means that * the
     * selections of the data to approve in this workflow must * be a subset
     * (region,parameter wise) of * the selections of the input data. For
     * example, the region * of the input correlation workflow must contain the
     * region of * the output workflow (for a correlated station).
     * 
     * @return the value of field 'EnabledModifierGroups'.
     */
    public EnabledModifierGroups getEnabledModifierGroups() {
        // Returns the held object itself, or null when never set.
        return this._enabledModifierGroups;
    }

    /**
     * Returns the value of field 'forecast'. The field 'forecast'
     * has the following description: Defines if a long forecast should be
     * done.
     * 
     * @return the value of field 'Forecast'.
     */
    public boolean getForecast() {
        // Returns true when never set, from the field initializer.
        return this._forecast;
    }

    /**
     * Returns the value of field 'id'. The field 'id' has the
     * following description: Unique id between all workflows
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId() {
        // Null until setId is called. Unlike the boolean fields there is no presence flag, so null
        // itself means absent.
        return this._id;
    }

    /**
     * 
     * 
     * @param index
     * @return the value of the InputWorkflowId at the given index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public java.lang.String getInputWorkflowId(final int index)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._inputWorkflowIdList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Returns the entry as stored, which is null if a null id was added.
        return _inputWorkflowIdList.get(index);
    }

    /**
     * Method getInputWorkflowId.Returns the contents of the collection in
     * an Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i> that
     * the Array returned is of exactly the correct length.</p>
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getInputWorkflowId() {
        // Passing a zero-length String[] makes toArray return a new array of exactly the list
        // size. For an empty list that empty array itself comes back. Changing the result never
        // changes the list.
        java.lang.String[] array = new java.lang.String[0];
        return this._inputWorkflowIdList
                .toArray(array);
    }

    /**
     * Method getInputWorkflowIdCount.
     * 
     * @return the size of this collection
     */
    public int getInputWorkflowIdCount() {
        // Duplicates and null entries are counted, since both can be added.
        return this._inputWorkflowIdList.size();
    }

    /**
     * Returns the value of field 'maxEnsembleParts'. The field
     * 'maxEnsembleParts' has the following description: * Maximum number of
     * members from which the forecaster can select from. 0=no restriction * on
     * number of members.
     * 
     * @return the value of field 'MaxEnsembleParts'.
     */
    public int getMaxEnsembleParts() {
        // Returns 0 when never set, which matches the no-restriction value in the field
        // description. Use hasMaxEnsembleParts() to tell them apart.
        return this._maxEnsembleParts;
    }

    /**
     * Returns the value of field 'maxForecastLength'. The field
     * 'maxForecastLength' has the following description: All forecasts will be
     * not longer than this. If minus, the minus has no effect. Else correction
     * of forecasts tart is done to reduce the forecast length.
     * 
     * @return the value of field 'MaxForecastLength'.
     */
    public TimeSpanComplexType getMaxForecastLength() {
        // Returns the held object itself, or null when never set.
        return this._maxForecastLength;
    }

    /**
     * Returns the value of field 'maxNumberRuns'. The field
     * 'maxNumberRuns' has the following description: MAXNUMBERRUNS: Maximum
     * number of runs that may be started concurrently Applies only to Adhoc or
     * Scheduled runs.
     * 
     * @return the value of field 'MaxNumberRuns'.
     */
    public int getMaxNumberRuns() {
        // Returns 0 when never set. Use hasMaxNumberRuns() to tell that from an explicit 0.
        return this._maxNumberRuns;
    }

    /**
     * Returns the value of field 'maxSchedulingPeriod'. The field
     * 'maxSchedulingPeriod' has the following description: Maximum scheduling
     * period for this workflow. Should be in the range from 0 to infinity.
     * Period of 0 implies no limit applied.
     * 
     * @return the value of field 'MaxSchedulingPeriod'.
     */
    public TimeSpanComplexType getMaxSchedulingPeriod() {
        // Returns the held object itself, or null when never set.
        return this._maxSchedulingPeriod;
    }

    /**
     * Returns the value of field 'minForecastLength'. The field
     * 'minForecastLength' has the following description: all forecasts will at
     * least as long as this time span. If minus then run to now. Else hard
     * optimization will be done. This ensures a minimum length of a forecast
     * for a given time step. No shorter forecast are possible. Resulting
     * timeseries will have last forecast timeStep == minus or == min forecast
     * length, or longer if importing longer time series. Resulting Parameter
     * and status .xml will have last locTime == minus or == forecast length or
     * longer if importing longer time series for a given region domain.
     * 
     * @return the value of field 'MinForecastLength'.
     */
    public TimeSpanComplexType getMinForecastLength() {
        // Returns the held object itself, or null when never set.
        return this._minForecastLength;
    }

    /**
     * Returns the value of field 'minSchedulingInterval'. The
     * field 'minSchedulingInterval' has the following description: Minimum
     * scheduling interval for this workflow. Should be in the range from 0 to
     * infinity. Period of 0 implies no limit applied. If set, then a non-zero
     * scheduling period shorter than the scheduling interval may only be
     * specified with a corresponding scheduling end time.
     * 
     * @return the value of field 'MinSchedulingInterval'.
     */
    public TimeSpanComplexType getMinSchedulingInterval() {
        return this._minSchedulingInterval;
    }

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName() {
        return this._name;
    }

    /**
     * Returns the value of field 'onlyCheckThresholdsOfChangedSeries'. The field
     * 'onlyCheckThresholdsOfChangedSeries' has the following description:
     * During finished run of workflow, check only thresholds of time series
     * that are actually changed
     * 
     * @return the value of field 'OnlyCheckThresholdsOfChangedSeries'.
     */
    public boolean getOnlyCheckThresholdsOfChangedSeries() {
        // Returns false when never set.
        return this._onlyCheckThresholdsOfChangedSeries;
    }

    /**
     * Returns the value of field 'runExpiryTime'. The field
     * 'runExpiryTime' has the following description: When a run fails it is
     * aborted and unlocked after a period of time
     * 
     * @return the value of field 'RunExpiryTime'.
     */
    public CalendarTimeSpanComplexType getRunExpiryTime() {
        // Returns the held object itself, or null when never set.
        return this._runExpiryTime;
    }

    /**
     * Returns the value of field 'runPermission'.
     * 
     * @return the value of field 'RunPermission'.
     */
    public java.lang.String getRunPermission() {
        return this._runPermission;
    }

    /**
     * Returns the value of field 'schedulingAllowed'. The field
     * 'schedulingAllowed' has the following description: Initial setting for
     * check box on adhoc run dialog to allow scheduling.
     * 
     * @return the value of field 'SchedulingAllowed'.
     */
    public boolean getSchedulingAllowed() {
        // The field has no initializer, so this is false when never set.
        return this._schedulingAllowed;
    }

    /**
     * Returns the value of field 'shiftAllExportedStatesToTime0'.
     * The field 'shiftAllExportedStatesToTime0' has the following description:
     * (OPTIONAL) Convenience option to write all exported state results to the
     * first forecasting time of the state workflow run. Since states are always
     * imported from time zero, this shift to zero is the other way around,
     * sending results to state runs that specify 'time zero is 3 days earlier
     * than forecast time' instead of 'time zero is forecast time'.
     * 
     * @return the value of field 'ShiftAllExportedStatesToTime0'.
     */
    public boolean getShiftAllExportedStatesToTime0() {
        // Returns false when never set.
        return this._shiftAllExportedStatesToTime0;
    }

    /**
     * Returns the value of field 'showWarningInLogCompletion'. The field
     * 'showWarningInLogCompletion' has the following description:
     * Show WARNING message in log when completing run, in case of many time
     * series it may slow down. If flag is not present default false (not
     * warning logged) is assumed.
     * 
     * @return the value of field 'ShowWarningInLogCompletion'.
     */
    public boolean getShowWarningInLogCompletion() {
        // Returns false when never set.
        return this._showWarningInLogCompletion;
    }

    /**
     * Returns the value of field 'stateSelection'. The field
     * 'stateSelection' has the following description: (OPTIONAL, only
     * supported for Delft-FEWS State workflow) Definition of what states are
     * exported from this State workflow.
     * 
     * @return the value of field 'StateSelection'.
     */
    public StateSelectionComplexType getStateSelection() {
        return this._stateSelection;
    }

    /**
     * Returns the value of field 'stateWorkflowId'. The field
     * 'stateWorkflowId' has the following description: id of workflow to
     * compute states
     * 
     * @return the value of field 'StateWorkflowId'.
     */
    public java.lang.String getStateWorkflowId() {
        return this._stateWorkflowId;
    }

    /**
     * Returns the value of field 'timeOut'. The field 'timeOut'
     * has the following description: Timeout setting for this workflow. This
     * workflow will be timed out if it runs longer than this setting.
     * 
     * @return the value of field 'TimeOut'.
     */
    public TimeSpanComplexType getTimeOut() {
        return this._timeOut;
    }

    /**
     * Returns the value of field 'timeZone'. The field 'timeZone'
     * has the following description: (OPTIONAL) The time zone in which to run
     * the workflow. If empty the general time zone is used. If time zone is
     * specified general time zone must be unset. The numeric option in the form
     * GMT+hh:mm is currently not supported as workflow option.
     * 
     * @return the value of field 'TimeZone'.
     */
    public java.lang.String getTimeZone() {
        return this._timeZone;
    }

    /**
     * Returns the value of field 'viewPermission'.
     * 
     * @return the value of field 'ViewPermission'.
     */
    public java.lang.String getViewPermission() {
        return this._viewPermission;
    }

    /**
     * Returns the value of field 'visible'. The field 'visible'
     * has the following description: Defines if this instance of workflow
     * should be visible in workflow selection of Display client
     * 
     * @return the value of field 'Visible'.
     */
    public boolean getVisible() {
        // Returns true when never set, from the field initializer. Use hasVisible() to see whether
        // it was configured.
        return this._visible;
    }

    /**
     * Returns the value of field 'waitWhenAlreadyRunning'. The
     * field 'waitWhenAlreadyRunning' has the following description: During
     * retrospective data entry, if an identical workflow already runs a
     * warming is logged normally the workflow will just run parallel to the
     * other one. This flag can indicate that NO parallel run may be executed,
     * and thus the workflow will be placed in waiting mode.
     * 
     * @return the value of field 'WaitWhenAlreadyRunning'.
     */
    public boolean getWaitWhenAlreadyRunning() {
        // Returns false when never set.
        return this._waitWhenAlreadyRunning;
    }

    /**
     * Returns the value of field 'waterCoachDelay'. The field
     * 'waterCoachDelay' has the following description: Duration after which
     * WaterCoach is notified of this workflow's completion.
     * 
     * @return the value of field 'WaterCoachDelay'.
     */
    public CalendarTimeSpanComplexType getWaterCoachDelay() {
        return this._waterCoachDelay;
    }

    /**
     * Returns the value of field 'whatIfTemplateId'. The field
     * 'whatIfTemplateId' has the following description: Used by PI Basin/Whatif
     * to identify the default WhatIfTemplate to be used to display Run
     * results
     * 
     * @return the value of field 'WhatIfTemplateId'.
     */
    public java.lang.String getWhatIfTemplateId() {
        return this._whatIfTemplateId;
    }

    /**
     * Returns the value of field 'workflowDescriptorComplexTypeChoice'.
     * 
     * @return the value of field
     * 'WorkflowDescriptorComplexTypeChoice'.
     */
    public WorkflowDescriptorComplexTypeChoice getWorkflowDescriptorComplexTypeChoice() {
        return this._workflowDescriptorComplexTypeChoice;
    }

    /**
     * Returns the value of field 'workflowFileName'. The field 'workflowFileName'has the following description: id of the Workflow that contains the
     * ModuleDescriptor(s) of this Workflow.
     * 
     * @return the value of field 'WorkflowFileName'.
     */
    public java.lang.String getWorkflowFileName() {
        return this._workflowFileName;
    }

    /**
     * Method hasAllowApprove.
     * 
     * @return true if at least one AllowApprove has been added
     */
    public boolean hasAllowApprove() {
        // True only after setAllowApprove has been called with no delete since. One call is
        // enough. The getter alone cannot show this, because the unset value true is also a valid
        // explicit value.
        return this._has_allowApprove;
    }

    /**
     * Method hasAllowEnsembleMemberSelection.
     * 
     * @return true if at least one AllowEnsembleMemberSelection has
     * been added
     */
    public boolean hasAllowEnsembleMemberSelection() {
        // True only between a call to the setter and the next delete.
        return this._has_allowEnsembleMemberSelection;
    }

    /**
     * Method hasAllowSelection.
     * 
     * @return true if at least one AllowSelection has been added
     */
    public boolean hasAllowSelection() {
        // True only between a call to the setter and the next delete. This is the only way to tell
        // an explicit false from the unset false.
        return this._has_allowSelection;
    }

    /**
     * Method hasAutoApprove.
     * 
     * @return true if at least one AutoApprove has been added
     */
    public boolean hasAutoApprove() {
        // True only between a call to the setter and the next delete.
        return this._has_autoApprove;
    }

    /**
     * Method hasAutoSetSystemTime.
     * 
     * @return true if at least one AutoSetSystemTime has been added
     */
    public boolean hasAutoSetSystemTime() {
        // True only between a call to the setter and the next delete.
        return this._has_autoSetSystemTime;
    }

    /**
     * Method hasDeleteByCreatorAllowed.
     * 
     * @return true if at least one DeleteByCreatorAllowed has been
     * added
     */
    public boolean hasDeleteByCreatorAllowed() {
        // True only between a call to the setter and the next delete. The unset value false reads
        // the same as an explicit false.
        return this._has_deleteByCreatorAllowed;
    }

    /**
     * Method hasForecast.
     * 
     * @return true if at least one Forecast has been added
     */
    public boolean hasForecast() {
        // True only between a call to the setter and the next delete. The unset value true reads
        // the same as an explicit true.
        return this._has_forecast;
    }

    /**
     * Method hasMaxEnsembleParts.
     * 
     * @return true if at least one MaxEnsembleParts has been added
     */
    public boolean hasMaxEnsembleParts() {
        // True only between a call to the setter and the next delete. This is needed because an
        // unset field and an explicit 0 both read 0.
        return this._has_maxEnsembleParts;
    }

    /**
     * Method hasMaxNumberRuns.
     * 
     * @return true if at least one MaxNumberRuns has been added
     */
    public boolean hasMaxNumberRuns() {
        // True only between a call to the setter and the next delete. An unset field and an
        // explicit 0 both read 0.
        return this._has_maxNumberRuns;
    }

    /**
     * Method hasOnlyCheckThresholdsOfChangedSeries.
     * 
     * @return true if at least one OnlyCheckThresholdsOfChangedSeries has been added
     */
    public boolean hasOnlyCheckThresholdsOfChangedSeries() {
        // True only between a call to the setter and the next delete.
        return this._has_onlyCheckThresholdsOfChangedSeries;
    }

    /**
     * Method hasSchedulingAllowed.
     * 
     * @return true if at least one SchedulingAllowed has been
     * added
     */
    public boolean hasSchedulingAllowed() {
        // True only between a call to the setter and the next delete.
        return this._has_schedulingAllowed;
    }

    /**
     * Method hasShiftAllExportedStatesToTime0.
     * 
     * @return true if at least one ShiftAllExportedStatesToTime0 has
     * been added
     */
    public boolean hasShiftAllExportedStatesToTime0() {
        // True only between a call to the setter and the next delete.
        return this._has_shiftAllExportedStatesToTime0;
    }

    /**
     * Method hasShowWarningInLogCompletion.
     * 
     * @return true if at least one ShowWarningInLogCompletion has
     * been added
     */
    public boolean hasShowWarningInLogCompletion() {
        // True only between a call to the setter and the next delete.
        return this._has_showWarningInLogCompletion;
    }

    /**
     * Method hasVisible.
     * 
     * @return true if at least one Visible has been added
     */
    public boolean hasVisible() {
        // True only between a call to the setter and the next delete. The unset value true reads
        // the same as an explicit true.
        return this._has_visible;
    }

    /**
     * Method hasWaitWhenAlreadyRunning.
     * 
     * @return true if at least one WaitWhenAlreadyRunning has been
     * added
     */
    public boolean hasWaitWhenAlreadyRunning() {
        // True only between a call to the setter and the next delete.
        return this._has_waitWhenAlreadyRunning;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            // Runs the full schema validation. Any ValidationException becomes false and its
            // message is lost, so call validate() directly to see the reason.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException when
     * objects within the graph are not valid according to the structural
     * constraints defined in the XML Schema or if there is an error accessing
     * data objects.
     * @throws org.exolab.castor.xml.ValidationException Signals
     * that the processed object failed validation.
     */
    public void marshal(final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor's Marshaller writes this object as XML text using the descriptor classes for this
        // type. An object that fails validation surfaces as ValidationException.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        // Emits SAX events to the handler instead of writing text. The same validation applies as
        // for the Writer form.
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeInputWorkflowId.
     * 
     * @param vInputWorkflowId
     * @return true if the object was removed from the collection.
     */
    public boolean removeInputWorkflowId(final java.lang.String vInputWorkflowId) {
        // Only the first entry equal to the argument is removed, and any further duplicates stay.
        // The result is false when nothing matched, including on an empty list.
        boolean removed = _inputWorkflowIdList.remove(vInputWorkflowId);
        return removed;
    }

    /**
     * Sets the value of field 'allowApprove'. The field 'allowApprove' has the
     * following description: Indicates whether this workflow allows approval
     * (not generic) or not (generic)
     * 
     * @param allowApprove the value of field 'allowApprove'.
     */
    public void setAllowApprove(final boolean allowApprove) {
        this._allowApprove = allowApprove;
        // Value and flag are set together. Passing the initial value still marks the field as
        // present: setAllowApprove(true) leaves getAllowApprove() at true but turns
        // hasAllowApprove() from false to true.
        this._has_allowApprove = true;
    }

    /**
     * Sets the value of field 'allowEnsembleMemberSelection'. The
     * field 'allowEnsembleMemberSelection' has the following description:
     * Allows the user to select ensemble members in Scheduling dialog. If flag
     * is not present, default false is assumed.
     * 
     * @param allowEnsembleMemberSelection the value of field
     * 'allowEnsembleMemberSelection'.
     */
    public void setAllowEnsembleMemberSelection(final boolean allowEnsembleMemberSelection) {
        this._allowEnsembleMemberSelection = allowEnsembleMemberSelection;
        // The flag is set even when the value equals the initial false.
        this._has_allowEnsembleMemberSelection = true;
    }

    /**
     * Sets the value of field 'allowSelection'. The field
     * 'allowSelection' has the following description: If set to false, then
     * this workflow will NOT be able to contain any selections
     * 
     * @param allowSelection the value of field 'allowSelection'.
     */
    public void setAllowSelection(final boolean allowSelection) {
        this._allowSelection = allowSelection;
        // The flag is set even for false, which is also the value when never set.
        this._has_allowSelection = true;
    }

    /**
     * Sets the value of field 'approvalEventCode'. The field
     * 'approvalEventCode' has the following description: Define the EventCode
     * for this Workflow's approval/publish events
     * 
     * @param approvalEventCode the value of field 'approvalEventCode'.
     */
    public void setApprovalEventCode(final java.lang.String approvalEventCode) {
        this._approvalEventCode = approvalEventCode;
    }

    /**
     * Sets the value of field 'approvePermission'.
     * 
     * @param approvePermission the value of field 'approvePermission'.
     */
    public void setApprovePermission(final java.lang.String approvePermission) {
        this._approvePermission = approvePermission;
    }

    /**
     * Sets the value of field 'autoApprove'.
     * 
     * @param autoApprove the value of field 'autoApprove'.
     */
    public void setAutoApprove(final boolean autoApprove) {
        this._autoApprove = autoApprove;
        // The flag is set even when the value equals the initial false.
        this._has_autoApprove = true;
    }

    /**
     * Sets the value of field 'autoSetSystemTime'.
     * 
     * @param autoSetSystemTime the value of field 'autoSetSystemTime'.
     */
    public void setAutoSetSystemTime(final boolean autoSetSystemTime) {
        this._autoSetSystemTime = autoSetSystemTime;
        // The flag is set even when the value equals the initial false.
        this._has_autoSetSystemTime = true;
    }

    /**
     * Sets the value of field 'cardinalTimeStep'. The field
     * 'cardinalTimeStep' has the following description: all time series of
     * this workflow run in this timeStep
     * 
     * @param cardinalTimeStep the value of field 'cardinalTimeStep'.
     */
    public void setCardinalTimeStep(final TimeStepComplexType cardinalTimeStep) {
        // Stores the reference as given. Passing null clears the field, since object fields have
        // no separate delete method.
        this._cardinalTimeStep = cardinalTimeStep;
    }

    /**
     * Sets the value of field 'defaultSchedulingPeriod'. The field
     * 'defaultSchedulingPeriod' has the following description: Default
     * scheduling period for this workflow. Should be in the range from >0 to
     * maximum scheduling period.
     * 
     * @param defaultSchedulingPeriod the value of field
     * 'defaultSchedulingPeriod'.
     */
    public void setDefaultSchedulingPeriod(final TimeSpanComplexType defaultSchedulingPeriod) {
        this._defaultSchedulingPeriod = defaultSchedulingPeriod;
    }

    /**
     * Sets the value of field 'deleteByCreatorAllowed'. The field
     * 'deleteByCreatorAllowed' has the following description: Indicates that
     * ordinary users are allowed to delete their own unapproved runs.
     * 
     * @param deleteByCreatorAllowed the value of field
     * 'deleteByCreatorAllowed'.
     */
    public void setDeleteByCreatorAllowed(final boolean deleteByCreatorAllowed) {
        this._deleteByCreatorAllowed = deleteByCreatorAllowed;
        // The flag is set even for false, which is also the value when never set.
        this._has_deleteByCreatorAllowed = true;
    }

    /**
     * Sets the value of field 'deletePermission'.
     * 
     * @param deletePermission the value of field 'deletePermission'.
     */
    public void setDeletePermission(final java.lang.String deletePermission) {
        this._deletePermission = deletePermission;
    }

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(final java.lang.String description) {
        this._description = description;
    }

    /**
     * Sets the value of field 'enabledModifierGroups'. The field
     * 'enabledModifierGroups' has the following description: * Defines the
     * modifier groups that should be used for starting this workflow. The same
     * * set of groups will be used for approving the results of this workflow,
     * and * for the set of (immediate) output workflows. This means that * the
     * selections of the data to approve in this workflow must * be a subset
     * (region,parameter wise) of * the selections of the input data. For
     * example, the region * of the input correlation workflow must contain the
     * region of * the output workflow (for a correlated station).
     * 
     * @param enabledModifierGroups the value of field
     * 'enabledModifierGroups'.
     */
    public void setEnabledModifierGroups(final EnabledModifierGroups enabledModifierGroups) {
        // Stores the reference as given, so the caller and this descriptor share the same object.
        this._enabledModifierGroups = enabledModifierGroups;
    }

    /**
     * Sets the value of field 'forecast'. The field 'forecast' has the following
     * description: Defines if a long forecast should be done.
     * 
     * @param forecast the value of field 'forecast'.
     */
    public void setForecast(final boolean forecast) {
        this._forecast = forecast;
        // The flag is set even when the value equals the initial true.
        this._has_forecast = true;
    }

    /**
     * Sets the value of field 'id'. The field 'id' has the
     * following description: Unique id between all workflows
     * 
     * @param id the value of field 'id'.
     */
    public void setId(final java.lang.String id) {
        this._id = id;
    }

    /**
     * 
     * 
     * @param index
     * @param vInputWorkflowId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setInputWorkflowId(final int index,
            final java.lang.String vInputWorkflowId)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._inputWorkflowIdList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces an entry in place, so the list size does not change.
        this._inputWorkflowIdList.set(index, vInputWorkflowId);
    }

    /**
     * 
     * 
     * @param vInputWorkflowIdArray
     */
    public void setInputWorkflowId(final java.lang.String[] vInputWorkflowIdArray) {
        // -- copy array
        _inputWorkflowIdList.clear();

        // The list is cleared before the array is read. A null array therefore empties the list
        // and then throws NullPointerException. Otherwise ids are copied in array order, with
        // duplicates kept.
        for (int i = 0; i < vInputWorkflowIdArray.length; i++) {
            this._inputWorkflowIdList.add(vInputWorkflowIdArray[i]);
        }
    }

    /**
     * Sets the value of field 'maxEnsembleParts'. The field
     * 'maxEnsembleParts' has the following description: * Maximum number of
     * members from which the forecaster can select from. 0=no restriction * on
     * number of members.
     * 
     * @param maxEnsembleParts the value of field 'maxEnsembleParts'.
     */
    public void setMaxEnsembleParts(final int maxEnsembleParts) {
        this._maxEnsembleParts = maxEnsembleParts;
        // Any int is stored, negatives included. 0 is the value the field description gives for no
        // restriction, and it still sets the flag, so hasMaxEnsembleParts() tells an explicit 0
        // from an unset field.
        this._has_maxEnsembleParts = true;
    }

    /**
     * Sets the value of field 'maxForecastLength'. The field
     * 'maxForecastLength' has the following description: All forecasts will be
     * not longer than this. If minus, the minus has no effect. Else correction
     * of forecasts tart is done to reduce the forecast length.
     * 
     * @param maxForecastLength the value of field 'maxForecastLength'.
     */
    public void setMaxForecastLength(final TimeSpanComplexType maxForecastLength) {
        this._maxForecastLength = maxForecastLength;
    }

    /**
     * Sets the value of field 'maxNumberRuns'. The field 'maxNumberRuns' has
     * the following description: MAXNUMBERRUNS: Maximum number of runs that may
     * be started concurrently Applies only to Adhoc or Scheduled runs.
     * 
     * @param maxNumberRuns the value of field 'maxNumberRuns'.
     */
    public void setMaxNumberRuns(final int maxNumberRuns) {
        this._maxNumberRuns = maxNumberRuns;
        // Any int is stored. An explicit 0 sets the flag, while an unset field also reads 0 but
        // with the flag false.
        this._has_maxNumberRuns = true;
    }

    /**
     * Sets the value of field 'maxSchedulingPeriod'. The field
     * 'maxSchedulingPeriod' has the following description: Maximum scheduling
     * period for this workflow. Should be in the range from 0 to infinity.
     * Period of 0 implies no limit applied.
     * 
     * @param maxSchedulingPeriod the value of field
     * 'maxSchedulingPeriod'.
     */
    public void setMaxSchedulingPeriod(final TimeSpanComplexType maxSchedulingPeriod) {
        this._maxSchedulingPeriod = maxSchedulingPeriod;
    }

    /**
     * Sets the value of field 'minForecastLength'. The field
     * 'minForecastLength' has the following description: all forecasts will at
     * least as long as this time span. If minus then run to now. Else hard
     * optimization will be done. This ensures a minimum length of a forecast
     * for a given time step. No shorter forecast are possible. Resulting
     * timeseries will have last forecast timeStep == minus or == min forecast
     * length, or longer if importing longer time series. Resulting Parameter
     * and status .xml will have last locTime == minus or == forecast length or
     * longer if importing longer time series for a given region domain.
     * 
     * @param minForecastLength the value of field 'minForecastLength'.
     */
    public void setMinForecastLength(final TimeSpanComplexType minForecastLength) {
        this._minForecastLength = minForecastLength;
    }

    /**
     * Sets the value of field 'minSchedulingInterval'. The field
     * 'minSchedulingInterval' has the following description: Minimum
     * scheduling interval for this workflow. Should be in the range from 0 to
     * infinity. Period of 0 implies no limit applied. If set, then a non-zero
     * scheduling period shorter than the scheduling interval may only be
     * specified with a corresponding scheduling end time.
     * 
     * @param minSchedulingInterval the value of field
     * 'minSchedulingInterval'.
     */
    public void setMinSchedulingInterval(final TimeSpanComplexType minSchedulingInterval) {
        this._minSchedulingInterval = minSchedulingInterval;
    }

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(final java.lang.String name) {
        this._name = name;
    }

    /**
     * Sets the value of field 'onlyCheckThresholdsOfChangedSeries'. The field
     * 'onlyCheckThresholdsOfChangedSeries' has the following description:
     * During finished run of workflow, check only thresholds of time series
     * that are actually changed
     * 
     * @param onlyCheckThresholdsOfChangedSeries the value of field 'onlyCheckThresholdsOfChangedSeries'.
     */
    public void setOnlyCheckThresholdsOfChangedSeries(final boolean onlyCheckThresholdsOfChangedSeries) {
        this._onlyCheckThresholdsOfChangedSeries = onlyCheckThresholdsOfChangedSeries;
        // The flag is set even when the value equals the initial false.
        this._has_onlyCheckThresholdsOfChangedSeries = true;
    }

    /**
     * Sets the value of field 'runExpiryTime'. The field
     * 'runExpiryTime' has the following description: When a run fails it is
     * aborted and unlocked after a period of time
     * 
     * @param runExpiryTime the value of field 'runExpiryTime'.
     */
    public void setRunExpiryTime(final CalendarTimeSpanComplexType runExpiryTime) {
        this._runExpiryTime = runExpiryTime;
    }

    /**
     * Sets the value of field 'runPermission'.
     * 
     * @param runPermission the value of field 'runPermission'.
     */
    public void setRunPermission(final java.lang.String runPermission) {
        this._runPermission = runPermission;
    }

    /**
     * Sets the value of field 'schedulingAllowed'. The field
     * 'schedulingAllowed' has the following description: Initial setting for
     * check box on adhoc run dialog to allow scheduling.
     * 
     * @param schedulingAllowed the value of field 'schedulingAllowed'
     */
    public void setSchedulingAllowed(final boolean schedulingAllowed) {
        this._schedulingAllowed = schedulingAllowed;
        // The flag is set even for false, which is also the value when never set.
        this._has_schedulingAllowed = true;
    }

    /**
     * Sets the value of field 'shiftAllExportedStatesToTime0'.
     * The field 'shiftAllExportedStatesToTime0' has the following description:
     * (OPTIONAL) Convenience option to write all exported state results to the
     * first forecasting time of the state workflow run. Since states are always
     * imported from time zero, this shift to zero is the other way around,
     * sending results to state runs that specify 'time zero is 3 days earlier
     * than forecast time' instead of 'time zero is forecast time'.
     * 
     * @param shiftAllExportedStatesToTime0 the value of field 'shiftAllExportedStatesToTime0'.
     */
    public void setShiftAllExportedStatesToTime0(final boolean shiftAllExportedStatesToTime0) {
        this._shiftAllExportedStatesToTime0 = shiftAllExportedStatesToTime0;
        // The flag is set even when the value equals the initial false.
        this._has_shiftAllExportedStatesToTime0 = true;
    }

    /**
     * Sets the value of field 'showWarningInLogCompletion'. The field
     * 'showWarningInLogCompletion' has the following description:
     * Show WARNING message in log when completing run, in case of many time
     * series it may slow down. If flag is not present default false (not
     * warning logged) is assumed.
     * 
     * @param showWarningInLogCompletion the value of field 'showWarningInLogCompletion'.
     */
    public void setShowWarningInLogCompletion(final boolean showWarningInLogCompletion) {
        this._showWarningInLogCompletion = showWarningInLogCompletion;
        // The flag is set even when the value equals the initial false.
        this._has_showWarningInLogCompletion = true;
    }

    /**
     * Sets the value of field 'stateSelection'. The field
     * 'stateSelection' has the following description: (OPTIONAL, only
     * supported for Delft-FEWS State workflow) Definition of what states are
     * exported from this State workflow.
     * 
     * @param stateSelection the value of field 'stateSelection'.
     */
    public void setStateSelection(final StateSelectionComplexType stateSelection) {
        this._stateSelection = stateSelection;
    }

    /**
     * Sets the value of field 'stateWorkflowId'. The field
     * 'stateWorkflowId' has the following description: id of workflow to
     * compute states
     * 
     * @param stateWorkflowId the value of field 'stateWorkflowId'.
     */
    public void setStateWorkflowId(final java.lang.String stateWorkflowId) {
        this._stateWorkflowId = stateWorkflowId;
    }

    /**
     * Sets the value of field 'timeOut'. The field 'timeOut'
     * has the following description: Timeout setting for this workflow. This
     * workflow will be timed out if it runs longer than this setting.
     * 
     * @param timeOut the value of field 'timeOut'.
     */
    public void setTimeOut(final TimeSpanComplexType timeOut) {
        this._timeOut = timeOut;
    }

    /**
     * Sets the value of field 'timeZone'. The field 'timeZone'
     * has the following description: (OPTIONAL) The time zone in which to run
     * the workflow. If empty the general time zone is used. If time zone is
     * specified general time zone must be unset. The numeric option in the form
     * GMT+hh:mm is currently not supported as workflow option.
     * 
     * @param timeZone the value of field 'timeZone'.
     */
    public void setTimeZone(final java.lang.String timeZone) {
        this._timeZone = timeZone;
    }

    /**
     * Sets the value of field 'viewPermission'.
     * 
     * @param viewPermission the value of field 'viewPermission'.
     */
    public void setViewPermission(final java.lang.String viewPermission) {
        this._viewPermission = viewPermission;
    }

    /**
     * Sets the value of field 'visible'. The field 'visible' has the following
     * description: Defines if this instance of workflow should be visible in
     * workflow selection of Display client
     * 
     * @param visible the value of field 'visible'.
     */
    public void setVisible(final boolean visible) {
        this._visible = visible;
        // The flag is set even when the value equals the initial true.
        this._has_visible = true;
    }

    /**
     * Sets the value of field 'waitWhenAlreadyRunning'. The field
     * 'waitWhenAlreadyRunning' has the following description: During
     * retrospective data entry, if an identical workflow already runs a
     * warming is logged normally the workflow will just run parallel to the
     * other one. This flag can indicate that NO parallel run may be executed,
     * and thus the workflow will be placed in waiting mode.
     * 
     * @param waitWhenAlreadyRunning the value of field 'waitWhenAlreadyRunning'.
     */
    public void setWaitWhenAlreadyRunning(final boolean waitWhenAlreadyRunning) {
        this._waitWhenAlreadyRunning = waitWhenAlreadyRunning;
        // The flag is set even when the value equals the initial false.
        this._has_waitWhenAlreadyRunning = true;
    }

    /**
     * Sets the value of field 'waterCoachDelay'. The field
     * 'waterCoachDelay' has the following description: Duration after which
     * WaterCoach is notified of this workflow's completion.
     * 
     * @param waterCoachDelay the value of field 'waterCoachDelay'.
     */
    public void setWaterCoachDelay(final CalendarTimeSpanComplexType waterCoachDelay) {
        this._waterCoachDelay = waterCoachDelay;
    }

    /**
     * Sets the value of field 'whatIfTemplateId'. The field
     * 'whatIfTemplateId' has the following description: Used by PI Basin/Whatif
     * to identify the default WhatIfTemplate to be used to display Run
     * results
     * 
     * @param whatIfTemplateId the value of field 'whatIfTemplateId'.
     */
    public void setWhatIfTemplateId(final java.lang.String whatIfTemplateId) {
        this._whatIfTemplateId = whatIfTemplateId;
    }

    /**
     * Sets the value of field 'workflowDescriptorComplexTypeChoice'.
     * 
     * @param workflowDescriptorComplexTypeChoice the value of
     * field 'workflowDescriptorComplexTypeChoice'.
     */
    public void setWorkflowDescriptorComplexTypeChoice(final WorkflowDescriptorComplexTypeChoice workflowDescriptorComplexTypeChoice) {
        // Held by reference and may be null. Which branch of the choice is filled is not checked
        // here, only when validation runs.
        this._workflowDescriptorComplexTypeChoice = workflowDescriptorComplexTypeChoice;
    }

    /**
     * Sets the value of field 'workflowFileName'. The field
     * 'workflowFileName' has the following description: id of the Workflow that
     * contains the ModuleDescriptor(s) of this Workflow.
     * 
     * @param workflowFileName the value of field 'workflowFileName'.
     */
    public void setWorkflowFileName(final java.lang.String workflowFileName) {
        this._workflowFileName = workflowFileName;
    }

    /**
     * Method unmarshalWorkflowDescriptorComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.WorkflowDescriptorComplexType
     */
    public static nl.ixvodex.fews.castor.WorkflowDescriptorComplexType unmarshalWorkflowDescriptorComplexType(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because this class is passed to the Unmarshaller as the target type.
        return (nl.ixvodex.fews.castor.WorkflowDescriptorComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(
                nl.ixvodex.fews.castor.WorkflowDescriptorComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A new Validator is made on each call, so no state carries over between validations.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

    /**
     * Returns the value of field 'moduleConfigProperties'.
     * 
     * @return the value of field 'ModuleConfigProperties'.
     */
    public PropertiesComplexType getModuleConfigProperties()
    {
        if (this._workflowDescriptorComplexTypeChoice != null) {
            return this._workflowDescriptorComplexTypeChoice.getModuleConfigProperties();
        }
        return this._moduleConfigProperties;
    }

}
