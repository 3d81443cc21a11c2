package nl.ixvodex.fews.castor;

/**
 * Holds one workflow descriptor for XML binding through Castor. A boolean or int field cannot be
 * null, so each optional primitive has a matching _has_ flag that records whether it was given.
 * String and object fields have no flag and are null when absent. Until a setter runs, visible,
 * forecast and allowApprove read true, and every other boolean reads false. maxNumberRuns and
 * maxEnsembleParts read 0, and every has flag is false.
 */
public class WorkflowDescriptorComplexType implements 
        java.io.Serializable
{


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Workflow identifier
     */
    private java.lang.String _id;

    /**
     * State workflow identifier
     */
    private java.lang.String _stateWorkflowId;

    /**
     * Workflow name
     */
    private java.lang.String _name;

    /**
     * Whether the workflow is visible. Default is true.
     */
    private boolean _visible = true;

    /**
     * keeps track of state for field: _visible
     */
    private boolean _has_visible;

    /**
     * Whether this is a forecast workflow. Default is true.
     */
    private boolean _forecast = true;

    /**
     * keeps track of state for field: _forecast
     */
    private boolean _has_forecast;

    /**
     * Whether approving workflow runs is allowed. Default is true.
     */
    private boolean _allowApprove = true;

    /**
     * keeps track of state for field: _allowApprove
     */
    private boolean _has_allowApprove;

    /**
     * Whether workflow runs are approved automatically. Default is
     *  false.
     */
    private boolean _autoApprove = false;

    /**
     * keeps track of state for field: _autoApprove
     */
    private boolean _has_autoApprove;

    /**
     * Description of the workflow
     */
    private java.lang.String _description;

    /**
     * Time zone of the workflow
     */
    private java.lang.String _timeZone;

    /**
     * Cardinal time step
     */
    private TimeStepComplexType _cardinalTimeStep;

    /**
     * Whether all exported states are shifted to time zero. Default
     *  is false.
     */
    private boolean _shiftAllExportedStatesToTime0 = false;

    /**
     * keeps track of state for field: _shiftAllExportedStatesToTime0
     */
    private boolean _has_shiftAllExportedStatesToTime0;

    /**
     * Duration after which run data expires
     */
    private TimeSpanComplexType _runExpiryTime;

    /**
     * Allow/disallow scheduling of workflow runs
     */
    private boolean _schedulingAllowed;

    /**
     * keeps track of state for field: _schedulingAllowed
     */
    private boolean _has_schedulingAllowed;

    /**
     * Maximum scheduling period
     */
    private TimeSpanComplexType _maxSchedulingPeriod;

    /**
     * Default scheduling period
     */
    private TimeSpanComplexType _defaultSchedulingPeriod;

    /**
     * Minimum scheduling interval
     */
    private TimeSpanComplexType _minSchedulingInterval;

    /**
     * Maximum number of runs
     */
    private int _maxNumberRuns;

    /**
     * keeps track of state for field: _maxNumberRuns
     */
    private boolean _has_maxNumberRuns;

    /**
     * Permission name for viewing this workflow
     */
    private java.lang.String _viewPermission;

    /**
     * Permission name for running this workflow
     */
    private java.lang.String _runPermission;

    /**
     * Permission name for approving this workflow
     */
    private java.lang.String _approvePermission;

    /**
     * Permission name for deleting workflow runs
     */
    private java.lang.String _deletePermission;

    /**
     * Whether the creator is allowed to delete workflow runs
     */
    private boolean _deleteByCreatorAllowed;

    /**
     * keeps track of state for field: _deleteByCreatorAllowed
     */
    private boolean _has_deleteByCreatorAllowed;

    /**
     * Module configuration properties at workflow scope level
     */
    private PropertiesComplexType _moduleConfigProperties;

    /**
     * Modifier groups that are enabled in a run
     */
    private EnabledModifierGroups _enabledModifierGroups;

    /**
     * Maximum number of ensemble parts allowed in a workflow
     */
    private int _maxEnsembleParts;

    /**
     * keeps track of state for field: _maxEnsembleParts
     */
    private boolean _has_maxEnsembleParts;


      //-----------/
     //- Methods -/
    //-----------/

    public void deleteAllowApprove()
    {
        // Only the presence flag is cleared. _allowApprove keeps its last value, so
        // getAllowApprove() still returns it, or true if it was never set. Callers that must tell
        // "absent" apart have to ask hasAllowApprove().
        this._has_allowApprove= false;
    } //-- void deleteAllowApprove() 

    public void deleteAutoApprove()
    {
        // The value is kept. getAutoApprove() still returns the last value set, or false if it was
        // never set.
        this._has_autoApprove= false;
    } //-- void deleteAutoApprove() 

    public void deleteDeleteByCreatorAllowed()
    {
        // The value is kept. getDeleteByCreatorAllowed() keeps returning the last value set, or
        // false if it was never set.
        this._has_deleteByCreatorAllowed= false;
    } //-- void deleteDeleteByCreatorAllowed() 

    public void deleteForecast()
    {
        // The value is kept. getForecast() keeps returning the last value set, or true if it was
        // never set.
        this._has_forecast= false;
    } //-- void deleteForecast() 

    public void deleteMaxEnsembleParts()
    {
        // The number is kept. getMaxEnsembleParts() still returns the previous limit, or 0 if none
        // was ever set.
        this._has_maxEnsembleParts= false;
    } //-- void deleteMaxEnsembleParts() 

    public void deleteMaxNumberRuns()
    {
        // The number is kept. getMaxNumberRuns() still returns the previous limit, or 0 if none
        // was ever set.
        this._has_maxNumberRuns= false;
    } //-- void deleteMaxNumberRuns() 

    public void deleteSchedulingAllowed()
    {
        // The value is kept. getSchedulingAllowed() keeps returning the last value set, or false
        // if it was never set.
        this._has_schedulingAllowed= false;
    } //-- void deleteSchedulingAllowed() 

    public void deleteShiftAllExportedStatesToTime0()
    {
        // The value is kept. The getter keeps returning the last value set, or false if it was
        // never set.
        this._has_shiftAllExportedStatesToTime0= false;
    } //-- void deleteShiftAllExportedStatesToTime0() 

    public void deleteVisible()
    {
        // The value is kept. getVisible() keeps returning the last value set, or true if it was
        // never set.
        this._has_visible= false;
    } //-- void deleteVisible() 

    /**
     * Returns the value of field 'allowApprove'.
     * 
     * @return the value of field 'AllowApprove'.
     */
    public boolean getAllowApprove()
    {
        // Returns true both when approving was explicitly allowed and when the field was never
        // given. hasAllowApprove() separates the two cases.
        return this._allowApprove;
    } //-- boolean getAllowApprove() 

    /**
     * Returns the value of field 'approvePermission'.
     * 
     * @return the value of field 'ApprovePermission'.
     */
    public java.lang.String getApprovePermission()
    {
        return this._approvePermission;
    } //-- java.lang.String getApprovePermission() 

    /**
     * Returns the value of field 'autoApprove'.
     * 
     * @return the value of field 'AutoApprove'.
     */
    public boolean getAutoApprove()
    {
        return this._autoApprove;
    } //-- boolean getAutoApprove() 

    /**
     * Returns the value of field 'cardinalTimeStep'.
     * 
     * @return the value of field 'CardinalTimeStep'.
     */
    public TimeStepComplexType getCardinalTimeStep()
    {
        // Null when no cardinal time step was given. No presence flag exists for object fields.
        return this._cardinalTimeStep;
    } //-- TimeStepComplexType getCardinalTimeStep() 

    /**
     * Returns the value of field 'defaultSchedulingPeriod'.
     * 
     * @return the value of field 'DefaultSchedulingPeriod'.
     */
    public TimeSpanComplexType getDefaultSchedulingPeriod()
    {
        return this._defaultSchedulingPeriod;
    } //-- TimeSpanComplexType getDefaultSchedulingPeriod() 

    /**
     * Returns the value of field 'deleteByCreatorAllowed'.
     * 
     * @return the value of field 'DeleteByCreatorAllowed'.
     */
    public boolean getDeleteByCreatorAllowed()
    {
        // Returns false both for an explicit false and for a field that was never given.
        return this._deleteByCreatorAllowed;
    } //-- boolean getDeleteByCreatorAllowed() 

    /**
     * Returns the value of field 'deletePermission'.
     * 
     * @return the value of field 'DeletePermission'.
     */
    public java.lang.String getDeletePermission()
    {
        return this._deletePermission;
    } //-- java.lang.String getDeletePermission() 

    /**
     * Returns the value of field 'description'.
     * 
     * @return the value of field 'Description'.
     */
    public java.lang.String getDescription()
    {
        return this._description;
    } //-- java.lang.String getDescription() 

    /**
     * Returns the value of field 'enabledModifierGroups'.
     * 
     * @return the value of field 'EnabledModifierGroups'.
     */
    public EnabledModifierGroups getEnabledModifierGroups()
    {
        return this._enabledModifierGroups;
    } //-- EnabledModifierGroups getEnabledModifierGroups() 

    /**
     * Returns the value of field 'forecast'.
     * 
     * @return the value of field 'Forecast'.
     */
    public boolean getForecast()
    {
        return this._forecast;
    } //-- boolean getForecast() 

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId()
    {
        return this._id;
    } //-- java.lang.String getId() 

    /**
     * Returns the value of field 'maxEnsembleParts'.
     * 
     * @return the value of field 'MaxEnsembleParts'.
     */
    public int getMaxEnsembleParts()
    {
        // Returns 0 both when 0 was set and when no limit was given. Check hasMaxEnsembleParts()
        // before treating 0 as a limit.
        return this._maxEnsembleParts;
    } //-- int getMaxEnsembleParts() 

    /**
     * Returns the value of field 'maxNumberRuns'.
     * 
     * @return the value of field 'MaxNumberRuns'.
     */
    public int getMaxNumberRuns()
    {
        // Returns 0 both when 0 was set and when no limit was given. Check hasMaxNumberRuns()
        // before treating 0 as a limit.
        return this._maxNumberRuns;
    } //-- int getMaxNumberRuns() 

    /**
     * Returns the value of field 'maxSchedulingPeriod'.
     * 
     * @return the value of field 'MaxSchedulingPeriod'.
     */
    public TimeSpanComplexType getMaxSchedulingPeriod()
    {
        return this._maxSchedulingPeriod;
    } //-- TimeSpanComplexType getMaxSchedulingPeriod() 

    /**
     * Returns the value of field 'minSchedulingInterval'.
     * 
     * @return the value of field 'MinSchedulingInterval'.
     */
    public TimeSpanComplexType getMinSchedulingInterval()
    {
        return this._minSchedulingInterval;
    } //-- TimeSpanComplexType getMinSchedulingInterval() 

    /**
     * Returns the value of field 'moduleConfigProperties'.
     * 
     * @return the value of field 'ModuleConfigProperties'.
     */
    public PropertiesComplexType getModuleConfigProperties()
    {
        return this._moduleConfigProperties;
    } //-- PropertiesComplexType getModuleConfigProperties() 

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName()
    {
        return this._name;
    } //-- java.lang.String getName() 

    /**
     * Returns the value of field 'runExpiryTime'.
     * 
     * @return the value of field 'RunExpiryTime'.
     */
    public TimeSpanComplexType getRunExpiryTime()
    {
        // Null when no expiry duration was given.
        return this._runExpiryTime;
    } //-- TimeSpanComplexType getRunExpiryTime() 

    /**
     * Returns the value of field 'runPermission'.
     * 
     * @return the value of field 'RunPermission'.
     */
    public java.lang.String getRunPermission()
    {
        return this._runPermission;
    } //-- java.lang.String getRunPermission() 

    /**
     * Returns the value of field 'schedulingAllowed'.
     * 
     * @return the value of field 'SchedulingAllowed'.
     */
    public boolean getSchedulingAllowed()
    {
        // Returns false both for an explicit false and for a field that was never given.
        return this._schedulingAllowed;
    } //-- boolean getSchedulingAllowed() 

    /**
     * Returns the value of field 'shiftAllExportedStatesToTime0'.
     * 
     * @return the value of field 'ShiftAllExportedStatesToTime0'.
     */
    public boolean getShiftAllExportedStatesToTime0()
    {
        return this._shiftAllExportedStatesToTime0;
    } //-- boolean getShiftAllExportedStatesToTime0() 

    /**
     * Returns the value of field 'stateWorkflowId'.
     * 
     * @return the value of field 'StateWorkflowId'.
     */
    public java.lang.String getStateWorkflowId()
    {
        return this._stateWorkflowId;
    } //-- java.lang.String getStateWorkflowId() 

    /**
     * Returns the value of field 'timeZone'.
     * 
     * @return the value of field 'TimeZone'.
     */
    public java.lang.String getTimeZone()
    {
        return this._timeZone;
    } //-- java.lang.String getTimeZone() 

    /**
     * Returns the value of field 'viewPermission'.
     * 
     * @return the value of field 'ViewPermission'.
     */
    public java.lang.String getViewPermission()
    {
        return this._viewPermission;
    } //-- java.lang.String getViewPermission() 

    /**
     * Returns the value of field 'visible'.
     * 
     * @return the value of field 'Visible'.
     */
    public boolean getVisible()
    {
        return this._visible;
    } //-- boolean getVisible() 

    /**
     * @return true if field 'AllowApprove' has been set
     */
    public boolean hasAllowApprove()
    {
        // Becomes true after any setAllowApprove call, even one that passes the default true. It
        // turns false again only through deleteAllowApprove().
        return this._has_allowApprove;
    } //-- boolean hasAllowApprove() 

    /**
     * @return true if field 'AutoApprove' has been set
     */
    public boolean hasAutoApprove()
    {
        return this._has_autoApprove;
    } //-- boolean hasAutoApprove() 

    /**
     * @return true if field 'DeleteByCreatorAllowed' has been set
     */
    public boolean hasDeleteByCreatorAllowed()
    {
        return this._has_deleteByCreatorAllowed;
    } //-- boolean hasDeleteByCreatorAllowed() 

    /**
     * @return true if field 'Forecast' has been set
     */
    public boolean hasForecast()
    {
        return this._has_forecast;
    } //-- boolean hasForecast() 

    /**
     * @return true if field 'MaxEnsembleParts' has been set
     */
    public boolean hasMaxEnsembleParts()
    {
        return this._has_maxEnsembleParts;
    } //-- boolean hasMaxEnsembleParts() 

    /**
     * @return true if field 'MaxNumberRuns' has been set
     */
    public boolean hasMaxNumberRuns()
    {
        return this._has_maxNumberRuns;
    } //-- boolean hasMaxNumberRuns() 

    /**
     * @return true if field 'SchedulingAllowed' has been set
     */
    public boolean hasSchedulingAllowed()
    {
        return this._has_schedulingAllowed;
    } //-- boolean hasSchedulingAllowed() 

    /**
     * @return true if field 'ShiftAllExportedStatesToTime0' has
     * been set
     */
    public boolean hasShiftAllExportedStatesToTime0()
    {
        return this._has_shiftAllExportedStatesToTime0;
    } //-- boolean hasShiftAllExportedStatesToTime0() 

    /**
     * @return true if field 'Visible' has been set
     */
    public boolean hasVisible()
    {
        return this._has_visible;
    } //-- boolean hasVisible() 

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        // The ValidationException and its message are discarded. Call validate() to learn which
        // rule failed. The object is not changed either way.
        try {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Besides MarshalException, ValidationException is declared, so an instance that breaks
        // the schema can be refused here. Use isValid() to test it without an exception.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Sends the same content as SAX events to the handler instead of writing text. IOException
        // can also come from the handler side.
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Sets the value of field 'allowApprove'.
     * 
     * @param allowApprove the value of field 'allowApprove'.
     */
    public void setAllowApprove(boolean allowApprove)
    {
        this._allowApprove = allowApprove;
        // The flag is raised on every call, including one that passes the default. From then on
        // the field counts as explicitly given.
        this._has_allowApprove = true;
    } //-- void setAllowApprove(boolean) 

    /**
     * Sets the value of field 'approvePermission'.
     * 
     * @param approvePermission the value of field
     * 'approvePermission'.
     */
    public void setApprovePermission(java.lang.String approvePermission)
    {
        // Passing null makes the permission absent again, since String fields carry no presence
        // flag.
        this._approvePermission = approvePermission;
    } //-- void setApprovePermission(java.lang.String) 

    /**
     * Sets the value of field 'autoApprove'.
     * 
     * @param autoApprove the value of field 'autoApprove'.
     */
    public void setAutoApprove(boolean autoApprove)
    {
        this._autoApprove = autoApprove;
        this._has_autoApprove = true;
    } //-- void setAutoApprove(boolean) 

    /**
     * Sets the value of field 'cardinalTimeStep'.
     * 
     * @param cardinalTimeStep the value of field 'cardinalTimeStep'
     */
    public void setCardinalTimeStep(TimeStepComplexType cardinalTimeStep)
    {
        this._cardinalTimeStep = cardinalTimeStep;
    } //-- void setCardinalTimeStep(TimeStepComplexType) 

    /**
     * Sets the value of field 'defaultSchedulingPeriod'.
     * 
     * @param defaultSchedulingPeriod the value of field
     * 'defaultSchedulingPeriod'.
     */
    public void setDefaultSchedulingPeriod(TimeSpanComplexType defaultSchedulingPeriod)
    {
        this._defaultSchedulingPeriod = defaultSchedulingPeriod;
    } //-- void setDefaultSchedulingPeriod(TimeSpanComplexType) 

    /**
     * Sets the value of field 'deleteByCreatorAllowed'.
     * 
     * @param deleteByCreatorAllowed the value of field
     * 'deleteByCreatorAllowed'.
     */
    public void setDeleteByCreatorAllowed(boolean deleteByCreatorAllowed)
    {
        this._deleteByCreatorAllowed = deleteByCreatorAllowed;
        this._has_deleteByCreatorAllowed = true;
    } //-- void setDeleteByCreatorAllowed(boolean) 

    /**
     * Sets the value of field 'deletePermission'.
     * 
     * @param deletePermission the value of field 'deletePermission'
     */
    public void setDeletePermission(java.lang.String deletePermission)
    {
        this._deletePermission = deletePermission;
    } //-- void setDeletePermission(java.lang.String) 

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(java.lang.String description)
    {
        this._description = description;
    } //-- void setDescription(java.lang.String) 

    /**
     * Sets the value of field 'enabledModifierGroups'.
     * 
     * @param enabledModifierGroups the value of field
     * 'enabledModifierGroups'.
     */
    public void setEnabledModifierGroups(EnabledModifierGroups enabledModifierGroups)
    {
        this._enabledModifierGroups = enabledModifierGroups;
    } //-- void setEnabledModifierGroups(EnabledModifierGroups) 

    /**
     * Sets the value of field 'forecast'.
     * 
     * @param forecast the value of field 'forecast'.
     */
    public void setForecast(boolean forecast)
    {
        this._forecast = forecast;
        this._has_forecast = true;
    } //-- void setForecast(boolean) 

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(java.lang.String id)
    {
        this._id = id;
    } //-- void setId(java.lang.String) 

    /**
     * Sets the value of field 'maxEnsembleParts'.
     * 
     * @param maxEnsembleParts the value of field 'maxEnsembleParts'
     */
    public void setMaxEnsembleParts(int maxEnsembleParts)
    {
        this._maxEnsembleParts = maxEnsembleParts;
        this._has_maxEnsembleParts = true;
    } //-- void setMaxEnsembleParts(int) 

    /**
     * Sets the value of field 'maxNumberRuns'.
     * 
     * @param maxNumberRuns the value of field 'maxNumberRuns'.
     */
    public void setMaxNumberRuns(int maxNumberRuns)
    {
        this._maxNumberRuns = maxNumberRuns;
        this._has_maxNumberRuns = true;
    } //-- void setMaxNumberRuns(int) 

    /**
     * Sets the value of field 'maxSchedulingPeriod'.
     * 
     * @param maxSchedulingPeriod the value of field
     * 'maxSchedulingPeriod'.
     */
    public void setMaxSchedulingPeriod(TimeSpanComplexType maxSchedulingPeriod)
    {
        this._maxSchedulingPeriod = maxSchedulingPeriod;
    } //-- void setMaxSchedulingPeriod(TimeSpanComplexType) 

    /**
     * Sets the value of field 'minSchedulingInterval'.
     * 
     * @param minSchedulingInterval the value of field
     * 'minSchedulingInterval'.
     */
    public void setMinSchedulingInterval(TimeSpanComplexType minSchedulingInterval)
    {
        this._minSchedulingInterval = minSchedulingInterval;
    } //-- void setMinSchedulingInterval(TimeSpanComplexType) 

    /**
     * Sets the value of field 'moduleConfigProperties'.
     * 
     * @param moduleConfigProperties the value of field
     * 'moduleConfigProperties'.
     */
    public void setModuleConfigProperties(PropertiesComplexType moduleConfigProperties)
    {
        this._moduleConfigProperties = moduleConfigProperties;
    } //-- void setModuleConfigProperties(PropertiesComplexType) 

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(java.lang.String name)
    {
        this._name = name;
    } //-- void setName(java.lang.String) 

    /**
     * Sets the value of field 'runExpiryTime'.
     * 
     * @param runExpiryTime the value of field 'runExpiryTime'.
     */
    public void setRunExpiryTime(TimeSpanComplexType runExpiryTime)
    {
        this._runExpiryTime = runExpiryTime;
    } //-- void setRunExpiryTime(TimeSpanComplexType) 

    /**
     * Sets the value of field 'runPermission'.
     * 
     * @param runPermission the value of field 'runPermission'.
     */
    public void setRunPermission(java.lang.String runPermission)
    {
        this._runPermission = runPermission;
    } //-- void setRunPermission(java.lang.String) 

    /**
     * Sets the value of field 'schedulingAllowed'.
     * 
     * @param schedulingAllowed the value of field
     * 'schedulingAllowed'.
     */
    public void setSchedulingAllowed(boolean schedulingAllowed)
    {
        this._schedulingAllowed = schedulingAllowed;
        this._has_schedulingAllowed = true;
    } //-- void setSchedulingAllowed(boolean) 

    /**
     * Sets the value of field 'shiftAllExportedStatesToTime0'.
     * 
     * @param shiftAllExportedStatesToTime0 the value of field
     * 'shiftAllExportedStatesToTime0'.
     */
    public void setShiftAllExportedStatesToTime0(boolean shiftAllExportedStatesToTime0)
    {
        this._shiftAllExportedStatesToTime0 = shiftAllExportedStatesToTime0;
        this._has_shiftAllExportedStatesToTime0 = true;
    } //-- void setShiftAllExportedStatesToTime0(boolean) 

    /**
     * Sets the value of field 'stateWorkflowId'.
     * 
     * @param stateWorkflowId the value of field 'stateWorkflowId'.
     */
    public void setStateWorkflowId(java.lang.String stateWorkflowId)
    {
        this._stateWorkflowId = stateWorkflowId;
    } //-- void setStateWorkflowId(java.lang.String) 

    /**
     * Sets the value of field 'timeZone'.
     * 
     * @param timeZone the value of field 'timeZone'.
     */
    public void setTimeZone(java.lang.String timeZone)
    {
        this._timeZone = timeZone;
    } //-- void setTimeZone(java.lang.String) 

    /**
     * Sets the value of field 'viewPermission'.
     * 
     * @param viewPermission the value of field 'viewPermission'.
     */
    public void setViewPermission(java.lang.String viewPermission)
    {
        this._viewPermission = viewPermission;
    } //-- void setViewPermission(java.lang.String) 

    /**
     * Sets the value of field 'visible'.
     * 
     * @param visible the value of field 'visible'.
     */
    public void setVisible(boolean visible)
    {
        this._visible = visible;
        this._has_visible = true;
    } //-- void setVisible(boolean) 

    /**
     * Unmarshals an instance from the given reader.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.WorkflowDescriptorComplexType
     */
    public static nl.ixvodex.fews.castor.WorkflowDescriptorComplexType unmarshalWorkflowDescriptorComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor builds a new instance from the XML text. MarshalException reports unreadable
        // input, and ValidationException reports content that breaks the schema.
        return (nl.ixvodex.fews.castor.WorkflowDescriptorComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.WorkflowDescriptorComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.WorkflowDescriptorComplexType unmarshalWorkflowDescriptorComplexType(java.io.Reader) 

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // A fresh Validator is created on each call, so no state is shared between validations.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
