/*
 * Holds one configuration record as a Castor-bound bean whose single-valued fields, strings and
 * nested complex types, are set and read one at a time. Two repeated items, JVM option strings and
 * FssGroupAzureComplexType entries, live in ArrayLists that support append, insert, replace,
 * remove, clear, enumeration and array snapshots. An instance comes from the setters or from
 * unmarshalMCComplexType reading a Reader, and goes out through marshal to a Writer or a SAX
 * ContentHandler. validate runs Castor's Validator over the whole object, and isValid turns that
 * failure into false. No call order is required, because both lists exist from construction.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class MCComplexType implements Serializable {

    private String _mcId;
    private String _name;
    private String _databaseIntId;
    private MCLoggingComplexType _logging;
    /**
     * Raw ArrayList of option strings. The public add and set methods put only Strings in it, and
     * the indexed and array getters cast each element back to String.
     */
    private ArrayList _jvmOptionList;
    private AdminInterfaceComplexType _adminInterface;
    private TaskRunDispatcherComplexType _taskRunDispatcher;
    private SynchComplexType _synch;
    /**
     * Raw ArrayList of FssGroupAzureComplexType entries, filled only through the typed add and set
     * methods. The getters cast each element back to that type.
     */
    private ArrayList _azureList;
    private FssGroupsComplexType _fssGroups;
    private WorkflowMappingsComplexType _workflowMappings;
    private WhatIfScenariosComplexType _whatIfScenarios;
    private TasksComplexType _tasks;
    private EventActionConfigsComplexType _eventActions;
    private EventActionMappingsComplexType _eventActionMappings;

    /**
     * Both lists are created here, so every list method works on a live object without null
     * checks. The single-valued fields stay null until they are set or unmarshalled.
     */
    public MCComplexType() {
        _jvmOptionList = new ArrayList();
        _azureList = new ArrayList();
    }

    /**
     * Appends at the end of the list. Duplicates and null are accepted, as ArrayList allows both.
     */
    public void addAzure(FssGroupAzureComplexType vAzure) throws IndexOutOfBoundsException {
        _azureList.add(vAzure);
    }

    /**
     * Inserts at index and shifts later entries right. ArrayList accepts an index from 0 to size,
     * so index == size appends; for example [a, b] with addAzure(1, c) gives [a, c, b].
     */
    public void addAzure(int index, FssGroupAzureComplexType vAzure) throws IndexOutOfBoundsException {
        _azureList.add(index, vAzure);
    }

    public void addJvmOption(String vJvmOption) throws IndexOutOfBoundsException {
        _jvmOptionList.add(vJvmOption);
    }

    public void addJvmOption(int index, String vJvmOption) throws IndexOutOfBoundsException {
        _jvmOptionList.add(index, vJvmOption);
    }

    public void clearAzure() {
        _azureList.clear();
    }

    public void clearJvmOption() {
        _jvmOptionList.clear();
    }

    /**
     * Wraps a live iterator over the list, not a copy. If the list changes while the enumeration
     * is still in use, the ArrayList iterator throws ConcurrentModificationException on its next
     * step.
     */
    public Enumeration enumerateAzure() {
        return (new IteratorEnumeration(_azureList.iterator()));
    }

    public Enumeration enumerateJvmOption() {
        return (new IteratorEnumeration(_jvmOptionList.iterator()));
    }

    public AdminInterfaceComplexType getAdminInterface() {
        return _adminInterface;
    }

    /**
     * A negative index is rejected here with an exception that carries no message. Any other index
     * is passed on to ArrayList.get, which applies its own bounds check.
     */
    public FssGroupAzureComplexType getAzure(int index) throws IndexOutOfBoundsException {
        if ((index < 0) || (index > _azureList.size())) {
            throw new IndexOutOfBoundsException();
        }
        return (FssGroupAzureComplexType) _azureList.get(index);
    }

    /**
     * Builds a new array sized to the list at call time, so an empty list gives a zero-length
     * array, never null. The array belongs to the caller, but its elements are the same objects
     * the list holds.
     */
    public FssGroupAzureComplexType[] getAzure() {
        int size = _azureList.size();
        FssGroupAzureComplexType[] mArray = new FssGroupAzureComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (FssGroupAzureComplexType) _azureList.get(index);
        }
        return mArray;
    }

    public int getAzureCount() {
        return _azureList.size();
    }

    public String getDatabaseIntId() {
        return _databaseIntId;
    }

    public EventActionMappingsComplexType getEventActionMappings() {
        return _eventActionMappings;
    }

    public EventActionConfigsComplexType getEventActions() {
        return _eventActions;
    }

    public FssGroupsComplexType getFssGroups() {
        return _fssGroups;
    }

    /**
     * Same bounds handling as getAzure(int): a negative index throws here and other indices reach
     * ArrayList.get.
     */
    public String getJvmOption(int index) throws IndexOutOfBoundsException {
        if ((index < 0) || (index > _jvmOptionList.size())) {
            throw new IndexOutOfBoundsException();
        }
        return (String) _jvmOptionList.get(index);
    }

    public String[] getJvmOption() {
        int size = _jvmOptionList.size();
        String[] mArray = new String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (String) _jvmOptionList.get(index);
        }
        return mArray;
    }

    public int getJvmOptionCount() {
        return _jvmOptionList.size();
    }

    public MCLoggingComplexType getLogging() {
        return _logging;
    }

    public String getMcId() {
        return _mcId;
    }

    public String getName() {
        return _name;
    }

    public SynchComplexType getSynch() {
        return _synch;
    }

    public TaskRunDispatcherComplexType getTaskRunDispatcher() {
        return _taskRunDispatcher;
    }

    public TasksComplexType getTasks() {
        return _tasks;
    }

    public WhatIfScenariosComplexType getWhatIfScenarios() {
        return _whatIfScenarios;
    }

    public WorkflowMappingsComplexType getWorkflowMappings() {
        return _workflowMappings;
    }

    /**
     * Any ValidationException becomes false and its message is lost; call validate directly to see
     * the reason.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Castor builds the XML from this object's fields and may validate while doing so, hence the
     * declared ValidationException.
     */
    public void marshal(Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Removes only the first element that equals vAzure and returns whether one was found. Later
     * duplicates stay in the list.
     */
    public boolean removeAzure(FssGroupAzureComplexType vAzure) {
        return _azureList.remove(vAzure);
    }

    public boolean removeJvmOption(String vJvmOption) {
        return _jvmOptionList.remove(vJvmOption);
    }

    public void setAdminInterface(AdminInterfaceComplexType adminInterface) {
        _adminInterface = adminInterface;
    }

    /**
     * Replaces the element in place, so the size is unchanged. The negative-index check matches
     * getAzure(int), and ArrayList.set checks any other index.
     */
    public void setAzure(int index, FssGroupAzureComplexType vAzure) throws IndexOutOfBoundsException {
        if ((index < 0) || (index > _azureList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _azureList.set(index, vAzure);
    }

    /**
     * Replaces the whole list by clearing it, then copying the array in order. A null array throws
     * NullPointerException after the clear, which leaves the list empty.
     */
    public void setAzure(FssGroupAzureComplexType[] azureArray) {
        _azureList.clear();
        for (int i = 0; i < azureArray.length; i++) {
            _azureList.add(azureArray[i]);
        }
    }

    public void setDatabaseIntId(String databaseIntId) {
        _databaseIntId = databaseIntId;
    }

    public void setEventActionMappings(EventActionMappingsComplexType eventActionMappings) {
        _eventActionMappings = eventActionMappings;
    }

    public void setEventActions(EventActionConfigsComplexType eventActions) {
        _eventActions = eventActions;
    }

    public void setFssGroups(FssGroupsComplexType fssGroups) {
        _fssGroups = fssGroups;
    }

    public void setJvmOption(int index, String vJvmOption) throws IndexOutOfBoundsException {
        if ((index < 0) || (index > _jvmOptionList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _jvmOptionList.set(index, vJvmOption);
    }

    /**
     * Clears the list, then refills it in array order, for example {"-a", "-b"} gives two entries
     * in that order. A null array throws after the list is already emptied.
     */
    public void setJvmOption(String[] jvmOptionArray) {
        _jvmOptionList.clear();
        for (int i = 0; i < jvmOptionArray.length; i++) {
            _jvmOptionList.add(jvmOptionArray[i]);
        }
    }

    public void setLogging(MCLoggingComplexType logging) {
        _logging = logging;
    }

    public void setMcId(String mcId) {
        _mcId = mcId;
    }

    public void setName(String name) {
        _name = name;
    }

    public void setSynch(SynchComplexType synch) {
        _synch = synch;
    }

    public void setTaskRunDispatcher(TaskRunDispatcherComplexType taskRunDispatcher) {
        _taskRunDispatcher = taskRunDispatcher;
    }

    public void setTasks(TasksComplexType tasks) {
        _tasks = tasks;
    }

    public void setWhatIfScenarios(WhatIfScenariosComplexType whatIfScenarios) {
        _whatIfScenarios = whatIfScenarios;
    }

    public void setWorkflowMappings(WorkflowMappingsComplexType workflowMappings) {
        _workflowMappings = workflowMappings;
    }

    /**
     * Reads one XML document into a new instance through Castor. Parse and validation failures
     * come back as the declared exceptions, not as a null result.
     */
    public static MCComplexType unmarshalMCComplexType(Reader reader) throws MarshalException, ValidationException {
        return (MCComplexType) Unmarshaller.unmarshal(MCComplexType.class, reader);
    }

    /**
     * Creates a new Validator on each call and checks this object against the class descriptor
     * Castor resolves for it.
     */
    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }
}
