package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Class SystemMetricsComplexType.
 */
@SuppressWarnings("serial")
public class SystemMetricsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private SystemMetricGeneralSectionComplexType _general;

    private DatabaseMetricComplexType _database;

    /**
     * Elements enter these raw lists only through the typed add and set methods, so the casts in
     * the getters hold. Nulls are accepted and stored.
     */
    private java.util.ArrayList _tableList;

    private java.util.ArrayList _logEntryList;

    private MCStatusMetricComplexType _mcStatus;

    private FSSStatusMetricComplexType _fssStatus;

    private java.util.ArrayList _workflowList;


      //----------------/
     //- Constructors -/
    //----------------/

    public SystemMetricsComplexType() {
        // The three lists are created once and never replaced, so they are never null. The clear
        // methods empty them in place.
        super();
        _tableList = new ArrayList();
        _logEntryList = new ArrayList();
        _workflowList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vLogEntry
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addLogEntry(final nl.ixvodex.fews.castor.LogEntryMetricComplexType vLogEntry)
    throws java.lang.IndexOutOfBoundsException {
        // The element is appended, and null is accepted. The descriptor registers addLogEntry as
        // the list adder, so entries keep the order in which they are read.
        _logEntryList.add(vLogEntry);
    }

    /**
     * 
     * 
     * @param index
     * @param vLogEntry
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addLogEntry(final int index, final nl.ixvodex.fews.castor.LogEntryMetricComplexType vLogEntry)
    throws java.lang.IndexOutOfBoundsException {
        // Valid indexes run from 0 to size inclusive. index == size appends, and any later
        // elements shift right. ArrayList throws outside that range.
        _logEntryList.add(index, vLogEntry);
    }

    /**
     * 
     * 
     * @param vTable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTable(final nl.ixvodex.fews.castor.TableMetricComplexType vTable)
    throws java.lang.IndexOutOfBoundsException {
        // Appends under the same rules as addLogEntry.
        _tableList.add(vTable);
    }

    /**
     * 
     * 
     * @param index
     * @param vTable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTable(final int index, final nl.ixvodex.fews.castor.TableMetricComplexType vTable)
    throws java.lang.IndexOutOfBoundsException {
        // Index rules are the same as for the indexed addLogEntry.
        _tableList.add(index, vTable);
    }

    /**
     * 
     * 
     * @param vWorkflow
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addWorkflow(final nl.ixvodex.fews.castor.WorkflowMetricComplexType vWorkflow)
    throws java.lang.IndexOutOfBoundsException {
        // Appends under the same rules as addLogEntry.
        _workflowList.add(vWorkflow);
    }

    /**
     * 
     * 
     * @param index
     * @param vWorkflow
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addWorkflow(final int index, final nl.ixvodex.fews.castor.WorkflowMetricComplexType vWorkflow)
    throws java.lang.IndexOutOfBoundsException {
        // Index rules are the same as for the indexed addLogEntry.
        _workflowList.add(index, vWorkflow);
    }

    /**
     * Method clearLogEntry.
     */
    public void clearLogEntry() {
        _logEntryList.clear();
    }

    /**
     * Method clearTable.
     */
    public void clearTable() {
        _tableList.clear();
    }

    /**
     * Method clearWorkflow.
     */
    public void clearWorkflow() {
        _workflowList.clear();
    }

    /**
     * Method enumerateLogEntry.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.LogEntryMetricComplexType elements
     */
    public java.util.Enumeration enumerateLogEntry() {
        // The enumeration wraps a live, fail-fast ArrayList iterator. Adding or removing entries
        // while enumerating makes the next step throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_logEntryList.iterator());
    }

    /**
     * Method enumerateTable.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.TableMetricComplexType elements
     */
    public java.util.Enumeration enumerateTable() {
        // Same live-iterator rule as enumerateLogEntry.
        return new org.exolab.castor.util.IteratorEnumeration(_tableList.iterator());
    }

    /**
     * Method enumerateWorkflow.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.WorkflowMetricComplexType elements
     */
    public java.util.Enumeration enumerateWorkflow() {
        // Same live-iterator rule as enumerateLogEntry.
        return new org.exolab.castor.util.IteratorEnumeration(_workflowList.iterator());
    }

    /**
     * Returns the value of field 'database'.
     * 
     * @return the value of field 'Database'.
     */
    public DatabaseMetricComplexType getDatabase() {
        return this._database;
    }

    /**
     * Returns the value of field 'fssStatus'.
     * 
     * @return the value of field 'FssStatus'.
     */
    public FSSStatusMetricComplexType getFssStatus() {
        return this._fssStatus;
    }

    /**
     * Returns the value of field 'general'.
     * 
     * @return the value of field 'General'.
     */
    public SystemMetricGeneralSectionComplexType getGeneral() {
        return this._general;
    }

    /**
     * Method getLogEntry.
     * 
     * @param index
     * @return the value of the
     * nl.ixvodex.fews.castor.LogEntryMetricComplexType at the
     * given index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.LogEntryMetricComplexType getLogEntry(final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _logEntryList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // A stored null is returned as null. Any index outside the list ends in
        // IndexOutOfBoundsException.
        return (nl.ixvodex.fews.castor.LogEntryMetricComplexType) _logEntryList.get(index);
    }

    /**
     * Method getLogEntry.Returns the contents of the collection
     * in an Array.  <p>Note:  Just in case the collection contents
     * are changing in another thread, we pass a 0-length Array of
     * the correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.LogEntryMetricComplexType[] getLogEntry() {
        // The returned array is separate from the list, but it holds the same element objects. An
        // empty list gives an empty array, never null.
        final nl.ixvodex.fews.castor.LogEntryMetricComplexType[] array = new nl.ixvodex.fews.castor.LogEntryMetricComplexType[0];
        return (nl.ixvodex.fews.castor.LogEntryMetricComplexType[]) _logEntryList.toArray(array);
    }

    /**
     * Method getLogEntryCount.
     * 
     * @return the size of this collection
     */
    public int getLogEntryCount() {
        return _logEntryList.size();
    }

    /**
     * Returns the value of field 'mcStatus'.
     * 
     * @return the value of field 'McStatus'.
     */
    public MCStatusMetricComplexType getMcStatus() {
        return this._mcStatus;
    }

    /**
     * Method getTable.
     * 
     * @param index
     * @return the value of the
     * nl.ixvodex.fews.castor.TableMetricComplexType at the given
     * index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.TableMetricComplexType getTable(final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _tableList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Same rules as getLogEntry(int).
        return (nl.ixvodex.fews.castor.TableMetricComplexType) _tableList.get(index);
    }

    /**
     * Method getTable.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.TableMetricComplexType[] getTable() {
        final nl.ixvodex.fews.castor.TableMetricComplexType[] array = new nl.ixvodex.fews.castor.TableMetricComplexType[0];
        // The array is separate from the list, but the elements are shared; an empty list gives an
        // empty array.
        return (nl.ixvodex.fews.castor.TableMetricComplexType[]) _tableList.toArray(array);
    }

    /**
     * Method getTableCount.
     * 
     * @return the size of this collection
     */
    public int getTableCount() {
        return _tableList.size();
    }

    /**
     * Method getWorkflow.
     * 
     * @param index
     * @return the value of the
     * nl.ixvodex.fews.castor.WorkflowMetricComplexType at the
     * given index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.WorkflowMetricComplexType getWorkflow(final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _workflowList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Same rules as getLogEntry(int).
        return (nl.ixvodex.fews.castor.WorkflowMetricComplexType) _workflowList.get(index);
    }

    /**
     * Method getWorkflow.Returns the contents of the collection in
     * an Array.  <p>Note:  Just in case the collection contents
     * are changing in another thread, we pass a 0-length Array of
     * the correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.WorkflowMetricComplexType[] getWorkflow() {
        final nl.ixvodex.fews.castor.WorkflowMetricComplexType[] array = new nl.ixvodex.fews.castor.WorkflowMetricComplexType[0];
        // The array is separate from the list, but the elements are shared; an empty list gives an
        // empty array.
        return (nl.ixvodex.fews.castor.WorkflowMetricComplexType[]) _workflowList.toArray(array);
    }

    /**
     * Method getWorkflowCount.
     * 
     * @return the size of this collection
     */
    public int getWorkflowCount() {
        return _workflowList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Only ValidationException is turned into false; any other exception still propagates.
        try {
            validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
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
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeLogEntry.
     * 
     * @param vLogEntry
     * @return true if the object was removed from the collection.
     */
    public boolean removeLogEntry(final nl.ixvodex.fews.castor.LogEntryMetricComplexType vLogEntry) {
        // Removes only the first element equal to the argument, and the list shrinks by one.
        // Returns false and leaves the list unchanged when there is no match.
        final boolean removed = _logEntryList.remove(vLogEntry);
        return removed;
    }

    /**
     * Method removeTable.
     * 
     * @param vTable
     * @return true if the object was removed from the collection.
     */
    public boolean removeTable(final nl.ixvodex.fews.castor.TableMetricComplexType vTable) {
        // Same first-match rule as removeLogEntry.
        final boolean removed = _tableList.remove(vTable);
        return removed;
    }

    /**
     * Method removeWorkflow.
     * 
     * @param vWorkflow
     * @return true if the object was removed from the collection.
     */
    public boolean removeWorkflow(final nl.ixvodex.fews.castor.WorkflowMetricComplexType vWorkflow) {
        // Same first-match rule as removeLogEntry.
        final boolean removed = _workflowList.remove(vWorkflow);
        return removed;
    }

    /**
     * Sets the value of field 'database'.
     * 
     * @param database the value of field 'database'.
     */
    public void setDatabase(final DatabaseMetricComplexType database) {
        this._database = database;
    }

    /**
     * Sets the value of field 'fssStatus'.
     * 
     * @param fssStatus the value of field 'fssStatus'.
     */
    public void setFssStatus(final FSSStatusMetricComplexType fssStatus) {
        this._fssStatus = fssStatus;
    }

    /**
     * Sets the value of field 'general'.
     * 
     * @param general the value of field 'general'.
     */
    public void setGeneral(final SystemMetricGeneralSectionComplexType general) {
        this._general = general;
    }

    /**
     * 
     * 
     * @param index
     * @param vLogEntry
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setLogEntry(final int index, final nl.ixvodex.fews.castor.LogEntryMetricComplexType vLogEntry)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _logEntryList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place, so the list size does not change.
        _logEntryList.set(index, vLogEntry);
    }

    /**
     * 
     * 
     * @param vLogEntryArray
     */
    public void setLogEntry(final nl.ixvodex.fews.castor.LogEntryMetricComplexType[] vLogEntryArray) {
        //-- copy array
        _logEntryList.clear();

        // A null array throws NullPointerException here, after the clear, which leaves the list
        // empty. Array elements are copied by reference, so later changes to the array do not
        // affect the list.
        for (int i = 0; i < vLogEntryArray.length; i++) {
                _logEntryList.add(vLogEntryArray[i]);
        }
    }

    /**
     * Sets the value of field 'mcStatus'.
     * 
     * @param mcStatus the value of field 'mcStatus'.
     */
    public void setMcStatus(final MCStatusMetricComplexType mcStatus) {
        this._mcStatus = mcStatus;
    }

    /**
     * 
     * 
     * @param index
     * @param vTable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setTable(final int index, final nl.ixvodex.fews.castor.TableMetricComplexType vTable)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _tableList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _tableList.set(index, vTable);
    }

    /**
     * 
     * 
     * @param vTableArray
     */
    public void setTable(final nl.ixvodex.fews.castor.TableMetricComplexType[] vTableArray) {
        //-- copy array
        _tableList.clear();

        // Same clear-then-copy behaviour as setLogEntry(array).
        for (int i = 0; i < vTableArray.length; i++) {
                _tableList.add(vTableArray[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vWorkflow
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setWorkflow(final int index, final nl.ixvodex.fews.castor.WorkflowMetricComplexType vWorkflow)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _workflowList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _workflowList.set(index, vWorkflow);
    }

    /**
     * 
     * 
     * @param vWorkflowArray
     */
    public void setWorkflow(final nl.ixvodex.fews.castor.WorkflowMetricComplexType[] vWorkflowArray) {
        //-- copy array
        _workflowList.clear();

        // Same clear-then-copy behaviour as setLogEntry(array).
        for (int i = 0; i < vWorkflowArray.length; i++) {
                _workflowList.add(vWorkflowArray[i]);
        }
    }

    /**
     * Method unmarshalSystemMetricsComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.SystemMetricsComplexType
     */
    public static nl.ixvodex.fews.castor.SystemMetricsComplexType unmarshalSystemMetricsComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The class is bound through its descriptor, so the root must match this type's XML
        // mapping.
        return (nl.ixvodex.fews.castor.SystemMetricsComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.SystemMetricsComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator is used on each call and checks this object against its descriptor, so a
        // null general fails here.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
