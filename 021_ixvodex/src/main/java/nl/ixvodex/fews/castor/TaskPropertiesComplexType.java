package nl.ixvodex.fews.castor;

import java.util.ArrayList;
import java.util.Enumeration;

import nl.ixvodex.fews.castor.types.ForecastPriorityStringType;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * This type declares task properties.
 */
public class TaskPropertiesComplexType implements
    java.io.Serializable
{


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private String _description;

    private String _userId;

    private String _workflowId;

    private TaskSelectionCompleType _taskSelection;

    /**
     * The default priority "Normal" is assigned both here and in the constructor. Change both
     * places together, or a new object will carry the constructor's value.
     */
    private ForecastPriorityStringType _forecastPriority = ForecastPriorityStringType.valueOf("Normal");

    private TimeSpanComplexType _forecastLength;

    private boolean _makeForcastCurrent = false;

    /**
     * keeps track of state for field: _makeForcastCurrent
     */
    private boolean _has_makeForcastCurrent;

    private String _whatIfScenarioId;

    private StateSelectionComplexType _stateSelection;

    private boolean _makeStateCurrent = false;

    /**
     * keeps track of state for field: _makeStateCurrent
     */
    private boolean _has_makeStateCurrent;

    private TimeSpanComplexType _runExpiryTime;

    private ConfigFilesComplexType _configFiles;

    private ArchiveTaskComplexType _archiveTask;

    /**
     * Holds ModuleInstanceRunKeyComplexType elements in insertion order. Only the typed add and
     * set methods write to it, so the casts in the getters hold.
     */
    private java.util.ArrayList _activeModuleInstanceRunsList;

    private McSynchronisationComplexType _mcSynchronisation;

    private McSystemAlerterType _mcSystemAlerter;

    private int _ensembleParts;

    /**
     * keeps track of state for field: _ensembleParts
     */
    private boolean _has_ensembleParts;


      //----------------/
     //- Constructors -/
    //----------------/

    public TaskPropertiesComplexType() {
        super();
        // Runs after the field initializer and overwrites it with the same "Normal" value, so
        // setForecastPriority sees the default during construction.
        setForecastPriority(ForecastPriorityStringType.valueOf("Normal"));
        // The list is created here and never replaced, so every list method can use it without a
        // null check, and a fresh object reports a count of 0.
        _activeModuleInstanceRunsList = new ArrayList();
    } //-- nl.ixvodex.fews.castor.TaskPropertiesComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vActiveModuleInstanceRuns
     */
    public void addActiveModuleInstanceRuns(ModuleInstanceRunKeyComplexType vActiveModuleInstanceRuns)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends at the end. The list keeps insertion order and accepts both null and duplicates.
        _activeModuleInstanceRunsList.add(vActiveModuleInstanceRuns);
    } //-- void addActiveModuleInstanceRuns(ModuleInstanceRunKeyComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vActiveModuleInstanceRuns
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addActiveModuleInstanceRuns(int index, ModuleInstanceRunKeyComplexType vActiveModuleInstanceRuns)
        throws java.lang.IndexOutOfBoundsException
    {
        // ArrayList accepts 0..size inclusive here. An index equal to the size appends, and any
        // other index shifts later elements up by one.
        _activeModuleInstanceRunsList.add(index, vActiveModuleInstanceRuns);
    } //-- void addActiveModuleInstanceRuns(int, ModuleInstanceRunKeyComplexType) 

    /**
     * Method clearActiveModuleInstanceRuns
     * 
     */
    public void clearActiveModuleInstanceRuns()
    {
        _activeModuleInstanceRunsList.clear();
    } //-- void clearActiveModuleInstanceRuns() 

    /**
     * Method deleteEnsembleParts
     * 
     */
    public void deleteEnsembleParts()
    {
        // Only the flag is reset. _ensembleParts keeps its last value, so getEnsembleParts still
        // returns it, and callers must check hasEnsembleParts first.
        this._has_ensembleParts= false;
    } //-- void deleteEnsembleParts() 

    /**
     * Method deleteMakeForcastCurrent
     * 
     */
    public void deleteMakeForcastCurrent()
    {
        // Only the flag is reset. getMakeForcastCurrent still returns the last value set, so
        // callers must check hasMakeForcastCurrent.
        this._has_makeForcastCurrent= false;
    } //-- void deleteMakeForcastCurrent() 

    /**
     * Method enumerateActiveModuleInstanceRuns
     * 
     * 
     * 
     * @return Enumeration
     */
    public Enumeration enumerateActiveModuleInstanceRuns()
    {
        // The enumeration wraps a live ArrayList iterator, not a copy. If an add, remove, set or
        // clear runs while it is in use, the next step fails with ConcurrentModificationException.
        return new IteratorEnumeration(_activeModuleInstanceRunsList.iterator());
    } //-- Enumeration enumerateActiveModuleInstanceRuns() 

    /**
     * Method getActiveModuleInstanceRuns
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public ModuleInstanceRunKeyComplexType getActiveModuleInstanceRuns(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _activeModuleInstanceRunsList.size())) {
            // An index outside 0..size-1 ends in IndexOutOfBoundsException, raised either by this
            // check or by ArrayList.get on the next line.
            throw new IndexOutOfBoundsException();
        }

        return (ModuleInstanceRunKeyComplexType) _activeModuleInstanceRunsList.get(index);
    } //-- ModuleInstanceRunKeyComplexType getActiveModuleInstanceRuns(int) 

    /**
     * Method getActiveModuleInstanceRuns
     * 
     * 
     * 
     * @return ModuleInstanceRunKeyComplexType
     */
    public ModuleInstanceRunKeyComplexType[] getActiveModuleInstanceRuns()
    {
        int size = _activeModuleInstanceRunsList.size();
        // Each call builds a new array, so callers can reorder or overwrite it without touching
        // the list. An empty list gives a zero-length array, never null, and the elements
        // themselves are shared.
        ModuleInstanceRunKeyComplexType[] mArray = new ModuleInstanceRunKeyComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ModuleInstanceRunKeyComplexType) _activeModuleInstanceRunsList.get(index);
        }
        return mArray;
    } //-- ModuleInstanceRunKeyComplexType[] getActiveModuleInstanceRuns() 

    /**
     * Method getActiveModuleInstanceRunsCount
     * 
     * 
     * 
     * @return int
     */
    public int getActiveModuleInstanceRunsCount()
    {
        return _activeModuleInstanceRunsList.size();
    } //-- int getActiveModuleInstanceRunsCount() 

    /**
     * Returns the value of field 'archiveTask'.
     * 
     * @return ArchiveTaskComplexType
     * @return the value of field 'archiveTask'.
     */
    public ArchiveTaskComplexType getArchiveTask()
    {
        return this._archiveTask;
    } //-- ArchiveTaskComplexType getArchiveTask() 

    /**
     * Returns the value of field 'configFiles'.
     * 
     * @return ConfigFilesComplexType
     * @return the value of field 'configFiles'.
     */
    public ConfigFilesComplexType getConfigFiles()
    {
        return this._configFiles;
    } //-- ConfigFilesComplexType getConfigFiles() 

    /**
     * Returns the value of field 'description'.
     * 
     * @return String
     * @return the value of field 'description'.
     */
    public String getDescription()
    {
        return this._description;
    } //-- String getDescription() 

    /**
     * Returns the value of field 'ensembleParts'.
     * 
     * @return int
     * @return the value of field 'ensembleParts'.
     */
    public int getEnsembleParts()
    {
        // Returns 0 when the value was never set. Use hasEnsembleParts to tell that case from an
        // explicit 0.
        return this._ensembleParts;
    } //-- int getEnsembleParts() 

    /**
     * Returns the value of field 'forecastLength'.
     * 
     * @return TimeSpanComplexType
     * @return the value of field 'forecastLength'.
     */
    public TimeSpanComplexType getForecastLength()
    {
        return this._forecastLength;
    } //-- TimeSpanComplexType getForecastLength() 

    /**
     * Returns the value of field 'forecastPriority'.
     * 
     * @return ForecastPriorityStringType
     * @return the value of field 'forecastPriority'.
     */
    public ForecastPriorityStringType getForecastPriority()
    {
        return this._forecastPriority;
    } //-- ForecastPriorityStringType getForecastPriority() 

    /**
     * Returns the value of field 'makeForcastCurrent'.
     * 
     * @return boolean
     * @return the value of field 'makeForcastCurrent'.
     */
    public boolean getMakeForcastCurrent()
    {
        // Returns false both when the value was never set and when it was set to false.
        // hasMakeForcastCurrent tells these apart.
        return this._makeForcastCurrent;
    } //-- boolean getMakeForcastCurrent() 

    /**
     * Returns the value of field 'makeStateCurrent'.
     * 
     * @return boolean
     * @return the value of field 'makeStateCurrent'.
     */
    public boolean getMakeStateCurrent()
    {
        // Returns false both when the value was never set and when it was set to false.
        // hasMakeStateCurrent tells these apart.
        return this._makeStateCurrent;
    } //-- boolean getMakeStateCurrent() 

    /**
     * Returns the value of field 'mcSynchronisation'.
     * 
     * @return McSynchronisationComplexType
     * @return the value of field 'mcSynchronisation'.
     */
    public McSynchronisationComplexType getMcSynchronisation()
    {
        return this._mcSynchronisation;
    } //-- McSynchronisationComplexType getMcSynchronisation() 

    /**
     * Returns the value of field 'mcSystemAlerter'.
     * 
     * @return McSystemAlerterType
     * @return the value of field 'mcSystemAlerter'.
     */
    public McSystemAlerterType getMcSystemAlerter()
    {
        return this._mcSystemAlerter;
    } //-- McSystemAlerterType getMcSystemAlerter() 

    /**
     * Returns the value of field 'runExpiryTime'.
     * 
     * @return TimeSpanComplexType
     * @return the value of field 'runExpiryTime'.
     */
    public TimeSpanComplexType getRunExpiryTime()
    {
        return this._runExpiryTime;
    } //-- TimeSpanComplexType getRunExpiryTime() 

    /**
     * Returns the value of field 'stateSelection'.
     * 
     * @return StateSelectionComplexType
     * @return the value of field 'stateSelection'.
     */
    public StateSelectionComplexType getStateSelection()
    {
        return this._stateSelection;
    } //-- StateSelectionComplexType getStateSelection() 

    /**
     * Returns the value of field 'taskSelection'.
     * 
     * @return TaskSelectionCompleType
     * @return the value of field 'taskSelection'.
     */
    public TaskSelectionCompleType getTaskSelection()
    {
        return this._taskSelection;
    } //-- TaskSelectionCompleType getTaskSelection() 

    /**
     * Returns the value of field 'userId'.
     * 
     * @return String
     * @return the value of field 'userId'.
     */
    public String getUserId()
    {
        return this._userId;
    } //-- String getUserId() 

    /**
     * Returns the value of field 'whatIfScenarioId'.
     * 
     * @return String
     * @return the value of field 'whatIfScenarioId'.
     */
    public String getWhatIfScenarioId()
    {
        return this._whatIfScenarioId;
    } //-- String getWhatIfScenarioId() 

    /**
     * Returns the value of field 'workflowId'.
     * 
     * @return String
     * @return the value of field 'workflowId'.
     */
    public String getWorkflowId()
    {
        return this._workflowId;
    } //-- String getWorkflowId() 

    /**
     * Method hasEnsembleParts
     * 
     * 
     * 
     * @return boolean
     */
    public boolean hasEnsembleParts()
    {
        return this._has_ensembleParts;
    } //-- boolean hasEnsembleParts() 

    /**
     * Method hasMakeForcastCurrent
     * 
     * 
     * 
     * @return boolean
     */
    public boolean hasMakeForcastCurrent()
    {
        return this._has_makeForcastCurrent;
    } //-- boolean hasMakeForcastCurrent() 

    /**
     * Method hasMakeStateCurrent
     * 
     * 
     * 
     * @return boolean
     */
    public boolean hasMakeStateCurrent()
    {
        return this._has_makeStateCurrent;
    } //-- boolean hasMakeStateCurrent() 

    /**
     * Method isValid
     * 
     * 
     * 
     * @return boolean
     */
    public boolean isValid()
    {
        try {
            // The ValidationException is caught and dropped, so the reason for failure is lost.
            // Call validate directly when the message is needed.
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor's static Marshaller writes this object to the writer. The call can fail with
        // MarshalException or ValidationException, as declared.
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * 
     * 
     * @param vActiveModuleInstanceRuns
     */
    public boolean removeActiveModuleInstanceRuns(ModuleInstanceRunKeyComplexType vActiveModuleInstanceRuns)
    {
        // Matches with equals and removes only the first match. It returns false and leaves the
        // list unchanged when nothing matches.
        boolean removed = _activeModuleInstanceRunsList.remove(vActiveModuleInstanceRuns);
        return removed;
    } //-- boolean removeActiveModuleInstanceRuns(ModuleInstanceRunKeyComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vActiveModuleInstanceRuns
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setActiveModuleInstanceRuns(int index, ModuleInstanceRunKeyComplexType vActiveModuleInstanceRuns)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _activeModuleInstanceRunsList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // ArrayList.set replaces the element in place and keeps the size. An index equal to the
        // size passes the check above, but set then throws IndexOutOfBoundsException.
        _activeModuleInstanceRunsList.set(index, vActiveModuleInstanceRuns);
    } //-- void setActiveModuleInstanceRuns(int, ModuleInstanceRunKeyComplexType) 

    /**
     * 
     * 
     * @param activeModuleInstanceRunsArray
     */
    public void setActiveModuleInstanceRuns(ModuleInstanceRunKeyComplexType[] activeModuleInstanceRunsArray)
    {
        //-- copy array
        _activeModuleInstanceRunsList.clear();
        // The list is cleared before the loop. A null array therefore throws NullPointerException
        // here and leaves the list empty, not unchanged. Elements are copied by reference, so
        // changing the array later does not change the list, but changing an element does.
        for (int i = 0; i < activeModuleInstanceRunsArray.length; i++) {
            _activeModuleInstanceRunsList.add(activeModuleInstanceRunsArray[i]);
        }
    } //-- void setActiveModuleInstanceRuns(ModuleInstanceRunKeyComplexType[]) 

    /**
     * Sets the value of field 'archiveTask'.
     * 
     * @param archiveTask the value of field 'archiveTask'.
     */
    public void setArchiveTask(ArchiveTaskComplexType archiveTask)
    {
        this._archiveTask = archiveTask;
    } //-- void setArchiveTask(ArchiveTaskComplexType) 

    /**
     * Sets the value of field 'configFiles'.
     * 
     * @param configFiles the value of field 'configFiles'.
     */
    public void setConfigFiles(ConfigFilesComplexType configFiles)
    {
        this._configFiles = configFiles;
    } //-- void setConfigFiles(ConfigFilesComplexType) 

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(String description)
    {
        this._description = description;
    } //-- void setDescription(String) 

    /**
     * Sets the value of field 'ensembleParts'.
     * 
     * @param ensembleParts the value of field 'ensembleParts'.
     */
    public void setEnsembleParts(int ensembleParts)
    {
        this._ensembleParts = ensembleParts;
        // The flag is raised even when the value is 0, so hasEnsembleParts tells an explicit 0
        // from no value at all.
        this._has_ensembleParts = true;
    } //-- void setEnsembleParts(int) 

    /**
     * Sets the value of field 'forecastLength'.
     * 
     * @param forecastLength the value of field 'forecastLength'.
     */
    public void setForecastLength(TimeSpanComplexType forecastLength)
    {
        this._forecastLength = forecastLength;
    } //-- void setForecastLength(TimeSpanComplexType) 

    /**
     * Sets the value of field 'forecastPriority'.
     * 
     * @param forecastPriority the value of field 'forecastPriority'.
     */
    public void setForecastPriority(ForecastPriorityStringType forecastPriority)
    {
        this._forecastPriority = forecastPriority;
    } //-- void setForecastPriority(ForecastPriorityStringType) 

    /**
     * Sets the value of field 'makeForcastCurrent'.
     * 
     * @param makeForcastCurrent the value of field
     * 'makeForcastCurrent'.
     */
    public void setMakeForcastCurrent(boolean makeForcastCurrent)
    {
        this._makeForcastCurrent = makeForcastCurrent;
        // The flag is raised even for false, so hasMakeForcastCurrent tells an explicit false from
        // no value.
        this._has_makeForcastCurrent = true;
    } //-- void setMakeForcastCurrent(boolean) 

    /**
     * Sets the value of field 'makeStateCurrent'.
     * 
     * @param makeStateCurrent the value of field 'makeStateCurrent'.
     */
    public void setMakeStateCurrent(boolean makeStateCurrent)
    {
        this._makeStateCurrent = makeStateCurrent;
        // The flag is raised even for false, and only this setter raises it. hasMakeStateCurrent
        // is true only after this setter has run.
        this._has_makeStateCurrent = true;
    } //-- void setMakeStateCurrent(boolean) 

    /**
     * Sets the value of field 'mcSynchronisation'.
     * 
     * @param mcSynchronisation the value of field 'mcSynchronisation'.
     */
    public void setMcSynchronisation(McSynchronisationComplexType mcSynchronisation)
    {
        this._mcSynchronisation = mcSynchronisation;
    } //-- void setMcSynchronisation(McSynchronisationComplexType) 

    /**
     * Sets the value of field 'mcSystemAlerter'.
     * 
     * @param mcSystemAlerter the value of field 'mcSystemAlerter'.
     */
    public void setMcSystemAlerter(McSystemAlerterType mcSystemAlerter)
    {
        this._mcSystemAlerter = mcSystemAlerter;
    } //-- void setMcSystemAlerter(McSystemAlerterType) 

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
     * Sets the value of field 'stateSelection'.
     * 
     * @param stateSelection the value of field 'stateSelection'.
     */
    public void setStateSelection(StateSelectionComplexType stateSelection)
    {
        this._stateSelection = stateSelection;
    } //-- void setStateSelection(StateSelectionComplexType) 

    /**
     * Sets the value of field 'taskSelection'.
     * 
     * @param taskSelection the value of field 'taskSelection'.
     */
    public void setTaskSelection(TaskSelectionCompleType taskSelection)
    {
        this._taskSelection = taskSelection;
    } //-- void setTaskSelection(TaskSelectionCompleType) 

    /**
     * Sets the value of field 'userId'.
     * 
     * @param userId the value of field 'userId'.
     */
    public void setUserId(String userId)
    {
        this._userId = userId;
    } //-- void setUserId(String) 

    /**
     * Sets the value of field 'whatIfScenarioId'.
     * 
     * @param whatIfScenarioId the value of field 'whatIfScenarioId'
     */
    public void setWhatIfScenarioId(String whatIfScenarioId)
    {
        this._whatIfScenarioId = whatIfScenarioId;
    } //-- void setWhatIfScenarioId(String) 

    /**
     * Sets the value of field 'workflowId'.
     * 
     * @param workflowId the value of field 'workflowId'.
     */
    public void setWorkflowId(String workflowId)
    {
        this._workflowId = workflowId;
    } //-- void setWorkflowId(String) 

    /**
     * Method unmarshalTaskPropertiesComplexType
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.TaskPropertiesComplexType unmarshalTaskPropertiesComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor builds the object from the reader's XML, and the result is cast to this class.
        // Malformed or invalid input surfaces as MarshalException or ValidationException.
        return (nl.ixvodex.fews.castor.TaskPropertiesComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TaskPropertiesComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.TaskPropertiesComplexType unmarshalTaskPropertiesComplexType(java.io.Reader) 

    /**
     * Method validate
     * 
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        Validator validator = new Validator();
        // A new Validator is built on every call and checks this object through Castor's class
        // descriptor. A failure is reported by throwing ValidationException.
        validator.validate(this);
    } //-- void validate() 

}
