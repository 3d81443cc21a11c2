package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class PRTFGroupComplexType.
 */
public class PRTFGroupComplexType implements java.io.Serializable {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _name;

    private java.lang.String _workflowId;

    private java.lang.String _moduleInstanceId;

    /**
     * Null until set. Unlike _subGroupList, nothing is created in the constructor, so
     * getPRTFGroupComplexTypeChoice() can return null.
     */
    private nl.ixvodex.fews.castor.PRTFGroupComplexTypeChoice _PRTFGroupComplexTypeChoice;

    private java.util.ArrayList _subGroupList;

    private java.lang.String _approvedWorkflowId;

    /**
     * Null until set, so callers of getGroupOptions() must allow for null.
     */
    private nl.ixvodex.fews.castor.PRTFGroupOptionsComplexType _groupOptions;


    //----------------/
    //- Constructors -/
    //----------------/

    public PRTFGroupComplexType() {
        // Only the sub-group list is created here. The String fields, the choice and the group
        // options all stay null.
        super();
        _subGroupList = new ArrayList();
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vSubGroup
     * @throws java.lang.IndexOutOfBoundsException if the
     * index given is outside the bounds of the collection
     */
    public void addSubGroup(
            final PRTFSubGroupComplexType vSubGroup)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Null and duplicates are stored as given, and no index bound applies.
        _subGroupList.add(vSubGroup);
    }

    /**
     * 
     * 
     * @param index
     * @param vSubGroup
     * @throws java.lang.IndexOutOfBoundsException if the
     * index given is outside the bounds of the collection
     */
    public void addSubGroup(
            final int index,
            final PRTFSubGroupComplexType vSubGroup)
    throws java.lang.IndexOutOfBoundsException {
        // Index 0 to size inclusive is accepted, with size meaning append. Elements at or after it
        // shift up by one.
        _subGroupList.add(index, vSubGroup);
    }

    /**
     * Method clearSubGroup.
     */
    public void clearSubGroup() {
        _subGroupList.clear();
    }

    /**
     * Method enumerateSubGroup.
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateSubGroup() {
        // Walks the live list. Adding or removing sub-groups before it finishes raises
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_subGroupList.iterator());
    }

    /**
     * Returns the value of field 'approvedWorkflowId'.
     * 
     * @return String
     * @return the value of field 'approvedWorkflowId'.
     */
    public java.lang.String getApprovedWorkflowId() {
        return this._approvedWorkflowId;
    }

    /**
     * Returns the value of field 'groupOptions'.
     * 
     * @return PRTFGroupOptionsComplexType
     * @return the value of field 'groupOptions'.
     */
    public nl.ixvodex.fews.castor.PRTFGroupOptionsComplexType getGroupOptions() {
        return this._groupOptions;
    }

    /**
     * Returns the value of field 'moduleInstanceId'.
     * 
     * @return String
     * @return the value of field 'moduleInstanceId'.
     */
    public java.lang.String getModuleInstanceId() {
        return this._moduleInstanceId;
    }

    /**
     * Returns the value of field 'name'.
     * 
     * @return String
     * @return the value of field 'name'.
     */
    public java.lang.String getName() {
        return this._name;
    }

    /**
     * Returns the value of field
     * 'PRTFGroupComplexTypeChoice'.
     * 
     * @return PRTFGroupComplexTypeChoice
     * @return the value of field 'PRTFGroupComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.PRTFGroupComplexTypeChoice getPRTFGroupComplexTypeChoice() {
        return this._PRTFGroupComplexTypeChoice;
    }

    /**
     * Method getSubGroup.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the
     * index given is outside the bounds of the collection
     * @return PRTFSubGroupComplexType
     */
    public PRTFSubGroupComplexType getSubGroup(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _subGroupList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Index == size passes the check above and is rejected by ArrayList.get with
        // IndexOutOfBoundsException. Only 0 to size-1 return a sub-group.
        return (PRTFSubGroupComplexType) _subGroupList.get(index);
    }

    /**
     * Method getSubGroup.Returns the contents of the collection
     * in an Array.
     * 
     * @return PRTFSubGroupComplexType
     */
    public PRTFSubGroupComplexType[] getSubGroup() {
        // A new array on every call. It is not tied to later list changes, but the sub-group
        // objects are shared.
        final int size = _subGroupList.size();
        final PRTFSubGroupComplexType[] mArray = new PRTFSubGroupComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (PRTFSubGroupComplexType) _subGroupList.get(index);
        }
        return mArray;
    }

    /**
     * Method getSubGroupCount.
     * 
     * @return int
     */
    public int getSubGroupCount() {
        return _subGroupList.size();
    }

    /**
     * Returns the value of field 'workflowId'.
     * 
     * @return String
     * @return the value of field 'workflowId'.
     */
    public java.lang.String getWorkflowId() {
        return this._workflowId;
    }

    /**
     * Method isValid.
     * 
     * @return boolean
     */
    public boolean isValid() {
        try {
            // Only ValidationException becomes false, and its message is lost.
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
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeSubGroup.
     * 
     * @param vSubGroup
     * @return boolean
     */
    public boolean removeSubGroup(
            final PRTFSubGroupComplexType vSubGroup) {
        // Removes the first equal sub-group only. Returns false and changes nothing when none
        // matches.
        boolean removed = _subGroupList.remove(vSubGroup);
        return removed;
    }

    /**
     * Sets the value of field 'approvedWorkflowId'.
     * 
     * @param approvedWorkflowId the value of field
     * 'approvedWorkflowId'.
     */
    public void setApprovedWorkflowId(
            final java.lang.String approvedWorkflowId) {
        this._approvedWorkflowId = approvedWorkflowId;
    }

    /**
     * Sets the value of field 'groupOptions'.
     * 
     * @param groupOptions the value of field 'groupOptions'.
     */
    public void setGroupOptions(
            final nl.ixvodex.fews.castor.PRTFGroupOptionsComplexType groupOptions) {
        this._groupOptions = groupOptions;
    }

    /**
     * Sets the value of field 'moduleInstanceId'.
     * 
     * @param moduleInstanceId the value of field 'moduleInstanceId'
     */
    public void setModuleInstanceId(
            final java.lang.String moduleInstanceId) {
        this._moduleInstanceId = moduleInstanceId;
    }

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(
            final java.lang.String name) {
        this._name = name;
    }

    /**
     * Sets the value of field 'PRTFGroupComplexTypeChoice'.
     * 
     * @param PRTFGroupComplexTypeChoice the value of field
     * 'PRTFGroupComplexTypeChoice'.
     */
    public void setPRTFGroupComplexTypeChoice(
            final nl.ixvodex.fews.castor.PRTFGroupComplexTypeChoice PRTFGroupComplexTypeChoice) {
        this._PRTFGroupComplexTypeChoice = PRTFGroupComplexTypeChoice;
    }

    /**
     * 
     * 
     * @param index
     * @param vSubGroup
     * @throws java.lang.IndexOutOfBoundsException if the
     * index given is outside the bounds of the collection
     */
    public void setSubGroup(
            final int index,
            final PRTFSubGroupComplexType vSubGroup)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _subGroupList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Index == size passes the check and ArrayList.set then throws. Otherwise the size stays
        // the same.
        _subGroupList.set(index, vSubGroup);
    }

    /**
     * 
     * 
     * @param vSubGroupArray
     */
    public void setSubGroup(
            final PRTFSubGroupComplexType[] vSubGroupArray) {
        //-- copy array
        _subGroupList.clear();
        // The list is cleared before the array is read, so a null array throws
        // NullPointerException and leaves it empty. Elements are kept by reference, in order.
        for (int i = 0; i < vSubGroupArray.length; i++) {
                _subGroupList.add(vSubGroupArray[i]);
        }
    }

    /**
     * Sets the value of field 'workflowId'.
     * 
     * @param workflowId the value of field 'workflowId'.
     */
    public void setWorkflowId(
            final java.lang.String workflowId) {
        this._workflowId = workflowId;
    }

    /**
     * Method unmarshalPRTFGroupComplexType.
     * 
     * @param reader
     * @return PRTFGroupComplexType
     */
    public static nl.ixvodex.fews.castor.PRTFGroupComplexType unmarshalPRTFGroupComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Errors reading or mapping the XML surface as MarshalException or ValidationException.
        return (nl.ixvodex.fews.castor.PRTFGroupComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.PRTFGroupComplexType.class, reader);
    }

    /**
     * Method validate.
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
