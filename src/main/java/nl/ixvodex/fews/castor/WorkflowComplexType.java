package nl.ixvodex.fews.castor;

/**
 * Class WorkflowComplexType.
 *
 */
public class WorkflowComplexType implements java.io.Serializable {
      private java.util.ArrayList _activityList = new java.util.ArrayList();


    /**
     * version and properties stay null until set or unmarshalled. Only the choice list is created
     * by the constructor.
     */
    private String _version;

    private WorkflowPropertiesComplexType _properties;

    /**
     * Entries keep insertion order, and the array getter and array setter preserve it.
     */
    private java.util.ArrayList _workflowComplexTypeChoiceList;

    public WorkflowComplexType() {
        super();
        _workflowComplexTypeChoiceList = new java.util.ArrayList();
    }

    public void addWorkflowComplexTypeChoice(final nl.ixvodex.fews.castor.WorkflowComplexTypeChoice vWorkflowComplexTypeChoice)
            throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Null and duplicates are accepted without checks.
        _workflowComplexTypeChoiceList.add(vWorkflowComplexTypeChoice);
    }

    public void addWorkflowComplexTypeChoice(final int index, final nl.ixvodex.fews.castor.WorkflowComplexTypeChoice vWorkflowComplexTypeChoice)
            throws java.lang.IndexOutOfBoundsException {
        // Inserts and shifts later entries up. index from 0 to the current count is accepted, and
        // other values make ArrayList throw IndexOutOfBoundsException.
        _workflowComplexTypeChoiceList.add(index, vWorkflowComplexTypeChoice);
    }

    public void clearWorkflowComplexTypeChoice() {
        _workflowComplexTypeChoiceList.clear();
    }

    public java.util.Enumeration enumerateWorkflowComplexTypeChoice() {
        // A live iterator, so adding or removing entries during enumeration can throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_workflowComplexTypeChoiceList.iterator());
    }

    /**
     * Returns the value of field _properties.
     *
     * @return the value of filed 'properties'.
     */
    public WorkflowPropertiesComplexType getProperties() {
        return _properties;
    }

    /**
     * Returns the value of field _version.
     *
     * @return the value of filed 'version'.
     */
    public String getVersion() {
        return _version;
    }

    /**
     * Returns the value of field 'workflowComplexTypeChoice'.
     *
     * @return the value of field 'WorkflowComplexTypeChoice'.
     */
    public WorkflowComplexTypeChoice getWorkflowComplexTypeChoice(final int index) throws java.lang.IndexOutOfBoundsException {
        //check bounds for index
        if (index < 0 || index > _workflowComplexTypeChoiceList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.WorkflowComplexTypeChoice) _workflowComplexTypeChoiceList.get(index);
    }

    /**
     * Returns the value of field 'workflowComplexTypeChoice'.
     *
     * @return the value of field 'WorkflowComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.WorkflowComplexTypeChoice[] getWorkflowComplexTypeChoice() {
        final int size = _workflowComplexTypeChoiceList.size();
        // Copies into a new array on every call. An empty list gives a zero-length array. The
        // choice objects themselves are shared, not copied.
        final nl.ixvodex.fews.castor.WorkflowComplexTypeChoice[] mArray = new nl.ixvodex.fews.castor.WorkflowComplexTypeChoice[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.WorkflowComplexTypeChoice) _workflowComplexTypeChoiceList.get(index);
        }
        return mArray;
    }

    /**
     * Method getWorkflowComplexTypeChoiceCount.
     *
     * @return the size of this collection
     */
    public int getWorkflowComplexTypeChoiceCount() {
        return _workflowComplexTypeChoiceList.size();
    }


    public boolean isValid() {
        try {
            // Turns any ValidationException into false and drops its message.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     *
     * @param out
     * @throws org.exolab.castor.xml.MarshalException        if object is null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException     if this object is an invalid instance according to the schema
     */
    public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     *
     * @param handler
     * @throws java.io.IOException                           if an IOException occurs during marshaling
     * @throws org.exolab.castor.xml.ValidationException     if this object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException        if object is null or if any SAXException is thrown during marshaling
     */
    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    public boolean removeWorkflowComplexTypeChoice(final nl.ixvodex.fews.castor.WorkflowComplexTypeChoice vWorkflowComplexTypeChoice) {
        // Removes the first entry equal to the argument. Returns false if there was none.
        return _workflowComplexTypeChoiceList.remove(vWorkflowComplexTypeChoice);
    }

    /**
     * Sets the value of field 'properties'.
     *
     * @param properties the value of field 'properties'.
     */
    public void setProperties(final WorkflowPropertiesComplexType properties) {
        this._properties = properties;
    }

    /**
     * Sets the value of field 'version'.
     *
     * @param version the value of field 'version'.
     */
    public void setVersion(final String version) {
        this._version = version;
    }

    public void setWorkflowComplexTypeChoice(final int index, final nl.ixvodex.fews.castor.WorkflowComplexTypeChoice vWorkflowComplexTypeChoice)
            throws java.lang.IndexOutOfBoundsException {
        //check bounds for index
        if (index < 0 || index > _workflowComplexTypeChoiceList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Overwrites the entry at index and does not change the count.
        _workflowComplexTypeChoiceList.set(index, vWorkflowComplexTypeChoice);
    }

    public void setWorkflowComplexTypeChoice(final nl.ixvodex.fews.castor.WorkflowComplexTypeChoice[] vWorkflowComplexTypeChoiceArray) {
        //-- copy array
        _workflowComplexTypeChoiceList.clear();
        // The old entries are already cleared. A null array throws NullPointerException here and
        // leaves the list empty.
        for (int i = 0; i < vWorkflowComplexTypeChoiceArray.length; i++) {
            _workflowComplexTypeChoiceList.add(vWorkflowComplexTypeChoiceArray[i]);
        }
    }

    public static nl.ixvodex.fews.castor.WorkflowComplexType unmarshalWorkflowComplexType(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast relies on Castor building this class from the reader.
        return (nl.ixvodex.fews.castor.WorkflowComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.WorkflowComplexType.class, reader);
    }

    /**
     * Method validate.
     *
     * @throws org.exolab.castor.xml.ValidationException     if this object is an invalid instance according to the schema
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // Throws on a broken rule. isValid depends on this to report false.
        validator.validate(this);
    }

    /**
     * Adds an activity at the end (used by the descriptor when the workflow file is read).
     */
    public void addActivity(final ActivityComplexType vActivity) {
        _activityList.add(vActivity);
    }

    /**
     * Method enumerateActivity.
     * 
     * @return an java.util.Enumeration over all
     * nl.ixvodex.fews.castor.ActivityComplexType elements
     */
    public java.util.Enumeration enumerateActivity(
    ) {
        // Backed by the live list. Inserting or removing activities during enumeration makes the
        // java.util.ArrayList iterator fail.
        return new org.exolab.castor.util.IteratorEnumeration(_activityList.iterator());
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return nl.ixvodex.fews.castor.ActivityComplexType
     */
    public ActivityComplexType getActivity(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _activityList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (ActivityComplexType) _activityList.get(index);
    }

    /**
     * Method getActivity.Returns the contents of the collection
     * in an Array.
     * 
     * @return this collection as an Array
     */
    public ActivityComplexType[] getActivity(
    ) {
        // Each call returns a fresh array in list order, sharing the activity objects with the
        // list. An empty list gives length 0.
        final ActivityComplexType[] mArray = new ActivityComplexType[_activityList.size()];
        for (int index = 0; index < mArray.length; index++) {
            mArray[index] = (ActivityComplexType) _activityList.get(index);
        }
        return mArray;
    }

    /**
     * Method getActivityCount.
     * 
     * @return the size of this collection
     */
    public int getActivityCount(
    ) {
        return _activityList.size();
    }

}
