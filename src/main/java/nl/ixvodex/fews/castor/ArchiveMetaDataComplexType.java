/*
 * Holds the metadata of an ArchiveMetaDataComplexType element: a task run id, a dispatch time,
 * several Used* reference groups, build, JRE and configuration strings, and an ordered list of
 * LatestAvailableData entries. Single values are plain fields with getters and setters. The list
 * is reached only through the add, get, set, remove, clear, count and enumerate methods, which
 * keep its ArrayList private. Castor's static Marshaller, Unmarshaller and Validator do the XML
 * work, locating this type's descriptor to learn element names and rules.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class ArchiveMetaDataComplexType implements java.io.Serializable {
    private String _taskRunId;
    private nl.ixvodex.fews.castor.DateTimeComplexType _dispatchTime;
    private nl.ixvodex.fews.castor.UsedStates _usedStates;
    private nl.ixvodex.fews.castor.UsedTimeSeriesBlobs _usedTimeSeriesBlobs;
    private nl.ixvodex.fews.castor.UsedTaskRuns _usedTaskRuns;
    private nl.ixvodex.fews.castor.UsedTasks _usedTasks;
    private nl.ixvodex.fews.castor.UsedModuleInstanceRuns _usedModuleInstanceRuns;
    private nl.ixvodex.fews.castor.UsedFewsSessions _usedFewsSessions;
    private nl.ixvodex.fews.castor.UsedWhatIfScenarios _usedWhatIfScenarios;
    private nl.ixvodex.fews.castor.UsedModifierDescriptors _usedModifierDescriptors;
    /**
     * Starts empty and is never reassigned, so before any add the count is 0 and the array getter
     * returns a zero-length array. Because the list type is raw, reads cast each element.
     */
    private java.util.ArrayList _latestAvailableDataList = new java.util.ArrayList<>();
    private String _usedJre;
    private String _usedBuild;
    private String _usedConfigurationVersion;

    public ArchiveMetaDataComplexType() {
        super();
    }

    /**
     * Appends at the end; duplicates and null are accepted, as ArrayList allows both.
     */
    public void addLatestAvailableData(nl.ixvodex.fews.castor.LatestAvailableData vLatestAvailableData) throws java.lang.IndexOutOfBoundsException {
        _latestAvailableDataList.add(vLatestAvailableData);
    }

    /**
     * Inserts at index and shifts later entries up. ArrayList throws IndexOutOfBoundsException for
     * an index below 0 or above size, and an index equal to size appends.
     */
    public void addLatestAvailableData(int index, nl.ixvodex.fews.castor.LatestAvailableData vLatestAvailableData) throws java.lang.IndexOutOfBoundsException {
        _latestAvailableDataList.add(index, vLatestAvailableData);
    }

    public void clearLatestAvailableData() {
        _latestAvailableDataList.clear();
    }

    /**
     * The enumeration walks the live list, so adding or removing entries while enumerating makes
     * ArrayList's iterator throw ConcurrentModificationException on the next step.
     */
    public java.util.Enumeration enumerateLatestAvailableData() {
        return new org.exolab.castor.util.IteratorEnumeration( _latestAvailableDataList.iterator() );
    }

    public nl.ixvodex.fews.castor.DateTimeComplexType getDispatchTime() {
        return _dispatchTime;
    }

    public nl.ixvodex.fews.castor.LatestAvailableData getLatestAvailableData(int index) throws java.lang.IndexOutOfBoundsException {
        // An index equal to size passes this check, but ArrayList.get then throws
        // IndexOutOfBoundsException, so every index outside 0 to size minus 1 ends in that
        // exception.
        if ((index < 0) || (index > _latestAvailableDataList.size())) {
            throw new java.lang.IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.LatestAvailableData) _latestAvailableDataList.get(index);
    }

    /**
     * Copies the entries into a new array of the current size, so changing the array leaves the
     * list untouched, though both refer to the same entry objects. With three entries, the loop
     * fills indexes 0, 1 and 2.
     */
    public nl.ixvodex.fews.castor.LatestAvailableData[] getLatestAvailableData(){
        int size = _latestAvailableDataList.size();
        nl.ixvodex.fews.castor.LatestAvailableData[] mArray = new nl.ixvodex.fews.castor.LatestAvailableData[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.LatestAvailableData) _latestAvailableDataList.get(index);
        }
        return mArray;
    }

    public int getLatestAvailableDataCount(){
        return _latestAvailableDataList.size();
    }

    public String getTaskRunId() {
        return _taskRunId;
    }

    public String getUsedBuild() {
        return _usedBuild;
    }

    public String getUsedConfigurationVersion() {
        return _usedConfigurationVersion;
    }

    public nl.ixvodex.fews.castor.UsedFewsSessions getUsedFewsSessions() {
        return _usedFewsSessions;
    }

    public String getUsedJre() {
        return _usedJre;
    }

    public nl.ixvodex.fews.castor.UsedModifierDescriptors getUsedModifierDescriptors() {
        return _usedModifierDescriptors;
    }

    public nl.ixvodex.fews.castor.UsedModuleInstanceRuns getUsedModuleInstanceRuns() {
        return _usedModuleInstanceRuns;
    }

    public nl.ixvodex.fews.castor.UsedStates getUsedStates() {
        return _usedStates;
    }

    public nl.ixvodex.fews.castor.UsedTaskRuns getUsedTaskRuns() {
        return _usedTaskRuns;
    }

    public nl.ixvodex.fews.castor.UsedTasks getUsedTasks() {
        return _usedTasks;
    }

    public nl.ixvodex.fews.castor.UsedTimeSeriesBlobs getUsedTimeSeriesBlobs() {
        return _usedTimeSeriesBlobs;
    }

    public nl.ixvodex.fews.castor.UsedWhatIfScenarios getUsedWhatIfScenarios() {
        return _usedWhatIfScenarios;
    }

    /**
     * Reports validation as a boolean by catching only the ValidationException from validate.
     */
    public boolean isValid() {
        try {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException,  org.exolab.castor.xml.MarshalException,  org.exolab.castor.xml.ValidationException {Marshaller.marshal(this, handler);
    }

    /**
     * Removes the first entry equal to the argument, compared with equals, and returns whether one
     * was found; later duplicates stay.
     */
    public boolean removeLatestAvailableData(nl.ixvodex.fews.castor.LatestAvailableData vLatestAvailableData) {
        return _latestAvailableDataList.remove(vLatestAvailableData);
    }

    public void setDispatchTime(nl.ixvodex.fews.castor.DateTimeComplexType dispatchTime) {
        _dispatchTime = dispatchTime;
    }

    public void setLatestAvailableData(int index, nl.ixvodex.fews.castor.LatestAvailableData vLatestAvailableData) throws java.lang.IndexOutOfBoundsException {
        // As in the indexed getter, an index equal to size gets past this check, and ArrayList.set
        // then throws IndexOutOfBoundsException. Set replaces an entry and never grows the list.
        if ((index < 0) || (index > _latestAvailableDataList.size())) {
            throw new java.lang.IndexOutOfBoundsException();
        }
        _latestAvailableDataList.set(index, vLatestAvailableData);
    }

    /**
     * Replaces the whole list with the array's entries in array order. The clear runs first, so a
     * null array throws NullPointerException after the old entries are already gone.
     */
    public void setLatestAvailableData(nl.ixvodex.fews.castor.LatestAvailableData[] vLatestAvailableDataArray) {
        _latestAvailableDataList.clear();
        for (int i = 0; i < vLatestAvailableDataArray.length; i++) {
                _latestAvailableDataList.add(vLatestAvailableDataArray[i]);
        }
    }

    public void setTaskRunId(String taskRunId) {
        _taskRunId = taskRunId;
    }

    public void setUsedBuild(String usedBuild) {
        _usedBuild = usedBuild;
    }

    public void setUsedConfigurationVersion(String usedConfigurationVersion) {
        _usedConfigurationVersion = usedConfigurationVersion;
    }

    public void setUsedFewsSessions(nl.ixvodex.fews.castor.UsedFewsSessions usedFewsSessions) {
        _usedFewsSessions = usedFewsSessions;
    }

    public void setUsedJre(String usedJre) {
        _usedJre = usedJre;
    }

    public void setUsedModifierDescriptors(nl.ixvodex.fews.castor.UsedModifierDescriptors usedModifierDescriptors) {
        _usedModifierDescriptors = usedModifierDescriptors;
    }

    public void setUsedModuleInstanceRuns(nl.ixvodex.fews.castor.UsedModuleInstanceRuns usedModuleInstanceRuns) {
        _usedModuleInstanceRuns = usedModuleInstanceRuns;
    }

    public void setUsedStates(nl.ixvodex.fews.castor.UsedStates usedStates) {
        _usedStates = usedStates;
    }

    public void setUsedTaskRuns(nl.ixvodex.fews.castor.UsedTaskRuns usedTaskRuns) {
        _usedTaskRuns = usedTaskRuns;
    }

    public void setUsedTasks(nl.ixvodex.fews.castor.UsedTasks usedTasks) {
        _usedTasks = usedTasks;
    }

    public void setUsedTimeSeriesBlobs(nl.ixvodex.fews.castor.UsedTimeSeriesBlobs usedTimeSeriesBlobs) {
        _usedTimeSeriesBlobs = usedTimeSeriesBlobs;
    }

    public void setUsedWhatIfScenarios(nl.ixvodex.fews.castor.UsedWhatIfScenarios usedWhatIfScenarios) {
        _usedWhatIfScenarios = usedWhatIfScenarios;
    }

    /**
     * Reads a new instance from the reader through Castor, which picks the descriptor for this
     * class; the result is cast to this type.
     */
    public static nl.ixvodex.fews.castor.ArchiveMetaDataComplexType unmarshalArchiveMetaDataComplexType(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.ArchiveMetaDataComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ArchiveMetaDataComplexType.class, reader);
    }

    /**
     * Checks this object and its nested values against the descriptor rules, throwing
     * ValidationException on a breach.
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        new Validator().validate(this);
    }
}
