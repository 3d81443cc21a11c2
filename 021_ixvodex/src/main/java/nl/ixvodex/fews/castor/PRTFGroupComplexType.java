package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * a group of one or more related modules
 */
public class PRTFGroupComplexType implements java.io.Serializable {
	 // --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/** Name of displayed module group */
	private java.lang.String _name;

	/**
	 * ID of Workflow that contains module group
	 */
	private java.lang.String _workflowId;

	/**
	 * unique ID of the module group, starting with the name of the underlying
	 * worklow.
	 */
	private java.lang.String _moduleInstanceId;

	/**
	 * Internal field that stores the currently unmarshalled choice
	 */
	private PRTFGroupComplexTypeChoice _PRTFGroupComplexTypeChoice;

	/**
	 * list of subgroups of selected module group
	 */
	private java.util.ArrayList _subGroupList;

	/**
	 * ID of Workflow that contains comparison module group
	 */
	private java.lang.String _approvedWorkflowId;

	/**
	 * Display Options for group of modules
	 */
	private PRTFGroupOptionsComplexType _groupOptions;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public PRTFGroupComplexType() {
		// Only the subgroup list is created here. The choice, the group options and all String
		// fields start as null and stay null until their setters are called.
		super();
		_subGroupList = new ArrayList();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * 
	 * 
	 * @param vSubGroup
	 * @exception IndexOutOfBoundsException
	 *                if the index given is outside the bounds of the collection
	 */
	public void addSubGroup(final PRTFSubGroupComplexType vSubGroup)
			throws java.lang.IndexOutOfBoundsException {
		// Appends a subgroup. Duplicates and null are accepted.
		_subGroupList.add(vSubGroup);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vSubGroup
	 * @exception IndexOutOfBoundsException
	 *                if the index given is outside the bounds of the collection
	 */
	public void addSubGroup(final int index,
			final PRTFSubGroupComplexType vSubGroup)
			throws java.lang.IndexOutOfBoundsException {
		// The index must lie between 0 and the size inclusive. Later subgroups shift right by one.
		_subGroupList.add(index, vSubGroup);
	}

	public void clearSubGroup() {
		_subGroupList.clear();
	}

	/**
	 * Method enumerateSubGroup.
	 * 
	 * @return an Enumeration over all
	 *         nl.ixvodex.fews.castor.PRTFSubGroupComplexType elements
	 */
	public java.util.Enumeration enumerateSubGroup() {
		// The enumeration reads the live list. Adding, removing or clearing subgroups while it is
		// in use can make it throw ConcurrentModificationException.
		return new IteratorEnumeration(_subGroupList.iterator());
	}

	/**
	 * Returns the value of field 'approvedWorkflowId'. The field
	 * 'approvedWorkflowId' has the following description: ID of Workflow that
	 * contains comparison module group
	 * 
	 * @return the value of field 'ApprovedWorkflowId'.
	 */
	public java.lang.String getApprovedWorkflowId() {
		return this._approvedWorkflowId;
	}

	/**
	 * Returns the value of field 'groupOptions'. The field 'groupOptions' has
	 * the following description: Display Options for group of modules
	 * 
	 * @return the value of field 'GroupOptions'.
	 */
	public PRTFGroupOptionsComplexType getGroupOptions() {
		// Returns the stored options object itself, so changes made through it are seen by this
		// group. It is null until setGroupOptions is called.
		return this._groupOptions;
	}

	/**
	 * Returns the value of field 'moduleInstanceId'. The field
	 * 'moduleInstanceId' has the following description: unique ID of the module
	 * group, starting with the name of the underlying worklow.
	 * 
	 * @return the value of field 'ModuleInstanceId'.
	 */
	public java.lang.String getModuleInstanceId() {
		return this._moduleInstanceId;
	}

	/**
	 * Returns the value of field 'name'. The field 'name' has the following
	 * description: Name of displayed module group
	 * 
	 * @return the value of field 'Name'.
	 */
	public java.lang.String getName() {
		return this._name;
	}

	/**
	 * Returns the value of field 'PRTFGroupComplexTypeChoice'. The field
	 * 'PRTFGroupComplexTypeChoice' has the following description: Internal
	 * field that stores the currently unmarshalled choice
	 * 
	 * @return the value of field 'PRTFGroupComplexTypeChoice'.
	 */
	public PRTFGroupComplexTypeChoice getPRTFGroupComplexTypeChoice() {
		// Returns the stored choice object itself, not a copy, and null until a choice is set.
		return this._PRTFGroupComplexTypeChoice;
	}

	/**
	 * Returns the value of field 'subGroup'. The field 'subGroup' has the
	 * following description: list of subgroups of selected module group
	 * 
	 * @param index
	 * @return the value of field 'SubGroup'.
	 * @exception IndexOutOfBoundsException
	 *                if the index given is outside the bounds of the collection
	 */
	public PRTFSubGroupComplexType getSubGroup(final int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _subGroupList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (PRTFSubGroupComplexType) _subGroupList.get(index);
	}

	/**
	 * Returns the value of field 'subGroup'. The field 'subGroup' has the
	 * following description: list of subgroups of selected module group
	 * 
	 * @return the value of field 'SubGroup'.
	 */
	public PRTFSubGroupComplexType[] getSubGroup() {
		// A new array on each call that shares its elements with the list. An empty list gives a
		// zero-length array.
		final int size = _subGroupList.size();
		final PRTFSubGroupComplexType[] mArray = new PRTFSubGroupComplexType[size];
		for (int index = 0; index < size; index++) {
			// The cast holds because only PRTFSubGroupComplexType values or null enter the list.
			mArray[index] = (PRTFSubGroupComplexType) _subGroupList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getSubGroupCount.
	 * 
	 * @return the size of this collection
	 */
	public int getSubGroupCount() {
		return _subGroupList.size();
	}

	/**
	 * Returns the value of field 'workflowId'. The field 'workflowId' has the
	 * following description: ID of Workflow that contains module group
	 * 
	 * @return the value of field 'WorkflowId'.
	 */
	public java.lang.String getWorkflowId() {
		return this._workflowId;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			// Only ValidationException becomes false. Other runtime exceptions propagate.
			validate();
		} catch (final org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Method marshal.
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void marshal(final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 * @throws java.io.IOException
	 *             if an IOException occurs during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 */
	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * 
	 * 
	 * @param vSubGroup
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeSubGroup(final PRTFSubGroupComplexType vSubGroup) {
		// Removes the first subgroup equal under equals. Further duplicates stay, and a miss
		// returns false.
		final boolean removed = _subGroupList.remove(vSubGroup);
		return removed;
	}

	/**
	 * Sets the value of field 'approvedWorkflowId'. The field
	 * 'approvedWorkflowId' has the following description: ID of Workflow that
	 * contains comparison module group
	 * 
	 * @param approvedWorkflowId
	 *            the value of field 'approvedWorkflowId'.
	 */
	public void setApprovedWorkflowId(final java.lang.String approvedWorkflowId) {
		this._approvedWorkflowId = approvedWorkflowId;
	}

	/**
	 * Sets the value of field 'groupOptions'. The field 'groupOptions' has the
	 * following description: Display Options for group of modules
	 * 
	 * @param groupOptions
	 *            the value of field 'groupOptions'.
	 */
	public void setGroupOptions(final PRTFGroupOptionsComplexType groupOptions) {
		// Stores the reference as given. Passing null removes the options.
		this._groupOptions = groupOptions;
	}

	/**
	 * Sets the value of field 'moduleInstanceId'. The field 'moduleInstanceId'
	 * has the following description: unique ID of the module group, starting
	 * with the name of the underlying worklow.
	 * 
	 * @param moduleInstanceId
	 *            the value of field 'moduleInstanceId'.
	 */
	public void setModuleInstanceId(final java.lang.String moduleInstanceId) {
		this._moduleInstanceId = moduleInstanceId;
	}

	/**
	 * Sets the value of field 'name'. The field 'name' has the following
	 * description: Name of displayed module group
	 * 
	 * @param name
	 *            the value of field 'name'.
	 */
	public void setName(final java.lang.String name) {
		this._name = name;
	}

	/**
	 * Sets the value of field 'PRTFGroupComplexTypeChoice'. The field
	 * 'PRTFGroupComplexTypeChoice' has the following description: Internal
	 * field that stores the currently unmarshalled choice
	 * 
	 * @param PRTFGroupComplexTypeChoice
	 *            the value of field 'PRTFGroupComplexTypeChoice'.
	 */
	public void setPRTFGroupComplexTypeChoice(
			final PRTFGroupComplexTypeChoice PRTFGroupComplexTypeChoice) {
		// Stores the reference as given, so later changes to the choice object show up here.
		this._PRTFGroupComplexTypeChoice = PRTFGroupComplexTypeChoice;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vSubGroup
	 * @exception IndexOutOfBoundsException
	 *                if the index given is outside the bounds of the collection
	 */
	public void setSubGroup(final int index,
			final PRTFSubGroupComplexType vSubGroup)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _subGroupList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// Replaces in place without changing the list size.
		_subGroupList.set(index, vSubGroup);
	}

	/**
	 * 
	 * 
	 * @param subGroupArray
	 */
	public void setSubGroup(final PRTFSubGroupComplexType[] subGroupArray) {
		// -- copy array
		_subGroupList.clear();

		// The list is cleared before the array is read, so a null array throws
		// NullPointerException with no subgroups left.
		for (int i = 0; i < subGroupArray.length; i++) {
			_subGroupList.add(subGroupArray[i]);
		}
	}

	/**
	 * Sets the value of field 'workflowId'. The field 'workflowId' has the
	 * following description: ID of Workflow that contains module group
	 * 
	 * @param workflowId
	 *            the value of field 'workflowId'.
	 */
	public void setWorkflowId(final java.lang.String workflowId) {
		this._workflowId = workflowId;
	}

	/**
	 * Method unmarshalPRTFGroupComplexType.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @return the unmarshaled
	 *         nl.ixvodex.fews.castor.PRTFGroupComplexType
	 */
	public static PRTFGroupComplexType unmarshalPRTFGroupComplexType(
			final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Builds a new group from the XML in reader. The cast matches the target class handed to
		// Castor.
		return (PRTFGroupComplexType) Unmarshaller.unmarshal(
				PRTFGroupComplexType.class, reader);
	}

	/**
	 * 
	 * 
	 * @exception org.exolab.castor.xml.ValidationException
	 *                if this object is an invalid instance according to the
	 *                schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator on every call, so no state carries between validations.
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}
}
