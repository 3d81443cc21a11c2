package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Basic Display Options<br>
 * The default PRTF_Diplay is defined by a standard using these properties.
 */
public class PRTFDisplayComplexType implements java.io.Serializable {
	 // --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * title of PRTF_Display
	 */
	private java.lang.String _title;

	/**
	 * key to idMaps of this PRTF_Display
	 */
	private java.lang.String _idMapId;

	/**
	 * key to scenarioIdMaps of this PRTF_Display
	 */
	private java.lang.String _scenarioIdMapId;

	/**
	 * list of global Parameters for modules
	 */
	private java.util.ArrayList _globalParameterList;

	/**
	 * list of variables used as input
	 */
	private java.util.ArrayList _inputVariableList;

	/**
	 * list of PRTFGroup
	 */
	private java.util.ArrayList _prtfGroupList;

	/**
	 * Display Options of PRTF_Display - this enables the users to
	 * personalize their PRTF_Display
	 */
	private java.util.ArrayList _displayOptionsList;

	/**
	 * list of variables used as output that are displayed
	 */
	private java.util.ArrayList _outputVariableList;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public PRTFDisplayComplexType() {
		// All five lists are created here and no method ever assigns the list fields again, so
		// they are never null and every count method returns 0 on a new instance. The title and
		// both map ids start as null.
		super();
		_globalParameterList = new ArrayList();
		_inputVariableList = new ArrayList();
		_prtfGroupList = new ArrayList();
		_displayOptionsList = new ArrayList();
		_outputVariableList = new ArrayList();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * 
	 * 
	 * @param vDisplayOptions
	 * @exception IndexOutOfBoundsException
	 *                if the index given is outside the bounds of the collection
	 */
	public void addDisplayOptions(
			final DisplayOptionsComplexType vDisplayOptions)
			throws java.lang.IndexOutOfBoundsException {
		// Appends at the end. Duplicates and null are both accepted, so the list may hold the same
		// options more than once.
		_displayOptionsList.add(vDisplayOptions);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vDisplayOptions
	 * @exception IndexOutOfBoundsException
	 *                if the index given is outside the bounds of the collection
	 */
	public void addDisplayOptions(final int index,
			final DisplayOptionsComplexType vDisplayOptions)
			throws java.lang.IndexOutOfBoundsException {
		// The index may run from 0 to the current size inclusive. An index equal to the size
		// appends, and elements from the index onward shift one place right. Any other value makes
		// ArrayList throw IndexOutOfBoundsException.
		_displayOptionsList.add(index, vDisplayOptions);
	}

	/**
	 * 
	 * 
	 * @param vGlobalParameter
	 * @exception IndexOutOfBoundsException
	 *                if the index given is outside the bounds of the collection
	 */
	public void addGlobalParameter(
			final PRTFParameterComplexType vGlobalParameter)
			throws java.lang.IndexOutOfBoundsException {
		// Appends a global parameter. Duplicates and null are accepted, as with the other add
		// methods.
		_globalParameterList.add(vGlobalParameter);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vGlobalParameter
	 * @exception IndexOutOfBoundsException
	 *                if the index given is outside the bounds of the collection
	 */
	public void addGlobalParameter(final int index,
			final PRTFParameterComplexType vGlobalParameter)
			throws java.lang.IndexOutOfBoundsException {
		// The index must lie between 0 and the size inclusive. Later parameters shift right by
		// one.
		_globalParameterList.add(index, vGlobalParameter);
	}

	/**
	 * 
	 * 
	 * @param vInputVariable
	 * @exception IndexOutOfBoundsException
	 *                if the index given is outside the bounds of the collection
	 */
	public void addInputVariable(final VariableComplexType vInputVariable)
			throws java.lang.IndexOutOfBoundsException {
		// Appends an input variable. The same object may be added to the output list as well,
		// since the two lists are independent.
		_inputVariableList.add(vInputVariable);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vInputVariable
	 * @exception IndexOutOfBoundsException
	 *                if the index given is outside the bounds of the collection
	 */
	public void addInputVariable(final int index,
			final VariableComplexType vInputVariable)
			throws java.lang.IndexOutOfBoundsException {
		// The index must lie between 0 and the size inclusive. Later input variables shift right
		// by one.
		_inputVariableList.add(index, vInputVariable);
	}

	/**
	 * 
	 * 
	 * @param vOutputVariable
	 * @exception IndexOutOfBoundsException
	 *                if the index given is outside the bounds of the collection
	 */
	public void addOutputVariable(final VariableComplexType vOutputVariable)
			throws java.lang.IndexOutOfBoundsException {
		// Appends an output variable, with duplicates and null accepted.
		_outputVariableList.add(vOutputVariable);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vOutputVariable
	 * @exception IndexOutOfBoundsException
	 *                if the index given is outside the bounds of the collection
	 */
	public void addOutputVariable(final int index,
			final VariableComplexType vOutputVariable)
			throws java.lang.IndexOutOfBoundsException {
		// The index must lie between 0 and the size inclusive. Later output variables shift right
		// by one.
		_outputVariableList.add(index, vOutputVariable);
	}

	/**
	 * 
	 * 
	 * @param vPrtfGroup
	 * @exception IndexOutOfBoundsException
	 *                if the index given is outside the bounds of the collection
	 */
	public void addPrtfGroup(final PRTFGroupComplexType vPrtfGroup)
			throws java.lang.IndexOutOfBoundsException {
		// Appends a group, with duplicates and null accepted.
		_prtfGroupList.add(vPrtfGroup);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vPrtfGroup
	 * @exception IndexOutOfBoundsException
	 *                if the index given is outside the bounds of the collection
	 */
	public void addPrtfGroup(final int index,
			final PRTFGroupComplexType vPrtfGroup)
			throws java.lang.IndexOutOfBoundsException {
		// The index must lie between 0 and the size inclusive. Later groups shift right by one.
		_prtfGroupList.add(index, vPrtfGroup);
	}

	/**
	 * Empties the list but keeps the same list object, so the field stays non-null.
	 */
	public void clearDisplayOptions() {
		_displayOptionsList.clear();
	}

	public void clearGlobalParameter() {
		_globalParameterList.clear();
	}

	public void clearInputVariable() {
		_inputVariableList.clear();
	}

	public void clearOutputVariable() {
		_outputVariableList.clear();
	}

	public void clearPrtfGroup() {
		_prtfGroupList.clear();
	}

	/**
	 * Method enumerateDisplayOptions.
	 * 
	 * @return an Enumeration over all
	 *         nl.ixvodex.fews.castor.DisplayOptionsComplexType elements
	 */
	public java.util.Enumeration enumerateDisplayOptions() {
		// The enumeration reads the live list, not a copy. Adding, removing or clearing display
		// options while it is in use can make it throw ConcurrentModificationException.
		return new IteratorEnumeration(_displayOptionsList.iterator());
	}

	/**
	 * Method enumerateGlobalParameter.
	 * 
	 * @return an Enumeration over all
	 *         nl.ixvodex.fews.castor.PRTFParameterComplexType elements
	 */
	public java.util.Enumeration enumerateGlobalParameter() {
		// Live view of the global parameters. Changing the list while the enumeration is in use
		// can make it throw ConcurrentModificationException.
		return new IteratorEnumeration(_globalParameterList.iterator());
	}

	/**
	 * Method enumerateInputVariable.
	 * 
	 * @return an Enumeration over all
	 *         nl.ixvodex.fews.castor.VariableComplexType elements
	 */
	public java.util.Enumeration enumerateInputVariable() {
		// Live view of the input variables, with the same rule about changes during use.
		return new IteratorEnumeration(_inputVariableList.iterator());
	}

	/**
	 * Method enumerateOutputVariable.
	 * 
	 * @return an Enumeration over all
	 *         nl.ixvodex.fews.castor.VariableComplexType elements
	 */
	public java.util.Enumeration enumerateOutputVariable() {
		// Live view of the output variables, with the same rule about changes during use.
		return new IteratorEnumeration(_outputVariableList.iterator());
	}

	/**
	 * Method enumeratePrtfGroup.
	 * 
	 * @return an Enumeration over all
	 *         nl.ixvodex.fews.castor.PRTFGroupComplexType elements
	 */
	public java.util.Enumeration enumeratePrtfGroup() {
		// Live view of the groups, with the same rule about changes during use.
		return new IteratorEnumeration(_prtfGroupList.iterator());
	}

	/**
	 * Returns the value of field 'displayOptions'. The field 'displayOptions'
	 * has the following description: list of display options
	 * 
	 * @param index
	 * @return the value of field 'DisplayOptions'.
	 * @exception IndexOutOfBoundsException
	 *                if the index given is outside the bounds of the collection
	 */
	public DisplayOptionsComplexType getDisplayOptions(final int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _displayOptionsList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (DisplayOptionsComplexType) _displayOptionsList.get(index);
	}

	/**
	 * Returns the value of field 'displayOptions'. The field 'displayOptions'
	 * has the following description: list of display options
	 * 
	 * @return the value of field 'DisplayOptions'.
	 */
	public DisplayOptionsComplexType[] getDisplayOptions() {
		// A new array is built on every call. Changing the array leaves the list alone, but its
		// elements are the same objects the list holds. An empty list gives a zero-length array,
		// never null.
		final int size = _displayOptionsList.size();
		final DisplayOptionsComplexType[] mArray = new DisplayOptionsComplexType[size];
		for (int index = 0; index < size; index++) {
			// The raw list only receives elements through the typed add and set methods, so this
			// cast holds. A null entry comes back as null.
			mArray[index] = (DisplayOptionsComplexType) _displayOptionsList
					.get(index);
		}
		return mArray;
	}

	/**
	 * Method getDisplayOptionsCount.
	 * 
	 * @return the size of this collection
	 */
	public int getDisplayOptionsCount() {
		return _displayOptionsList.size();
	}

	/**
	 * Returns the value of field 'globalParameter'. The field
	 * 'globalParameter' has the following description: list of global
	 * Parameters for modules
	 * 
	 * @param index
	 * @return the value of field 'GlobalParameter'.
	 * @exception IndexOutOfBoundsException
	 *                if the index given is outside the bounds of the collection
	 */
	public PRTFParameterComplexType getGlobalParameter(final int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _globalParameterList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (PRTFParameterComplexType) _globalParameterList.get(index);
	}

	/**
	 * Returns the value of field 'globalParameter'. The field
	 * 'globalParameter' has the following description: list of global
	 * Parameters for modules
	 * 
	 * @return the value of field 'GlobalParameter'.
	 */
	public PRTFParameterComplexType[] getGlobalParameter() {
		// A fresh array on every call, sharing its elements with the list. Zero parameters give an
		// empty array.
		final int size = _globalParameterList.size();
		final PRTFParameterComplexType[] mArray = new PRTFParameterComplexType[size];
		for (int index = 0; index < size; index++) {
			// The cast holds because only PRTFParameterComplexType values or null reach this list.
			mArray[index] = (PRTFParameterComplexType) _globalParameterList
					.get(index);
		}
		return mArray;
	}

	/**
	 * Method getGlobalParameterCount.
	 * 
	 * @return the size of this collection
	 */
	public int getGlobalParameterCount() {
		return _globalParameterList.size();
	}

	/**
	 * Returns the value of field 'idMapId'. The field 'idMapId' has the
	 * following description: key to idMaps of this PRTF_Display
	 * 
	 * @return the value of field 'IdMapId'.
	 */
	public java.lang.String getIdMapId() {
		return this._idMapId;
	}

	/**
	 * Returns the value of field 'inputVariable'. The field 'inputVariable' has
	 * the following description: list of variables used as input
	 * 
	 * @param index
	 * @return the value of field 'InputVariable'.
	 * @exception IndexOutOfBoundsException
	 *                if the index given is outside the bounds of the collection
	 */
	public VariableComplexType getInputVariable(final int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _inputVariableList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (VariableComplexType) _inputVariableList.get(index);
	}

	/**
	 * Returns the value of field 'inputVariable'. The field 'inputVariable' has
	 * the following description: list of variables used as input
	 * 
	 * @return the value of field 'InputVariable'.
	 */
	public VariableComplexType[] getInputVariable() {
		final int size = _inputVariableList.size();
		// A fresh array sized to the list, e.g. three input variables give a length-3 array. Later
		// adds do not show up in it.
		final VariableComplexType[] mArray = new VariableComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (VariableComplexType) _inputVariableList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getInputVariableCount.
	 * 
	 * @return the size of this collection
	 */
	public int getInputVariableCount() {
		return _inputVariableList.size();
	}

	/**
	 * Returns the value of field 'outputVariable'. The field 'outputVariable'
	 * has the following description: list of variables used as output that are
	 * displayed
	 * 
	 * @param index
	 * @return the value of field 'OutputVariable'.
	 * @exception IndexOutOfBoundsException
	 *                if the index given is outside the bounds of the collection
	 */
	public VariableComplexType getOutputVariable(final int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _outputVariableList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (VariableComplexType) _outputVariableList.get(index);
	}

	/**
	 * Returns the value of field 'outputVariable'. The field 'outputVariable'
	 * has the following description: list of variables used as output that are
	 * displayed
	 * 
	 * @return the value of field 'OutputVariable'.
	 */
	public VariableComplexType[] getOutputVariable() {
		final int size = _outputVariableList.size();
		// A fresh array sized to the list. Its elements are the same objects the list holds.
		final VariableComplexType[] mArray = new VariableComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (VariableComplexType) _outputVariableList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getOutputVariableCount.
	 * 
	 * @return the size of this collection
	 */
	public int getOutputVariableCount() {
		return _outputVariableList.size();
	}

	/**
	 * Returns the value of field 'prtfGroup'. The field 'prtfGroup' has the
	 * following description: list of PRTFGroup
	 * 
	 * @param index
	 * @return the value of field 'PrtfGroup'.
	 * @exception IndexOutOfBoundsException
	 *                if the index given is outside the bounds of the collection
	 */
	public PRTFGroupComplexType getPrtfGroup(final int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _prtfGroupList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (PRTFGroupComplexType) _prtfGroupList.get(index);
	}

	/**
	 * Returns the value of field 'prtfGroup'. The field 'prtfGroup' has the
	 * following description: list of PRTFGroup
	 * 
	 * @return the value of field 'PrtfGroup'.
	 */
	public PRTFGroupComplexType[] getPrtfGroup() {
		final int size = _prtfGroupList.size();
		// A fresh array sized to the list. Its elements are the same objects the list holds.
		final PRTFGroupComplexType[] mArray = new PRTFGroupComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (PRTFGroupComplexType) _prtfGroupList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getPrtfGroupCount.
	 * 
	 * @return the size of this collection
	 */
	public int getPrtfGroupCount() {
		return _prtfGroupList.size();
	}

	/**
	 * Returns the value of field 'scenarioIdMapId'. The field 'scenarioIdMapId'
	 * has the following description: key to scenarioIdMaps of this PRTF_Display
	 * 
	 * @return the value of field 'ScenarioIdMapId'.
	 */
	public java.lang.String getScenarioIdMapId() {
		return this._scenarioIdMapId;
	}

	/**
	 * Returns the value of field 'title'. The field 'title' has the following
	 * description: title of PRTF_Display
	 * 
	 * @return the value of field 'Title'.
	 */
	public java.lang.String getTitle() {
		return this._title;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// Only ValidationException is turned into false. Any other exception thrown during
		// validation still reaches the caller.
		try {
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
		// Castor writes this object as XML. Failure is reported through the declared exceptions,
		// never through a return value.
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
	 * @param vDisplayOptions
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeDisplayOptions(
			final DisplayOptionsComplexType vDisplayOptions) {
		// Only the first element equal under equals is removed, and later duplicates stay. When
		// nothing matches, it returns false and the list is unchanged.
		final boolean removed = _displayOptionsList.remove(vDisplayOptions);
		return removed;
	}

	/**
	 * 
	 * 
	 * @param vGlobalParameter
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeGlobalParameter(
			final PRTFParameterComplexType vGlobalParameter) {
		final boolean removed = _globalParameterList.remove(vGlobalParameter);
		return removed;
	}

	/**
	 * 
	 * 
	 * @param vInputVariable
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeInputVariable(final VariableComplexType vInputVariable) {
		final boolean removed = _inputVariableList.remove(vInputVariable);
		return removed;
	}

	/**
	 * 
	 * 
	 * @param vOutputVariable
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeOutputVariable(
			final VariableComplexType vOutputVariable) {
		final boolean removed = _outputVariableList.remove(vOutputVariable);
		return removed;
	}

	/**
	 * 
	 * 
	 * @param vPrtfGroup
	 * @return true if the object was removed from the collection.
	 */
	public boolean removePrtfGroup(final PRTFGroupComplexType vPrtfGroup) {
		final boolean removed = _prtfGroupList.remove(vPrtfGroup);
		return removed;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vDisplayOptions
	 * @exception IndexOutOfBoundsException
	 *                if the index given is outside the bounds of the collection
	 */
	public void setDisplayOptions(final int index,
			final DisplayOptionsComplexType vDisplayOptions)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _displayOptionsList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// Replaces the element in place, so the list size does not change.
		_displayOptionsList.set(index, vDisplayOptions);
	}

	/**
	 * 
	 * 
	 * @param displayOptionsArray
	 */
	public void setDisplayOptions(
			final DisplayOptionsComplexType[] displayOptionsArray) {
		// -- copy array
		_displayOptionsList.clear();

		// The list is cleared before the array is read, so a null array throws
		// NullPointerException and leaves the list empty. Order is kept, and null entries are
		// copied as they are.
		for (int i = 0; i < displayOptionsArray.length; i++) {
			_displayOptionsList.add(displayOptionsArray[i]);
		}
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vGlobalParameter
	 * @exception IndexOutOfBoundsException
	 *                if the index given is outside the bounds of the collection
	 */
	public void setGlobalParameter(final int index,
			final PRTFParameterComplexType vGlobalParameter)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _globalParameterList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_globalParameterList.set(index, vGlobalParameter);
	}

	/**
	 * 
	 * 
	 * @param globalParameterArray
	 */
	public void setGlobalParameter(
			final PRTFParameterComplexType[] globalParameterArray) {
		// -- copy array
		_globalParameterList.clear();

		// Clears first, so a null array leaves no global parameters and then throws
		// NullPointerException.
		for (int i = 0; i < globalParameterArray.length; i++) {
			_globalParameterList.add(globalParameterArray[i]);
		}
	}

	/**
	 * Sets the value of field 'idMapId'. The field 'idMapId' has the following
	 * description: key to idMaps of this PRTF_Display
	 * 
	 * @param idMapId
	 *            the value of field 'idMapId'.
	 */
	public void setIdMapId(final java.lang.String idMapId) {
		this._idMapId = idMapId;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vInputVariable
	 * @exception IndexOutOfBoundsException
	 *                if the index given is outside the bounds of the collection
	 */
	public void setInputVariable(final int index,
			final VariableComplexType vInputVariable)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _inputVariableList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_inputVariableList.set(index, vInputVariable);
	}

	/**
	 * 
	 * 
	 * @param inputVariableArray
	 */
	public void setInputVariable(final VariableComplexType[] inputVariableArray) {
		// -- copy array
		_inputVariableList.clear();

		// Clears first, so a null array leaves no input variables and then throws
		// NullPointerException.
		for (int i = 0; i < inputVariableArray.length; i++) {
			_inputVariableList.add(inputVariableArray[i]);
		}
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vOutputVariable
	 * @exception IndexOutOfBoundsException
	 *                if the index given is outside the bounds of the collection
	 */
	public void setOutputVariable(final int index,
			final VariableComplexType vOutputVariable)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _outputVariableList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_outputVariableList.set(index, vOutputVariable);
	}

	/**
	 * 
	 * 
	 * @param outputVariableArray
	 */
	public void setOutputVariable(
			final VariableComplexType[] outputVariableArray) {
		// -- copy array
		_outputVariableList.clear();

		// Clears first, so a null array leaves no output variables and then throws
		// NullPointerException.
		for (int i = 0; i < outputVariableArray.length; i++) {
			_outputVariableList.add(outputVariableArray[i]);
		}
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vPrtfGroup
	 * @exception IndexOutOfBoundsException
	 *                if the index given is outside the bounds of the collection
	 */
	public void setPrtfGroup(final int index,
			final PRTFGroupComplexType vPrtfGroup)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _prtfGroupList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_prtfGroupList.set(index, vPrtfGroup);
	}

	/**
	 * 
	 * 
	 * @param prtfGroupArray
	 */
	public void setPrtfGroup(final PRTFGroupComplexType[] prtfGroupArray) {
		// -- copy array
		_prtfGroupList.clear();

		// Clears first, so a null array leaves no groups and then throws NullPointerException.
		for (int i = 0; i < prtfGroupArray.length; i++) {
			_prtfGroupList.add(prtfGroupArray[i]);
		}
	}

	/**
	 * Sets the value of field 'scenarioIdMapId'. The field 'scenarioIdMapId'
	 * has the following description: key to scenarioIdMaps of this
	 * PRTF_Display
	 * 
	 * @param scenarioIdMapId
	 *            the value of field 'scenarioIdMapId'.
	 */
	public void setScenarioIdMapId(final java.lang.String scenarioIdMapId) {
		this._scenarioIdMapId = scenarioIdMapId;
	}

	/**
	 * Sets the value of field 'title'. The field 'title' has the following
	 * description: title of PRTF_Display
	 * 
	 * @param title
	 *            the value of field 'title'.
	 */
	public void setTitle(final java.lang.String title) {
		this._title = title;
	}

	/**
	 * Method unmarshalPRTFDisplayComplexType.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @return the unmarshaled
	 *         nl.ixvodex.fews.castor.PRTFDisplayComplexType
	 */
	public static PRTFDisplayComplexType unmarshalPRTFDisplayComplexType(
			final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Builds a new instance from the XML in reader. The cast holds because this class is the
		// target type handed to Castor.
		return (PRTFDisplayComplexType) Unmarshaller.unmarshal(
				PRTFDisplayComplexType.class, reader);
	}

	/**
	 * 
	 * 
	 * @exception org.exolab.castor.xml.ValidationException
	 *                if this object is an invalid instance according to the
	 *                schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator is made on each call, so validation carries no state between calls.
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}
}
