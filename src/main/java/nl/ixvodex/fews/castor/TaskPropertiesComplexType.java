/*
 * Holds the settings of one task as a Java bean that Castor can write to XML and read back from
 * it. Single-valued fields use plain getters and setters. Each of the four repeating fields lives
 * in a raw ArrayList that the constructor creates empty, and is reached through add, get, set,
 * remove, clear, count and enumerate methods, with array forms that copy in or out. Three
 * primitive fields each pair with a has-flag that records whether a value was set. marshal and
 * unmarshalTaskPropertiesComplexType pass the whole object to Castor's Marshaller and
 * Unmarshaller, and validate and isValid run Castor's Validator over it.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;
import java.util.Enumeration;

import nl.ixvodex.fews.castor.types.ForecastPriorityStringType;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Implements java.io.Serializable, so Java serialization carries every non-transient field along
 * with the object, including the four lists and the has-flags.
 */
public class TaskPropertiesComplexType implements java.io.Serializable {
    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _description;

    private java.lang.String _userId;

    private String _workflowId;

    private TaskSelectionComplexType _taskSelection;

    /**
     * The priority defaults to the "Normal" value of ForecastPriorityStringType, and the
     * constructor assigns that same value again through setForecastPriority.
     */
    private ForecastPriorityStringType _forecastPriority
        = nl.ixvodex.fews.castor.types.ForecastPriorityStringType.valueOf("Normal");

    private TimeSpanComplexType _forecastLength;

    /**
     * A primitive cannot be null, so a stored false could be a chosen value or the default. Only
     * _has_makeForcastCurrent tells the two apart: setMakeForcastCurrent raises it and
     * deleteMakeForcastCurrent lowers it.
     */
    private boolean _makeForcastCurrent
        = false;

    /**
     * keeps track of state for field: _makeForcastCurrent
     */
    private boolean _has_makeForcastCurrent;

    private java.lang.String _whatIfScenarioId;

    private StateSelectionComplexType _stateSelection;

    private java.lang.String _areaSelectionShapeFileBase64;

    /**
     * A raw list of String location ids. Element types are kept only by the typed add, set and
     * array methods of this class.
     */
    private java.util.ArrayList _selectedLocationIdList;

    /**
     * Like _makeForcastCurrent, this holds false until set, and _has_makeStateCurrent records
     * whether a value was ever given.
     */
    private boolean _makeStateCurrent
        = false;

    /**
     * keeps track of state for field: _makeStateCurrent
     */
    private boolean _has_makeStateCurrent;

    private CalendarTimeSpanComplexType _runExpiryTime;

    private ConfigFilesComplexType _configFiles;

    private ArchiveTaskComplexType _archiveTask;

    private PropertiesComplexType _properties;

    /**
     * A raw list holding ModuleInstanceRunKeyComplexType entries, cast back on every read by the
     * get methods.
     */
    private java.util.ArrayList _activeModuleInstanceRunsList;

    private McSynchronisationComplexType _mcSynchronisation;

    private McSystemAlerterType _mcSystemAlerter;

    /**
     * Defaults to 0. hasEnsembleParts is the only way to tell an explicitly set 0 from an unset
     * field.
     */
    private int _ensembleParts;

    /**
     * keeps track of state for field: _ensembleParts
     */
    private boolean _has_ensembleParts;

    /**
     * A raw list holding EnsembleMemberIndexRangeComplexType entries, kept in insertion order
     * unless an indexed add or set moves them.
     */
    private java.util.ArrayList _ensembleMemberIndexRangeList;

    /**
     * Holds ints boxed as Integer objects. Every add and set path wraps the value, so the casts in
     * the get methods hold.
     */
    private java.util.ArrayList _moduleInstanceIndicesList;

    /**
     * Creates all four lists empty up front, so count, enumerate and array getters work on a fresh
     * object and return zero or empty results instead of failing on null.
     */
    public TaskPropertiesComplexType() {
        super();
        setForecastPriority(ForecastPriorityStringType.valueOf("Normal"));
        _selectedLocationIdList = new ArrayList();
        _activeModuleInstanceRunsList = new ArrayList();
        _ensembleMemberIndexRangeList = new ArrayList();
        _moduleInstanceIndicesList = new ArrayList();
    }

    /**
     * Appends to the end of the list. Duplicates and null are accepted, because ArrayList stores
     * whatever it is given.
     */
    public void addActiveModuleInstanceRuns(ModuleInstanceRunKeyComplexType vActiveModuleInstanceRuns)
        throws IndexOutOfBoundsException
    {
        _activeModuleInstanceRunsList.add(vActiveModuleInstanceRuns);
    }

    /**
     * Inserts at index and shifts later entries one place right. The index may equal the current
     * count, which appends. For example, with 2 entries, index 2 appends, while index 3 or -1
     * makes ArrayList throw IndexOutOfBoundsException.
     */
    public void addActiveModuleInstanceRuns(int index, ModuleInstanceRunKeyComplexType vActiveModuleInstanceRuns)
        throws IndexOutOfBoundsException
    {
        _activeModuleInstanceRunsList.add(index, vActiveModuleInstanceRuns);
    }

    public void addEnsembleMemberIndexRange(EnsembleMemberIndexRangeComplexType vEnsembleMemberIndexRange)
        throws IndexOutOfBoundsException
    {
        _ensembleMemberIndexRangeList.add(vEnsembleMemberIndexRange);
    }

    public void addEnsembleMemberIndexRange(int index, EnsembleMemberIndexRangeComplexType vEnsembleMemberIndexRange)
        throws IndexOutOfBoundsException
    {
        _ensembleMemberIndexRangeList.add(index, vEnsembleMemberIndexRange);
    }

    /**
     * Boxes the int into an Integer before storing it, since the list holds only objects.
     */
    public void addModuleInstanceIndices(int vModuleInstanceIndices)
        throws IndexOutOfBoundsException
    {
        _moduleInstanceIndicesList.add(new Integer(vModuleInstanceIndices));
    }

    /**
     * The same insert rules apply as in the other indexed adds: index 0..count is allowed, and
     * anything else makes the list throw.
     */
    public void addModuleInstanceIndices(int index, int vModuleInstanceIndices)
        throws IndexOutOfBoundsException
    {
        _moduleInstanceIndicesList.add(index, new Integer(vModuleInstanceIndices));
    }

    public void addSelectedLocationId(String vSelectedLocationId)
        throws IndexOutOfBoundsException
    {
        _selectedLocationIdList.add(vSelectedLocationId);
    }

    public void addSelectedLocationId(int index, String vSelectedLocationId)
        throws IndexOutOfBoundsException
    {
        _selectedLocationIdList.add(index, vSelectedLocationId);
    }

    /**
     * Empties the list in place. The list object stays the same, so enumerations built from it
     * before this call observe the change.
     */
    public void clearActiveModuleInstanceRuns()
    {
        _activeModuleInstanceRunsList.clear();
    }

    public void clearEnsembleMemberIndexRange()
    {
        _ensembleMemberIndexRangeList.clear();
    }

    public void clearModuleInstanceIndices()
    {
        _moduleInstanceIndicesList.clear();
    }

    public void clearSelectedLocationId()
    {
        _selectedLocationIdList.clear();
    }

    /**
     * Only lowers the has-flag. getEnsembleParts keeps returning the last stored value, so callers
     * must check hasEnsembleParts first.
     */
    public void deleteEnsembleParts()
    {
        _has_ensembleParts= false;
    }

    /**
     * Lowers the flag but leaves _makeForcastCurrent as it was. A later getMakeForcastCurrent
     * still returns that stored value.
     */
    public void deleteMakeForcastCurrent()
    {
        _has_makeForcastCurrent= false;
    }

    public void deleteMakeStateCurrent()
    {
        _has_makeStateCurrent= false;
    }

    /**
     * Wraps the list's own iterator rather than a copy. The enumeration therefore walks the live
     * list, and structural changes made while walking it fall under ArrayList's iterator rules.
     */
    public Enumeration enumerateActiveModuleInstanceRuns()
    {
        return new IteratorEnumeration(_activeModuleInstanceRunsList.iterator());
    }

    public Enumeration enumerateEnsembleMemberIndexRange()
    {
        return new IteratorEnumeration(_ensembleMemberIndexRangeList.iterator());
    }

    public Enumeration enumerateModuleInstanceIndices()
    {
        return new IteratorEnumeration(_moduleInstanceIndicesList.iterator());
    }

    public Enumeration enumerateSelectedLocationId()
    {
        return new IteratorEnumeration(_selectedLocationIdList.iterator());
    }

    /**
     * The explicit check turns away negative indexes. An index at or past the count is rejected by
     * ArrayList.get itself, so any index outside 0..count-1 ends in IndexOutOfBoundsException.
     */
    public ModuleInstanceRunKeyComplexType getActiveModuleInstanceRuns(int index)
        throws IndexOutOfBoundsException
    {
        if (index < 0 || index > _activeModuleInstanceRunsList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (ModuleInstanceRunKeyComplexType) _activeModuleInstanceRunsList.get(index);
    }

    /**
     * Copies the entries into a new array of exactly count length, so resizing or reassigning the
     * array does not touch the list. The element objects themselves are shared.
     */
    public ModuleInstanceRunKeyComplexType[] getActiveModuleInstanceRuns()
    {
        int size = _activeModuleInstanceRunsList.size();
        ModuleInstanceRunKeyComplexType[] mArray = new ModuleInstanceRunKeyComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ModuleInstanceRunKeyComplexType) _activeModuleInstanceRunsList.get(index);
        }
        return mArray;
    }

    public int getActiveModuleInstanceRunsCount()
    {
        return _activeModuleInstanceRunsList.size();
    }

    public ArchiveTaskComplexType getArchiveTask()
    {
        return _archiveTask;
    }

    public java.lang.String getAreaSelectionShapeFileBase64()
    {
        return _areaSelectionShapeFileBase64;
    }

    public ConfigFilesComplexType getConfigFiles()
    {
        return _configFiles;
    }

    public java.lang.String getDescription()
    {
        return _description;
    }

    public EnsembleMemberIndexRangeComplexType getEnsembleMemberIndexRange(int index)
        throws IndexOutOfBoundsException
    {
        if (index < 0 || index > _ensembleMemberIndexRangeList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (EnsembleMemberIndexRangeComplexType) _ensembleMemberIndexRangeList.get(index);
    }

    public EnsembleMemberIndexRangeComplexType[] getEnsembleMemberIndexRange()
    {
        int size = _ensembleMemberIndexRangeList.size();
        EnsembleMemberIndexRangeComplexType[] mArray = new EnsembleMemberIndexRangeComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (EnsembleMemberIndexRangeComplexType) _ensembleMemberIndexRangeList.get(index);
        }
        return mArray;
    }

    public int getEnsembleMemberIndexRangeCount()
    {
        return _ensembleMemberIndexRangeList.size();
    }

    /**
     * Returns the stored value whether or not it was ever set. In the unset case this is 0.
     */
    public int getEnsembleParts()
    {
        return _ensembleParts;
    }

    public TimeSpanComplexType getForecastLength()
    {
        return _forecastLength;
    }

    public ForecastPriorityStringType getForecastPriority()
    {
        return _forecastPriority;
    }

    /**
     * Returns false both when false was set and when nothing was set. Use hasMakeForcastCurrent to
     * tell these apart.
     */
    public boolean getMakeForcastCurrent()
    {
        return _makeForcastCurrent;
    }

    public boolean getMakeStateCurrent()
    {
        return _makeStateCurrent;
    }

    public McSynchronisationComplexType getMcSynchronisation()
    {
        return _mcSynchronisation;
    }

    public McSystemAlerterType getMcSystemAlerter()
    {
        return _mcSystemAlerter;
    }

    /**
     * Unboxes the stored Integer. The index rules are the same as in the other indexed getters.
     */
    public int getModuleInstanceIndices(int index)
        throws IndexOutOfBoundsException
    {
        if (index < 0 || index > _moduleInstanceIndicesList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return ((Integer)_moduleInstanceIndicesList.get(index)).intValue();
    }

    /**
     * Builds a fresh int array by unboxing each entry in list order. For example, entries 4 and 9
     * give {4, 9}, and an empty list gives an array of length 0.
     */
    public int[] getModuleInstanceIndices()
    {
        int size = _moduleInstanceIndicesList.size();
        int[] mArray = new int[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = ((Integer) _moduleInstanceIndicesList.get(index)).intValue();
        }
        return mArray;
    }

    public int getModuleInstanceIndicesCount()
    {
        return _moduleInstanceIndicesList.size();
    }

    public PropertiesComplexType getProperties()
    {
        return _properties;
    }

    public CalendarTimeSpanComplexType getRunExpiryTime()
    {
        return _runExpiryTime;
    }

    /**
     * Casts the stored element to String. Indexes outside 0..count-1 end in
     * IndexOutOfBoundsException from the check or from the list.
     */
    public String getSelectedLocationId(int index)
        throws IndexOutOfBoundsException
    {
        if (index < 0 || index > _selectedLocationIdList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (String) _selectedLocationIdList.get(index);
    }

    public String[] getSelectedLocationId()
    {
        int size = _selectedLocationIdList.size();
        String[] mArray = new String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (String) _selectedLocationIdList.get(index);
        }
        return mArray;
    }

    public int getSelectedLocationIdCount()
    {
        return _selectedLocationIdList.size();
    }

    public StateSelectionComplexType getStateSelection()
    {
        return _stateSelection;
    }

    public TaskSelectionComplexType getTaskSelection()
    {
        return _taskSelection;
    }

    public java.lang.String getUserId()
    {
        return _userId;
    }

    public java.lang.String getWhatIfScenarioId()
    {
        return _whatIfScenarioId;
    }

    public String getWorkflowId()
    {
        return _workflowId;
    }

    public boolean hasEnsembleParts()
    {
        return _has_ensembleParts;
    }

    public boolean hasMakeForcastCurrent()
    {
        return _has_makeForcastCurrent;
    }

    public boolean hasMakeStateCurrent()
    {
        return _has_makeStateCurrent;
    }

    /**
     * Turns Castor's ValidationException into a boolean, so callers can test validity without
     * handling the exception. Any failure reported by validate makes this return false.
     */
    public boolean isValid()
    {
        try {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Hands this object to Castor's static Marshaller, which writes it as XML to the given writer.
     * Castor's marshal and validation exceptions pass straight through.
     */
    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    }

    /**
     * Does the same as the Writer form, but sends the XML as SAX events to the given
     * ContentHandler instead of writing text.
     */
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    /**
     * ArrayList.remove(Object) matches entries by equals and removes only the first match. It
     * returns false when nothing matched.
     */
    public boolean removeActiveModuleInstanceRuns(ModuleInstanceRunKeyComplexType vActiveModuleInstanceRuns)
    {
        return _activeModuleInstanceRunsList.remove(vActiveModuleInstanceRuns);
    }

    public boolean removeEnsembleMemberIndexRange(EnsembleMemberIndexRangeComplexType vEnsembleMemberIndexRange)
    {
        return _ensembleMemberIndexRangeList.remove(vEnsembleMemberIndexRange);
    }

    /**
     * Boxing the argument makes Java pick remove(Object), so the int is matched as a value, not as
     * a position. For example, with entries 5 and 7, removeModuleInstanceIndices(1) returns false
     * and removes nothing.
     */
    public boolean removeModuleInstanceIndices(int vModuleInstanceIndices)
    {
        return _moduleInstanceIndicesList.remove(new Integer(vModuleInstanceIndices));
    }

    public boolean removeSelectedLocationId(String vSelectedLocationId)
    {
        return _selectedLocationIdList.remove(vSelectedLocationId);
    }

    /**
     * Replaces the entry at index without changing the count. Indexes outside 0..count-1 end in
     * IndexOutOfBoundsException from the check or from ArrayList.set.
     */
    public void setActiveModuleInstanceRuns(int index, ModuleInstanceRunKeyComplexType vActiveModuleInstanceRuns)
        throws IndexOutOfBoundsException
    {
        if (index < 0 || index > _activeModuleInstanceRunsList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _activeModuleInstanceRunsList.set(index, vActiveModuleInstanceRuns);
    }

    /**
     * Clears the list before copying, so the array's contents replace the old entries rather than
     * being added to them. The same list object is kept.
     */
    public void setActiveModuleInstanceRuns(ModuleInstanceRunKeyComplexType[] vActiveModuleInstanceRunsArray)
    {
        _activeModuleInstanceRunsList.clear();
        for (int i = 0; i < vActiveModuleInstanceRunsArray.length; i++) {
                _activeModuleInstanceRunsList.add(vActiveModuleInstanceRunsArray[i]);
        }
    }

    public void setArchiveTask(ArchiveTaskComplexType archiveTask)
    {
        this._archiveTask = archiveTask;
    }

    public void setAreaSelectionShapeFileBase64(java.lang.String areaSelectionShapeFileBase64)
    {
        this._areaSelectionShapeFileBase64 = areaSelectionShapeFileBase64;
    }

    public void setConfigFiles(ConfigFilesComplexType configFiles)
    {
        this._configFiles = configFiles;
    }

    public void setDescription(java.lang.String description)
    {
        this._description = description;
    }

    public void setEnsembleMemberIndexRange(int index, EnsembleMemberIndexRangeComplexType vEnsembleMemberIndexRange)
        throws IndexOutOfBoundsException
    {
        if (index < 0 || index > _ensembleMemberIndexRangeList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _ensembleMemberIndexRangeList.set(index, vEnsembleMemberIndexRange);
    }

    public void setEnsembleMemberIndexRange(EnsembleMemberIndexRangeComplexType[] vEnsembleMemberIndexRangeArray)
    {
        _ensembleMemberIndexRangeList.clear();
        for (int i = 0; i < vEnsembleMemberIndexRangeArray.length; i++) {
                _ensembleMemberIndexRangeList.add(vEnsembleMemberIndexRangeArray[i]);
        }
    }

    /**
     * Stores the value and raises _has_ensembleParts, so hasEnsembleParts reports true even when
     * the value is 0.
     */
    public void setEnsembleParts(int ensembleParts)
    {
        this._ensembleParts = ensembleParts;
        this._has_ensembleParts = true;
    }

    public void setForecastLength(TimeSpanComplexType forecastLength)
    {
        this._forecastLength = forecastLength;
    }

    public void setForecastPriority(ForecastPriorityStringType forecastPriority)
    {
        this._forecastPriority = forecastPriority;
    }

    /**
     * Setting either true or false marks the field as present, so hasMakeForcastCurrent becomes
     * true in both cases.
     */
    public void setMakeForcastCurrent(boolean makeForcastCurrent)
    {
        this._makeForcastCurrent = makeForcastCurrent;
        this._has_makeForcastCurrent = true;
    }

    public void setMakeStateCurrent(boolean makeStateCurrent)
    {
        this._makeStateCurrent = makeStateCurrent;
        this._has_makeStateCurrent = true;
    }

    public void setMcSynchronisation(McSynchronisationComplexType mcSynchronisation)
    {
        this._mcSynchronisation = mcSynchronisation;
    }

    public void setMcSystemAlerter(McSystemAlerterType mcSystemAlerter)
    {
        this._mcSystemAlerter = mcSystemAlerter;
    }

    public void setModuleInstanceIndices(int index, int vModuleInstanceIndices)
        throws IndexOutOfBoundsException
    {
        if (index < 0 || index > _moduleInstanceIndicesList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _moduleInstanceIndicesList.set(index, new Integer(vModuleInstanceIndices));
    }

    /**
     * Empties the list, then boxes each int in array order. An empty array leaves the list empty.
     */
    public void setModuleInstanceIndices(int[] vModuleInstanceIndicesArray)
    {
        _moduleInstanceIndicesList.clear();
        for (int i = 0; i < vModuleInstanceIndicesArray.length; i++) {
                _moduleInstanceIndicesList.add(new Integer(vModuleInstanceIndicesArray[i]));
        }
    }

    public void setProperties(PropertiesComplexType properties)
    {
        this._properties = properties;
    }

    public void setRunExpiryTime(CalendarTimeSpanComplexType runExpiryTime)
    {
        this._runExpiryTime = runExpiryTime;
    }

    public void setSelectedLocationId(int index, String vSelectedLocationId)
        throws IndexOutOfBoundsException
    {
        if (index < 0 || index > _selectedLocationIdList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _selectedLocationIdList.set(index, vSelectedLocationId);
    }

    /**
     * Replaces the list contents with the array's strings in array order, after first clearing the
     * existing entries.
     */
    public void setSelectedLocationId(String[] vSelectedLocationIdArray)
    {
        _selectedLocationIdList.clear();
        for (int i = 0; i < vSelectedLocationIdArray.length; i++) {
                _selectedLocationIdList.add(vSelectedLocationIdArray[i]);
        }
    }

    public void setStateSelection(StateSelectionComplexType stateSelection)
    {
        this._stateSelection = stateSelection;
    }

    public void setTaskSelection(TaskSelectionComplexType taskSelection)
    {
        this._taskSelection = taskSelection;
    }

    public void setUserId(java.lang.String userId)
    {
        this._userId = userId;
    }

    public void setWhatIfScenarioId(java.lang.String whatIfScenarioId)
    {
        this._whatIfScenarioId = whatIfScenarioId;
    }

    public void setWorkflowId(String workflowId)
    {
        this._workflowId = workflowId;
    }

    /**
     * Static factory that lets Castor's Unmarshaller build a new instance from the XML read
     * through reader. The result is cast to this class.
     */
    public static TaskPropertiesComplexType unmarshalTaskPropertiesComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        return (TaskPropertiesComplexType) Unmarshaller.unmarshal(TaskPropertiesComplexType.class, reader);
    }

    /**
     * Runs Castor's Validator over this object. Any rule it finds broken surfaces as a
     * ValidationException to the caller, which isValid then turns into false.
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
}
