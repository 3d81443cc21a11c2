package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Holds the main run options: properties, workflow id, the secondary workflow group, an ordered
 * list of module instance ids, and two booleans. A primitive boolean cannot be null, so each one
 * has a companion _has_ flag that records whether a value was set.
 */
public class RunOptionsGroupSequence implements java.io.Serializable {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * 
     * 
     * The properties are passed to the workflow actiivty. These properties values<br>
     * can be referenced in the workflow using the syntax {name} in for example<br>
     * the DateVariableId or in properties as RecordIntervalString.<br>
     * If a property is specified in the workflow itself then the value specified <br>
     * here will be ignored.<br>
     * 
     */
    private nl.ixvodex.fews.castor.PropertiesComplexType _properties;

    /**
     * 
     * 
     * Optional, if not set then the first workflow from the command line arguments is taken.
     * 
     */
    private java.lang.String _workflowId;

    /**
     * 
     * 
     * Defines whether the workflows should be refreshed after the workflow is complete.
     * This is mostly used to check if the status of PI Sets has changed after updating
     * and if so these PI Sets should be rerun.
     * 
     */
    private boolean _refreshConfigAfterCompletion;

    /**
     * keeps track of state for field: _refreshConfigAfterCompletion
     */
    private boolean _has_refreshConfigAfterCompletion;

    /**
     * 
     * 
     * Groups the properties for the workflows called from this workflow.
     * 
     */
    private nl.ixvodex.fews.castor.SecondaryWorkflowGroup _secondaryWorkflowGroup;

    /**
     * 
     * 
     * Optional list of modules in the workflow to start the workflow run.
     * 
     * 
     */
    private java.util.ArrayList _moduleInstanceIdList;

    /**
     * 
     * 
     * Auto approve the PI set
     * 
     */
    private boolean _enableAutoApprove = false;

    /**
     * keeps track of state for field: _enableAutoApprove
     */
    private boolean _has_enableAutoApprove;


    //----------------/
    //- Constructors -/
    //----------------/

    public RunOptionsGroupSequence() {
        super();
        // The id list is created here and never replaced, so it is never null. The object fields
        // stay null until set.
        _moduleInstanceIdList = new ArrayList();
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method addModuleInstanceId
     * 
     * @param vModuleInstanceId
     */
    public void addModuleInstanceId(final java.lang.String vModuleInstanceId)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Duplicate and null ids are accepted.
        _moduleInstanceIdList.add(vModuleInstanceId);
    }

    /**
     * Method addModuleInstanceId
     * 
     * @param index
     * @param vModuleInstanceId
     */
    public void addModuleInstanceId(final int index, final java.lang.String vModuleInstanceId)
    throws java.lang.IndexOutOfBoundsException {
        // The index may run from 0 to the current size, with size meaning append. Outside that
        // range ArrayList throws IndexOutOfBoundsException.
        _moduleInstanceIdList.add(index, vModuleInstanceId);
    }

    public void clearModuleInstanceId() {
        _moduleInstanceIdList.clear();
    }

    public void deleteEnableAutoApprove() {
        // Clears only the flag. _enableAutoApprove keeps its last value, so getEnableAutoApprove
        // still returns it; check hasEnableAutoApprove first.
        this._has_enableAutoApprove= false;
    }

    public void deleteRefreshConfigAfterCompletion() {
        // Clears only the flag. The stored value remains and is still returned by the getter.
        this._has_refreshConfigAfterCompletion= false;
    }

    /**
     * Method enumerateModuleInstanceId
     */
    public java.util.Enumeration enumerateModuleInstanceId() {
        // Wraps a live iterator. Modifying the list during enumeration makes the next step throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_moduleInstanceIdList.iterator());
    }

    /**
     * Returns the value of field 'enableAutoApprove'. The field
     * 'enableAutoApprove' has the following description: Auto
     * approve the PI set
     * 
     * @return the value of field 'EnableAutoApprove'.
     */
    public boolean getEnableAutoApprove() {
        // Returns false when the option was never set, so only hasEnableAutoApprove tells unset
        // from false.
        return this._enableAutoApprove;
    }

    /**
     * Method getModuleInstanceId
     * 
     * @param index
     * @return String
     */
    public java.lang.String getModuleInstanceId(final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _moduleInstanceIdList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (java.lang.String) _moduleInstanceIdList.get(index);
    }

    /**
     * Method getModuleInstanceId
     * 
     * @return String
     */
    public java.lang.String[] getModuleInstanceId() {
        // Copies into a new array. An empty list yields a zero-length array, and writes to the
        // array do not reach the list.
        int size = _moduleInstanceIdList.size();
        java.lang.String[] mArray = new java.lang.String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (java.lang.String) _moduleInstanceIdList.get(index);
        }
        return mArray;
    }

    /**
     * Method getModuleInstanceIdCount
     */
    public int getModuleInstanceIdCount() {
        return _moduleInstanceIdList.size();
    }

    /**
     * Returns the value of field 'properties'. The field
     * 'properties' has the following description: The properties
     * are passed to the workflow actiivty. These properties values<br>
     * can be referenced in the workflow using the syntax {name} in
     * for example<br>
     * the DateVariableId or in properties as RecordIntervalString.<br>
     * If a property is specified in the workflow itself then the
     * value specified <br>
     * here will be ignored.<br>
     * 
     * 
     * @return the value of field 'Properties'.
     */
    public nl.ixvodex.fews.castor.PropertiesComplexType getProperties() {
        return this._properties;
    }

    /**
     * Returns the value of field 'refreshConfigAfterCompletion'.
     * The field 'refreshConfigAfterCompletion' has the following
     * description: Defines whether the workflows should be
     * refreshed after the workflow is complete.
     * This is mostly used to check if the status of PI Sets has
     * changed after updating
     * and if so these PI Sets should be rerun.
     * 
     * 
     * @return the value of field 'RefreshConfigAfterCompletion'.
     */
    public boolean getRefreshConfigAfterCompletion() {
        // Defaults to false when never set. Use hasRefreshConfigAfterCompletion to tell unset from
        // false.
        return this._refreshConfigAfterCompletion;
    }

    /**
     * Returns the value of field 'secondaryWorkflowGroup'. The
     * field 'secondaryWorkflowGroup' has the following description:
     * Groups the properties for the workflows called from this
     * workflow.
     * 
     * @return the value of field 'SecondaryWorkflowGroup'.
     */
    public nl.ixvodex.fews.castor.SecondaryWorkflowGroup getSecondaryWorkflowGroup() {
        return this._secondaryWorkflowGroup;
    }

    /**
     * Returns the value of field 'workflowId'. The field
     * 'workflowId' has the following description: Optional, if not
     * set then the first workflow from the command line arguments
     * is taken.
     * 
     * @return the value of field 'WorkflowId'.
     */
    public java.lang.String getWorkflowId() {
        return this._workflowId;
    }

    /**
     * Method hasEnableAutoApprove
     */
    public boolean hasEnableAutoApprove() {
        // True only after setEnableAutoApprove and before deleteEnableAutoApprove.
        return this._has_enableAutoApprove;
    }

    /**
     * Method hasRefreshConfigAfterCompletion
     */
    public boolean hasRefreshConfigAfterCompletion() {
        // True only after setRefreshConfigAfterCompletion and before
        // deleteRefreshConfigAfterCompletion.
        return this._has_refreshConfigAfterCompletion;
    }

    /**
     * Method isValid
     */
    public boolean isValid() {
        try {
            // Only ValidationException becomes false. Any other exception reaches the caller.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }

        return true;
    }

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor validates while marshalling, so an invalid object throws ValidationException
        // here.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeModuleInstanceId
     * 
     * @param vModuleInstanceId
     */
    public boolean removeModuleInstanceId(final java.lang.String vModuleInstanceId) {
        // Uses String.equals, so matching is exact and case-sensitive. Only the first equal id is
        // removed, and the method returns false if there was none.
        boolean removed = _moduleInstanceIdList.remove(vModuleInstanceId);
        return removed;
    }

    /**
     * Sets the value of field 'enableAutoApprove'. The field
     * 'enableAutoApprove' has the following description: Auto
     * approve the PI set
     * 
     * @param enableAutoApprove the value of field
     * 'enableAutoApprove'.
     */
    public void setEnableAutoApprove(final boolean enableAutoApprove) {
        // Any call marks the value as set. For example, setEnableAutoApprove(false) still makes
        // hasEnableAutoApprove return true.
        this._enableAutoApprove = enableAutoApprove;
        this._has_enableAutoApprove = true;
    }

    /**
     * Method setModuleInstanceId
     * 
     * @param index
     * @param vModuleInstanceId
     */
    public void setModuleInstanceId(final int index, final java.lang.String vModuleInstanceId)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _moduleInstanceIdList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the id in place. The list size is unchanged.
        _moduleInstanceIdList.set(index, vModuleInstanceId);
    }

    /**
     * Method setModuleInstanceId
     * 
     * @param moduleInstanceIdArray
     */
    public void setModuleInstanceId(final java.lang.String[] moduleInstanceIdArray) {
        //-- copy array
        _moduleInstanceIdList.clear();

        // The list is cleared first, so a null array leaves it empty and then throws
        // NullPointerException. The array is not kept, only its strings.
        for (int i = 0; i < moduleInstanceIdArray.length; i++) {
            _moduleInstanceIdList.add(moduleInstanceIdArray[i]);
        }
    }

    /**
     * Sets the value of field 'properties'. The field 'properties'
     * has the following description: The properties are passed to
     * the workflow actiivty. These properties values<br>
     * can be referenced in the workflow using the syntax {name} in
     * for example<br>
     * the DateVariableId or in properties as RecordIntervalString.<br>
     * If a property is specified in the workflow itself then the
     * value specified <br>
     * here will be ignored.<br>
     * 
     * 
     * @param properties the value of field 'properties'.
     */
    public void setProperties(final nl.ixvodex.fews.castor.PropertiesComplexType properties) {
        this._properties = properties;
    }

    /**
     * Sets the value of field 'refreshConfigAfterCompletion'. The
     * field 'refreshConfigAfterCompletion' has the following
     * description: Defines whether the workflows should be
     * refreshed after the workflow is complete.
     * This is mostly used to check if the status of PI Sets has
     * changed after updating
     * and if so these PI Sets should be rerun.
     * 
     * 
     * @param refreshConfigAfterCompletion the value of field
     * 'refreshConfigAfterCompletion'.
     */
    public void setRefreshConfigAfterCompletion(final boolean refreshConfigAfterCompletion) {
        // As with enableAutoApprove, setting false still counts as set.
        this._refreshConfigAfterCompletion = refreshConfigAfterCompletion;
        this._has_refreshConfigAfterCompletion = true;
    }

    /**
     * Sets the value of field 'secondaryWorkflowGroup'. The field
     * 'secondaryWorkflowGroup' has the following description:
     * Groups the properties for the workflows called from this
     * workflow.
     * 
     * @param secondaryWorkflowGroup the value of field
     * 'secondaryWorkflowGroup'.
     */
    public void setSecondaryWorkflowGroup(final nl.ixvodex.fews.castor.SecondaryWorkflowGroup secondaryWorkflowGroup) {
        this._secondaryWorkflowGroup = secondaryWorkflowGroup;
    }

    /**
     * Sets the value of field 'workflowId'. The field 'workflowId'
     * has the following description: Optional, if not set then the
     * first workflow from the command line arguments
     * is taken.
     * 
     * @param workflowId the value of field 'workflowId'.
     */
    public void setWorkflowId(final java.lang.String workflowId) {
        this._workflowId = workflowId;
    }

    /**
     * Method unmarshalRunOptionsGroupSequence
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.RunOptionsGroupSequence unmarshalRunOptionsGroupSequence(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Builds a new instance from XML. MarshalException or ValidationException is thrown when
        // the input does not fit the type.
        return (nl.ixvodex.fews.castor.RunOptionsGroupSequence) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.RunOptionsGroupSequence.class, reader);
    }

    /**
     * Method validate
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
