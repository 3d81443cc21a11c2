package nl.ixvodex.fews.castor;

/**
 * Holds an ordered list of workflow config files. XML reading, writing and schema checks are
 * handed to Castor.
 */
public class WorkFlowConfigFilesComplexType implements java.io.Serializable {

    private java.util.ArrayList _workflowConfigFileList;

    public WorkFlowConfigFilesComplexType() {
        super();
        // Created empty rather than null, so the count and both getters are usable straight away.
        _workflowConfigFileList = new java.util.ArrayList();
    }

    public void addWorkflowConfigFile(final nl.ixvodex.fews.castor.ConfigFileComplexType vWorkflowConfigFile)
            throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Null and duplicate entries are both accepted.
        _workflowConfigFileList.add(vWorkflowConfigFile);
    }

    public void addWorkflowConfigFile(final int index, final nl.ixvodex.fews.castor.ConfigFileComplexType vWorkflowConfigFile)
            throws java.lang.IndexOutOfBoundsException {
        // Later entries shift up. index may equal the current count, which appends, and anything
        // outside 0 to count makes ArrayList throw.
        _workflowConfigFileList.add(index, vWorkflowConfigFile);
    }

    public void clearWorkflowConfigFile() {
        _workflowConfigFileList.clear();
    }

    public java.util.Enumeration enumerateWorkflowConfigFile() {
        // The iterator is live, so editing the list while enumerating can throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_workflowConfigFileList.iterator());
    }

    /**
     * Returns the value of field 'workflowConfigFile'.
     *
     * @return the value of field 'WorkflowConfigFile'.
     */
    public nl.ixvodex.fews.castor.ConfigFileComplexType getWorkflowConfigFile(final int index)
            throws java.lang.IndexOutOfBoundsException {
        //check bounds for index
        if (index < 0 || index > _workflowConfigFileList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.ConfigFileComplexType) _workflowConfigFileList.get(index);
    }

    /**
     * Returns the value of field 'workflowConfigFile'.
     *
     * @return the value of field 'WorkflowConfigFile'.
     */
    public nl.ixvodex.fews.castor.ConfigFileComplexType[] getWorkflowConfigFile() {
        final int size = _workflowConfigFileList.size();
        // A new array on every call. It is zero-length when empty and never null. The elements are
        // shared with the list.
        final nl.ixvodex.fews.castor.ConfigFileComplexType[] mArray = new nl.ixvodex.fews.castor.ConfigFileComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.ConfigFileComplexType) _workflowConfigFileList.get(index);
        }
        return mArray;
    }

    /**
     * Method getWorkflowConfigFileCount.
     *
     * @return the size of this collection
     */
    public int getWorkflowConfigFileCount() {
        return _workflowConfigFileList.size();
    }


    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            // Any validation failure becomes false, and its message is lost.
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
    public void marshal(final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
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
    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    public boolean removeWorkflowConfigFile(final nl.ixvodex.fews.castor.ConfigFileComplexType vWorkflowConfigFile) {
        // Only the first equal entry is removed. False means nothing matched.
        final boolean removed = _workflowConfigFileList.remove(vWorkflowConfigFile);
        return removed;
    }

    public void setWorkflowConfigFile(final int index, final nl.ixvodex.fews.castor.ConfigFileComplexType vWorkflowConfigFile)
            throws java.lang.IndexOutOfBoundsException {
        //check bounds for index
        if (index < 0 || index > _workflowConfigFileList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place and leaves the count unchanged.
        _workflowConfigFileList.set(index, vWorkflowConfigFile);
    }

    public void setWorkflowConfigFile(final nl.ixvodex.fews.castor.ConfigFileComplexType[] vWorkflowConfigFileArray) {
        //-- copy array
        _workflowConfigFileList.clear();
        // The list is already cleared at this point. A null array throws NullPointerException
        // here, which leaves the list empty.
        for (int i = 0; i < vWorkflowConfigFileArray.length; i++) {
            _workflowConfigFileList.add(vWorkflowConfigFileArray[i]);
        }
    }


    public static nl.ixvodex.fews.castor.WorkFlowConfigFilesComplexType unmarshalWorkFlowConfigFilesComplexType(final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast relies on Castor building this class from the reader.
        return (nl.ixvodex.fews.castor.WorkFlowConfigFilesComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.WorkFlowConfigFilesComplexType.class, reader);
    }

    /**
     * Method validate.
     *
     * @throws org.exolab.castor.xml.ValidationException     if this object is an invalid instance according to the schema
     */
    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
