package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class PRTFDisplayComplexType.
 */
public class PRTFDisplayComplexType implements java.io.Serializable {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _title;

    private java.lang.String _idMapId;

    private java.lang.String _scenarioIdMapId;

    /**
     * This list and the four below are assigned only in the constructor, so they are never null.
     * They hold untyped elements, and each getter casts on the way out.
     */
    private java.util.ArrayList _globalParameterList;

    private java.util.ArrayList _inputVariableList;

    private java.util.ArrayList _prtfGroupList;

    private java.util.ArrayList _displayOptionsList;

    private java.util.ArrayList _outputVariableList;


    //----------------/
    //- Constructors -/
    //----------------/

    public PRTFDisplayComplexType() {
        // All five lists are created here, so counts start at 0 and the array getters return empty
        // arrays, never null. The three String fields stay null until their setters run.
        super();
        _globalParameterList = new ArrayList();
        _inputVariableList = new ArrayList();
        _prtfGroupList = new ArrayList();
        _displayOptionsList = new ArrayList();
        _outputVariableList = new ArrayList();
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vDisplayOptions
     * @throws java.lang.IndexOutOfBoundsException if the
     * index given is outside the bounds of the collection
     */
    public void addDisplayOptions(
            final DisplayOptionsComplexType vDisplayOptions)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Null and duplicate entries are stored as given. This form never hits
        // an index bound.
        _displayOptionsList.add(vDisplayOptions);
    }

    /**
     * 
     * 
     * @param index
     * @param vDisplayOptions
     * @throws java.lang.IndexOutOfBoundsException if the
     * index given is outside the bounds of the collection
     */
    public void addDisplayOptions(
            final int index,
            final DisplayOptionsComplexType vDisplayOptions)
    throws java.lang.IndexOutOfBoundsException {
        // Accepts index 0 to size inclusive. Index == size appends, and elements at or after index
        // shift up by one; inserting x at 1 into [a, b] gives [a, x, b]. Any other index makes
        // ArrayList throw IndexOutOfBoundsException.
        _displayOptionsList.add(index, vDisplayOptions);
    }

    /**
     * 
     * 
     * @param vGlobalParameter
     * @throws java.lang.IndexOutOfBoundsException if the
     * index given is outside the bounds of the collection
     */
    public void addGlobalParameter(
            final PRTFParameterComplexType vGlobalParameter)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end, keeping nulls and duplicates, as in addDisplayOptions.
        _globalParameterList.add(vGlobalParameter);
    }

    /**
     * 
     * 
     * @param index
     * @param vGlobalParameter
     * @throws java.lang.IndexOutOfBoundsException if the
     * index given is outside the bounds of the collection
     */
    public void addGlobalParameter(
            final int index,
            final PRTFParameterComplexType vGlobalParameter)
    throws java.lang.IndexOutOfBoundsException {
        // Same insert range as addDisplayOptions(int, ...): 0 to size inclusive, with later
        // elements shifting up.
        _globalParameterList.add(index, vGlobalParameter);
    }

    /**
     * 
     * 
     * @param vInputVariable
     * @throws java.lang.IndexOutOfBoundsException if the
     * index given is outside the bounds of the collection
     */
    public void addInputVariable(
            final VariableComplexType vInputVariable)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end, keeping nulls and duplicates.
        _inputVariableList.add(vInputVariable);
    }

    /**
     * 
     * 
     * @param index
     * @param vInputVariable
     * @throws java.lang.IndexOutOfBoundsException if the
     * index given is outside the bounds of the collection
     */
    public void addInputVariable(
            final int index,
            final VariableComplexType vInputVariable)
    throws java.lang.IndexOutOfBoundsException {
        // Insert index may run from 0 to size. Elements at or after it shift up by one.
        _inputVariableList.add(index, vInputVariable);
    }

    /**
     * 
     * 
     * @param vOutputVariable
     * @throws java.lang.IndexOutOfBoundsException if the
     * index given is outside the bounds of the collection
     */
    public void addOutputVariable(
            final VariableComplexType vOutputVariable)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. The output list is separate from the input list, so the same
        // variable object may sit in both.
        _outputVariableList.add(vOutputVariable);
    }

    /**
     * 
     * 
     * @param index
     * @param vOutputVariable
     * @throws java.lang.IndexOutOfBoundsException if the
     * index given is outside the bounds of the collection
     */
    public void addOutputVariable(
            final int index,
            final VariableComplexType vOutputVariable)
    throws java.lang.IndexOutOfBoundsException {
        // Insert index may run from 0 to size. Elements at or after it shift up by one.
        _outputVariableList.add(index, vOutputVariable);
    }

    /**
     * 
     * 
     * @param vPrtfGroup
     * @throws java.lang.IndexOutOfBoundsException if the
     * index given is outside the bounds of the collection
     */
    public void addPrtfGroup(
            final PRTFGroupComplexType vPrtfGroup)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end, keeping nulls and duplicates.
        _prtfGroupList.add(vPrtfGroup);
    }

    /**
     * 
     * 
     * @param index
     * @param vPrtfGroup
     * @throws java.lang.IndexOutOfBoundsException if the
     * index given is outside the bounds of the collection
     */
    public void addPrtfGroup(
            final int index,
            final PRTFGroupComplexType vPrtfGroup)
    throws java.lang.IndexOutOfBoundsException {
        // Insert index may run from 0 to size. Elements at or after it shift up by one.
        _prtfGroupList.add(index, vPrtfGroup);
    }

    /**
     * Method clearDisplayOptions.
     */
    public void clearDisplayOptions() {
        // Empties the list in place. Arrays returned earlier by getDisplayOptions() keep their
        // elements.
        _displayOptionsList.clear();
    }

    /**
     * Method clearGlobalParameter.
     */
    public void clearGlobalParameter() {
        _globalParameterList.clear();
    }

    /**
     * Method clearInputVariable.
     */
    public void clearInputVariable() {
        _inputVariableList.clear();
    }

    /**
     * Method clearOutputVariable.
     */
    public void clearOutputVariable() {
        _outputVariableList.clear();
    }

    /**
     * Method clearPrtfGroup.
     */
    public void clearPrtfGroup() {
        _prtfGroupList.clear();
    }

    /**
     * Method enumerateDisplayOptions.
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateDisplayOptions() {
        // The enumeration walks the live list, not a copy. Adding or removing elements before it
        // finishes makes the ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_displayOptionsList.iterator());
    }

    /**
     * Method enumerateGlobalParameter.
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateGlobalParameter() {
        // Walks the live list. Structural changes during enumeration raise
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_globalParameterList.iterator());
    }

    /**
     * Method enumerateInputVariable.
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateInputVariable() {
        return new org.exolab.castor.util.IteratorEnumeration(_inputVariableList.iterator());
    }

    /**
     * Method enumerateOutputVariable.
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateOutputVariable() {
        return new org.exolab.castor.util.IteratorEnumeration(_outputVariableList.iterator());
    }

    /**
     * Method enumeratePrtfGroup.
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumeratePrtfGroup() {
        return new org.exolab.castor.util.IteratorEnumeration(_prtfGroupList.iterator());
    }

    /**
     * Method getDisplayOptions.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the
     * index given is outside the bounds of the collection
     * @return DisplayOptionsComplexType
     */
    public DisplayOptionsComplexType getDisplayOptions(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _displayOptionsList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // The check above lets index == size through, and ArrayList.get then throws
        // IndexOutOfBoundsException itself. Only 0 to size-1 return an element.
        return (DisplayOptionsComplexType) _displayOptionsList.get(index);
    }

    /**
     * Method getDisplayOptions.Returns the contents of the
     * collection in an Array.
     * 
     * @return DisplayOptionsComplexType
     */
    public DisplayOptionsComplexType[] getDisplayOptions() {
        // A new array on every call, sized from this count. Later changes to the list do not show
        // in it, though the element objects are shared.
        final int size = _displayOptionsList.size();
        final DisplayOptionsComplexType[] mArray = new DisplayOptionsComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (DisplayOptionsComplexType) _displayOptionsList.get(index);
        }
        return mArray;
    }

    /**
     * Method getDisplayOptionsCount.
     * 
     * @return int
     */
    public int getDisplayOptionsCount() {
        return _displayOptionsList.size();
    }

    /**
     * Method getGlobalParameter.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the
     * index given is outside the bounds of the collection
     * @return PRTFParameterComplexType
     */
    public PRTFParameterComplexType getGlobalParameter(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _globalParameterList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Index == size passes the check above and is rejected by ArrayList.get. The usable range
        // is 0 to size-1.
        return (PRTFParameterComplexType) _globalParameterList.get(index);
    }

    /**
     * Method getGlobalParameter.Returns the contents of the
     * collection in an Array.
     * 
     * @return PRTFParameterComplexType
     */
    public PRTFParameterComplexType[] getGlobalParameter() {
        // A new array on every call. An empty list gives a zero-length array.
        final int size = _globalParameterList.size();
        final PRTFParameterComplexType[] mArray = new PRTFParameterComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (PRTFParameterComplexType) _globalParameterList.get(index);
        }
        return mArray;
    }

    /**
     * Method getGlobalParameterCount.
     * 
     * @return int
     */
    public int getGlobalParameterCount() {
        return _globalParameterList.size();
    }

    /**
     * Returns the value of field 'idMapId'.
     * 
     * @return String
     * @return the value of field 'idMapId'.
     */
    public java.lang.String getIdMapId() {
        return this._idMapId;
    }

    /**
     * Method getInputVariable.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the
     * index given is outside the bounds of the collection
     * @return VariableComplexType
     */
    public VariableComplexType getInputVariable(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _inputVariableList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Index == size passes the check above and is rejected by ArrayList.get. The usable range
        // is 0 to size-1.
        return (VariableComplexType) _inputVariableList.get(index);
    }

    /**
     * Method getInputVariable.Returns the contents of the
     * collection in an Array.
     * 
     * @return VariableComplexType
     */
    public VariableComplexType[] getInputVariable() {
        final int size = _inputVariableList.size();
        final VariableComplexType[] mArray = new VariableComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (VariableComplexType) _inputVariableList.get(index);
        }
        return mArray;
    }

    /**
     * Method getInputVariableCount.
     * 
     * @return int
     */
    public int getInputVariableCount() {
        return _inputVariableList.size();
    }

    /**
     * Method getOutputVariable.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the
     * index given is outside the bounds of the collection
     * @return VariableComplexType
     */
    public VariableComplexType getOutputVariable(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _outputVariableList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Index == size passes the check above and is rejected by ArrayList.get. The usable range
        // is 0 to size-1.
        return (VariableComplexType) _outputVariableList.get(index);
    }

    /**
     * Method getOutputVariable.Returns the contents of the
     * collection in an Array.
     * 
     * @return VariableComplexType
     */
    public VariableComplexType[] getOutputVariable() {
        final int size = _outputVariableList.size();
        final VariableComplexType[] mArray = new VariableComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (VariableComplexType) _outputVariableList.get(index);
        }
        return mArray;
    }

    /**
     * Method getOutputVariableCount.
     * 
     * @return int
     */
    public int getOutputVariableCount() {
        return _outputVariableList.size();
    }

    /**
     * Method getPrtfGroup.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the
     * index given is outside the bounds of the collection
     * @return PRTFGroupComplexType
     */
    public PRTFGroupComplexType getPrtfGroup(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _prtfGroupList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Index == size passes the check above and is rejected by ArrayList.get. The usable range
        // is 0 to size-1.
        return (PRTFGroupComplexType) _prtfGroupList.get(index);
    }

    /**
     * Method getPrtfGroup.Returns the contents of the collection
     * in an Array.
     * 
     * @return PRTFGroupComplexType
     */
    public PRTFGroupComplexType[] getPrtfGroup() {
        final int size = _prtfGroupList.size();
        final PRTFGroupComplexType[] mArray = new PRTFGroupComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (PRTFGroupComplexType) _prtfGroupList.get(index);
        }
        return mArray;
    }

    /**
     * Method getPrtfGroupCount.
     * 
     * @return int
     */
    public int getPrtfGroupCount() {
        return _prtfGroupList.size();
    }

    /**
     * Returns the value of field 'scenarioIdMapId'.
     * 
     * @return String
     * @return the value of field 'scenarioIdMapId'.
     */
    public java.lang.String getScenarioIdMapId() {
        return this._scenarioIdMapId;
    }

    /**
     * Returns the value of field 'title'.
     * 
     * @return String
     * @return the value of field 'title'.
     */
    public java.lang.String getTitle() {
        return this._title;
    }

    /**
     * Method isValid.
     * 
     * @return boolean
     */
    public boolean isValid() {
        // Turns a ValidationException from validate() into false, dropping its message. Other
        // runtime exceptions still propagate.
        try {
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
        // Castor marshals the whole object, including all five lists, to the writer. Failures
        // surface as MarshalException or ValidationException.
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
        // Same as the Writer form, but emits SAX events to the handler instead of text, so
        // IOException may also surface.
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeDisplayOptions.
     * 
     * @param vDisplayOptions
     * @return boolean
     */
    public boolean removeDisplayOptions(
            final DisplayOptionsComplexType vDisplayOptions) {
        // Removes only the first element equal under equals() and leaves any later duplicates.
        // Returns false, with the list unchanged, when none matches.
        boolean removed = _displayOptionsList.remove(vDisplayOptions);
        return removed;
    }

    /**
     * Method removeGlobalParameter.
     * 
     * @param vGlobalParameter
     * @return boolean
     */
    public boolean removeGlobalParameter(
            final PRTFParameterComplexType vGlobalParameter) {
        // Removes only the first equal element. Returns false when none matches.
        boolean removed = _globalParameterList.remove(vGlobalParameter);
        return removed;
    }

    /**
     * Method removeInputVariable.
     * 
     * @param vInputVariable
     * @return boolean
     */
    public boolean removeInputVariable(
            final VariableComplexType vInputVariable) {
        boolean removed = _inputVariableList.remove(vInputVariable);
        return removed;
    }

    /**
     * Method removeOutputVariable.
     * 
     * @param vOutputVariable
     * @return boolean
     */
    public boolean removeOutputVariable(
            final VariableComplexType vOutputVariable) {
        boolean removed = _outputVariableList.remove(vOutputVariable);
        return removed;
    }

    /**
     * Method removePrtfGroup.
     * 
     * @param vPrtfGroup
     * @return boolean
     */
    public boolean removePrtfGroup(
            final PRTFGroupComplexType vPrtfGroup) {
        boolean removed = _prtfGroupList.remove(vPrtfGroup);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vDisplayOptions
     * @throws java.lang.IndexOutOfBoundsException if the
     * index given is outside the bounds of the collection
     */
    public void setDisplayOptions(
            final int index,
            final DisplayOptionsComplexType vDisplayOptions)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _displayOptionsList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // As in getDisplayOptions(int), index == size passes the check and ArrayList.set throws
        // IndexOutOfBoundsException. Otherwise the element is replaced and the size does not
        // change.
        _displayOptionsList.set(index, vDisplayOptions);
    }

    /**
     * 
     * 
     * @param vDisplayOptionsArray
     */
    public void setDisplayOptions(
            final DisplayOptionsComplexType[] vDisplayOptionsArray) {
        //-- copy array
        _displayOptionsList.clear();
        // The list is cleared before the array is read, so a null array throws
        // NullPointerException and leaves the list empty. Elements go in by reference, in array
        // order; later changes to the array itself do not reach the list.
        for (int i = 0; i < vDisplayOptionsArray.length; i++) {
                _displayOptionsList.add(vDisplayOptionsArray[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vGlobalParameter
     * @throws java.lang.IndexOutOfBoundsException if the
     * index given is outside the bounds of the collection
     */
    public void setGlobalParameter(
            final int index,
            final PRTFParameterComplexType vGlobalParameter)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _globalParameterList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place. Index == size passes the check and is then rejected by ArrayList.set.
        _globalParameterList.set(index, vGlobalParameter);
    }

    /**
     * 
     * 
     * @param vGlobalParameterArray
     */
    public void setGlobalParameter(
            final PRTFParameterComplexType[] vGlobalParameterArray) {
        //-- copy array
        _globalParameterList.clear();
        // The list is already cleared at this point, so a null array leaves it empty. A
        // zero-length array also empties it.
        for (int i = 0; i < vGlobalParameterArray.length; i++) {
                _globalParameterList.add(vGlobalParameterArray[i]);
        }
    }

    /**
     * Sets the value of field 'idMapId'.
     * 
     * @param idMapId the value of field 'idMapId'.
     */
    public void setIdMapId(
            final java.lang.String idMapId) {
        this._idMapId = idMapId;
    }

    /**
     * 
     * 
     * @param index
     * @param vInputVariable
     * @throws java.lang.IndexOutOfBoundsException if the
     * index given is outside the bounds of the collection
     */
    public void setInputVariable(
            final int index,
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
     * @param vInputVariableArray
     */
    public void setInputVariable(
            final VariableComplexType[] vInputVariableArray) {
        //-- copy array
        _inputVariableList.clear();
        // Runs after the clear, so a null array leaves the list empty. Null elements are copied as
        // they are.
        for (int i = 0; i < vInputVariableArray.length; i++) {
                _inputVariableList.add(vInputVariableArray[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vOutputVariable
     * @throws java.lang.IndexOutOfBoundsException if the
     * index given is outside the bounds of the collection
     */
    public void setOutputVariable(
            final int index,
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
     * @param vOutputVariableArray
     */
    public void setOutputVariable(
            final VariableComplexType[] vOutputVariableArray) {
        //-- copy array
        _outputVariableList.clear();
        // Runs after the clear, so a null array leaves the list empty. Null elements are copied as
        // they are.
        for (int i = 0; i < vOutputVariableArray.length; i++) {
                _outputVariableList.add(vOutputVariableArray[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vPrtfGroup
     * @throws java.lang.IndexOutOfBoundsException if the
     * index given is outside the bounds of the collection
     */
    public void setPrtfGroup(
            final int index,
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
     * @param vPrtfGroupArray
     */
    public void setPrtfGroup(
            final PRTFGroupComplexType[] vPrtfGroupArray) {
        //-- copy array
        _prtfGroupList.clear();
        // Runs after the clear, so a null array leaves the list empty. Null elements are copied as
        // they are.
        for (int i = 0; i < vPrtfGroupArray.length; i++) {
                _prtfGroupList.add(vPrtfGroupArray[i]);
        }
    }

    /**
     * Sets the value of field 'scenarioIdMapId'.
     * 
     * @param scenarioIdMapId the value of field 'scenarioIdMapId'
     */
    public void setScenarioIdMapId(
            final java.lang.String scenarioIdMapId) {
        this._scenarioIdMapId = scenarioIdMapId;
    }

    /**
     * Sets the value of field 'title'.
     * 
     * @param title the value of field 'title'.
     */
    public void setTitle(
            final java.lang.String title) {
        this._title = title;
    }

    /**
     * Method unmarshalPRTFDisplayComplexType.
     * 
     * @param reader
     * @return PRTFDisplayComplexType
     */
    public static nl.ixvodex.fews.castor.PRTFDisplayComplexType unmarshalPRTFDisplayComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because Castor builds an instance of the class passed in. Errors reading
        // or mapping the XML surface as the two declared exceptions.
        return (nl.ixvodex.fews.castor.PRTFDisplayComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.PRTFDisplayComplexType.class, reader);
    }

    /**
     * Method validate.
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator on every call. It throws ValidationException when this object breaks a
        // constraint, and isValid() relies on that.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
