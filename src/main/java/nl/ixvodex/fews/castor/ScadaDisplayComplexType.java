package nl.ixvodex.fews.castor;

import java.io.Serializable;
import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Castor-bound holder for one display: three single-valued fields and five ordered lists. The
 * lists are raw ArrayLists, typed only through the add/get/set methods, which is why the getters
 * can cast their elements without checking.
 */
@SuppressWarnings("ALL")
public class ScadaDisplayComplexType implements Serializable {
    private java.util.ArrayList _scadaPanelList = new java.util.ArrayList();

    /**
     * Null until setDisplayName is called or unmarshalling fills it; the constructor gives it no
     * default.
     */
    private String _displayName;

    /**
     * Null until set; nothing here supplies a default toolbar setting.
     */
    private ScadaTimeNavigatorToolbarSettingsComplexType _showTimeNavigatorToolbar;

    private String _backgroundColor;

    /**
     * List of scadaDateFormat objects.
     */
    private java.util.ArrayList _dateFormatList;

    /**
     * List of scadaNumberFormat objects.
     */
    private java.util.ArrayList _numberFormatList;

    /**
     * List of scadaVariable objects.
     */
    private java.util.ArrayList _variableList;

    private java.util.ArrayList _transformationList;

    /**
     * Each element wraps one ScadaDisplayComplexTypeChoiceItem, which holds either a panel or a
     * panel id.
     */
    private java.util.ArrayList _scadaDisplayComplexTypeChoiceList;

    /**
     * All five lists are created up front so counts, enumerations and array getters work on a new
     * object without null checks. A new object reports zero for every count.
     */
    public ScadaDisplayComplexType() {
        super();
        _dateFormatList = new ArrayList();
        _numberFormatList = new ArrayList();
        _variableList = new ArrayList();
        _transformationList = new ArrayList();
        _scadaDisplayComplexTypeChoiceList = new ArrayList();
    }

    /**
     * Appends at the end. Null is accepted and stored like any other element.
     */
    public void addDateFormat(ScadaDateFormatComplexType vDateFormat)
            throws IndexOutOfBoundsException {
        _dateFormatList.add(vDateFormat);
    }

    /**
     * ArrayList.add(int, Object) accepts 0 through size inclusive; later elements shift one place
     * right. For example, inserting at 1 into [a, b] gives [a, new, b]. An index outside that
     * range throws IndexOutOfBoundsException from ArrayList.
     */
    public void addDateFormat(int index, ScadaDateFormatComplexType vDateFormat)
            throws IndexOutOfBoundsException {
        _dateFormatList.add(index, vDateFormat);
    }

    public void addNumberFormat(ScadaNumberFormatComplexType vNumberFormat)
            throws IndexOutOfBoundsException {
        _numberFormatList.add(vNumberFormat);
    }

    public void addNumberFormat(int index, ScadaNumberFormatComplexType vNumberFormat)
            throws IndexOutOfBoundsException {
        _numberFormatList.add(index, vNumberFormat);
    }

    public void addScadaDisplayComplexTypeChoice(ScadaDisplayComplexTypeChoice vScadaDisplayComplexTypeChoice)
            throws IndexOutOfBoundsException {
        _scadaDisplayComplexTypeChoiceList.add(vScadaDisplayComplexTypeChoice);
    }

    public void addScadaDisplayComplexTypeChoice(int index, ScadaDisplayComplexTypeChoice vScadaDisplayComplexTypeChoice)
            throws IndexOutOfBoundsException {
        _scadaDisplayComplexTypeChoiceList.add(index, vScadaDisplayComplexTypeChoice);
    }

    public void addTransformation(TransformationFunctionComplexType vTransformation)
            throws IndexOutOfBoundsException {
        _transformationList.add(vTransformation);
    }

    public void addTransformation(int index, TransformationFunctionComplexType vTransformation)
            throws IndexOutOfBoundsException {
        _transformationList.add(index, vTransformation);
    }

    public void addVariable(ScadaVariableDefinitionComplexType vVariable)
            throws IndexOutOfBoundsException {
        _variableList.add(vVariable);
    }

    public void addVariable(int index, ScadaVariableDefinitionComplexType vVariable)
            throws IndexOutOfBoundsException {
        _variableList.add(index, vVariable);
    }

    /**
     * Method clearDateFormat.
     */
    public void clearDateFormat() {
        _dateFormatList.clear();
    }

    /**
     * Method clearNumberFormat.
     */
    public void clearNumberFormat() {
        _numberFormatList.clear();
    }

    /**
     * Method clearScadaDisplayComplexTypeChoice.
     */
    public void clearScadaDisplayComplexTypeChoice() {
        _scadaDisplayComplexTypeChoiceList.clear();
    }

    /**
     * Method clearTransformation.
     */
    public void clearTransformation() {
        _transformationList.clear();
    }

    /**
     * Method clearVariable.
     */
    public void clearVariable() {
        _variableList.clear();
    }

    /**
     * Method enumerateDateFormat.
     * 
     * @return an Enumeration over all
     * ScadaDateFormatComplexType elements
     */
    public java.util.Enumeration enumerateDateFormat() {
        // Backed by the live list's iterator, not a copy. Adding or removing date formats while
        // enumerating makes ArrayList's fail-fast iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_dateFormatList.iterator());
    }

    /**
     * Method enumerateNumberFormat.
     * 
     * @return an Enumeration over all
     * ScadaNumberFormatComplexType elements
     */
    public java.util.Enumeration enumerateNumberFormat() {
        return new org.exolab.castor.util.IteratorEnumeration(_numberFormatList.iterator());
    }

    /**
     * Method enumerateScadaDisplayComplexTypeChoice.
     * 
     * @return an Enumeration over all
     * ScadaDisplayComplexTypeChoice elements
     */
    public java.util.Enumeration enumerateScadaDisplayComplexTypeChoice() {
        return new org.exolab.castor.util.IteratorEnumeration(_scadaDisplayComplexTypeChoiceList.iterator());
    }

    /**
     * Method enumerateTransformation.
     * 
     * @return an Enumeration over all
     * TransformationFunctionComplexType elements
     */
    public java.util.Enumeration enumerateTransformation() {
        return new org.exolab.castor.util.IteratorEnumeration(_transformationList.iterator());
    }

    /**
     * Method enumerateVariable.
     * 
     * @return an Enumeration over all
     * ScadaVariableDefinitionComplexType elements
     */
    public java.util.Enumeration enumerateVariable() {
        return new org.exolab.castor.util.IteratorEnumeration(_variableList.iterator());
    }

    /**
     * Returns the value of field 'backgroundColor'.
     * 
     * @return the value of field 'BackgroundColor'.
     */
    public String getBackgroundColor() {
        return this._backgroundColor;
    }

    /**
     * Method getDateFormat.
     * 
     * @param index
     * @return the value of the ScadaDateFormatComplexType at
     * the given index
     */
    public ScadaDateFormatComplexType getDateFormat(int index)
            throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _dateFormatList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (ScadaDateFormatComplexType) _dateFormatList.get(index);
    }

    /**
     * Method getDateFormat.Returns the contents of the collection in an Array.
     * 
     * @return this collection as an Array
     */
    public ScadaDateFormatComplexType[] getDateFormat() {
        // Builds a new array on every call, so changing the returned array does not change this
        // object. The elements are the same references held in the list. An empty list yields a
        // zero-length array, never null.
        int size = _dateFormatList.size();
        ScadaDateFormatComplexType[] mArray = new ScadaDateFormatComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ScadaDateFormatComplexType) _dateFormatList.get(index);
        }
        return mArray;
    }

    /**
     * Method getDateFormatCount.
     * 
     * @return the size of this collection
     */
    public int getDateFormatCount() {
        // Always zero or more, because the list is created in the constructor.
        return _dateFormatList.size();
    }

    /**
     * Returns the value of field 'displayName'.
     * 
     * @return the value of field 'DisplayName'.
     */
    public String getDisplayName() {
        return this._displayName;
    }

    /**
     * Method getNumberFormat.
     * 
     * @param index
     * @return the value of the ScadaNumberFormatComplexType at
     * the given index
     */
    public ScadaNumberFormatComplexType getNumberFormat(int index)
            throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _numberFormatList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (ScadaNumberFormatComplexType) _numberFormatList.get(index);
    }

    /**
     * Method getNumberFormat.Returns the contents of the collection in an
     * Array.
     * 
     * @return this collection as an Array
     */
    public ScadaNumberFormatComplexType[] getNumberFormat() {
        int size = _numberFormatList.size();
        ScadaNumberFormatComplexType[] mArray = new ScadaNumberFormatComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ScadaNumberFormatComplexType) _numberFormatList.get(index);
        }
        return mArray;
    }

    /**
     * Method getNumberFormatCount.
     * 
     * @return the size of this collection
     */
    public int getNumberFormatCount() {
        return _numberFormatList.size();
    }

    /**
     * Method getScadaDisplayComplexTypeChoice.
     * 
     * @param index
     * @return the value of the ScadaDisplayComplexTypeChoice
     * at the given index
     */
    public ScadaDisplayComplexTypeChoice getScadaDisplayComplexTypeChoice(int index)
            throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _scadaDisplayComplexTypeChoiceList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (ScadaDisplayComplexTypeChoice) _scadaDisplayComplexTypeChoiceList.get(index);
    }

    /**
     * Method getScadaDisplayComplexTypeChoice.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public ScadaDisplayComplexTypeChoice[] getScadaDisplayComplexTypeChoice() {
        int size = _scadaDisplayComplexTypeChoiceList.size();
        ScadaDisplayComplexTypeChoice[] mArray = new ScadaDisplayComplexTypeChoice[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ScadaDisplayComplexTypeChoice) _scadaDisplayComplexTypeChoiceList.get(index);
        }
        return mArray;
    }

    /**
     * Method getScadaDisplayComplexTypeChoiceCount.
     * 
     * @return the size of this collection
     */
    public int getScadaDisplayComplexTypeChoiceCount() {
        return _scadaDisplayComplexTypeChoiceList.size();
    }

    /**
     * Returns the value of field 'showTimeNavigatorToolbar'.
     * 
     * @return the value of field 'ShowTimeNavigatorToolbar'.
     */
    public ScadaTimeNavigatorToolbarSettingsComplexType getShowTimeNavigatorToolbar() {
        return this._showTimeNavigatorToolbar;
    }

    /**
     * Method getTransformation.
     * 
     * @param index
     * @return the value of the
     * TransformationFunctionComplexType at the given index
     */
    public TransformationFunctionComplexType getTransformation(int index)
            throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _transformationList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (TransformationFunctionComplexType) _transformationList.get(index);
    }

    /**
     * Method getTransformation.Returns the contents of the collection in an
     * Array.
     * 
     * @return this collection as an Array
     */
    public TransformationFunctionComplexType[] getTransformation() {
        int size = _transformationList.size();
        TransformationFunctionComplexType[] mArray = new TransformationFunctionComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (TransformationFunctionComplexType) _transformationList.get(index);
        }
        return mArray;
    }

    /**
     * Method getTransformationCount.
     * 
     * @return the size of this collection
     */
    public int getTransformationCount() {
        return _transformationList.size();
    }

    /**
     * Method getVariable.
     * 
     * @param index
     * @return the value of the
     * ScadaVariableDefinitionComplexType at the given index
     */
    public ScadaVariableDefinitionComplexType getVariable(int index)
            throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _variableList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (ScadaVariableDefinitionComplexType) _variableList.get(index);
    }

    /**
     * Method getVariable.Returns the contents of the collection in an Array.
     * 
     * @return this collection as an Array
     */
    public ScadaVariableDefinitionComplexType[] getVariable() {
        int size = _variableList.size();
        ScadaVariableDefinitionComplexType[] mArray = new ScadaVariableDefinitionComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ScadaVariableDefinitionComplexType) _variableList.get(index);
        }
        return mArray;
    }

    /**
     * Method getVariableCount.
     * 
     * @return the size of this collection
     */
    public int getVariableCount() {
        return _variableList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Turns any ValidationException into false and drops the exception. Call validate()
        // directly when the reason for the failure is needed.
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
    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Writes this object through Castor's static Marshaller, which relies on the class
        // descriptor for element names and namespace. Both checked exceptions in the signature
        // pass straight through to the caller.
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeDateFormat.
     * 
     * @param vDateFormat
     * @return true if the object was removed from the collection.
     */
    public boolean removeDateFormat(ScadaDateFormatComplexType vDateFormat) {
        // ArrayList.remove(Object) matches with equals and removes only the first match. It
        // returns false and leaves the list unchanged when nothing matches.
        boolean removed = _dateFormatList.remove(vDateFormat);
        return removed;
    }

    /**
     * Method removeNumberFormat.
     * 
     * @param vNumberFormat
     * @return true if the object was removed from the collection.
     */
    public boolean removeNumberFormat(ScadaNumberFormatComplexType vNumberFormat) {
        boolean removed = _numberFormatList.remove(vNumberFormat);
        return removed;
    }

    /**
     * Method removeScadaDisplayComplexTypeChoice.
     * 
     * @param vScadaDisplayComplexTypeChoice
     * @return true if the object was removed from the collection.
     */
    public boolean removeScadaDisplayComplexTypeChoice(ScadaDisplayComplexTypeChoice vScadaDisplayComplexTypeChoice) {
        boolean removed = _scadaDisplayComplexTypeChoiceList.remove(vScadaDisplayComplexTypeChoice);
        return removed;
    }

    /**
     * Method removeTransformation.
     * 
     * @param vTransformation
     * @return true if the object was removed from the collection.
     */
    public boolean removeTransformation(TransformationFunctionComplexType vTransformation) {
        boolean removed = _transformationList.remove(vTransformation);
        return removed;
    }

    /**
     * Method removeVariable.
     * 
     * @param vVariable
     * @return true if the object was removed from the collection.
     */
    public boolean removeVariable(ScadaVariableDefinitionComplexType vVariable) {
        boolean removed = _variableList.remove(vVariable);
        return removed;
    }

    /**
     * Sets the value of field 'backgroundColor'.
     * 
     * @param backgroundColor the value of field 'backgroundColor'.
     */
    public void setBackgroundColor(String backgroundColor) {
        this._backgroundColor = backgroundColor;
    }

    public void setDateFormat(int index, ScadaDateFormatComplexType vDateFormat)
            throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _dateFormatList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the element in place, so the list size is unchanged.
        _dateFormatList.set(index, vDateFormat);
    }

    /**
     * Replaces the list's contents, not the list object itself, so enumerations already handed out
     * still read this same list. The array is copied element by element, so later changes to the
     * array do not reach this object. A null array throws NullPointerException at the length read,
     * after the clear has already run.
     */
    public void setDateFormat(ScadaDateFormatComplexType[] vDateFormatArray) {
        //-- copy array
        _dateFormatList.clear();
        for (int i = 0; i < vDateFormatArray.length; i++) {
                _dateFormatList.add(vDateFormatArray[i]);
        }
    }

    /**
     * Sets the value of field 'displayName'.
     * 
     * @param displayName the value of field 'displayName'.
     */
    public void setDisplayName(String displayName) {
        this._displayName = displayName;
    }

    public void setNumberFormat(int index, ScadaNumberFormatComplexType vNumberFormat)
            throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _numberFormatList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _numberFormatList.set(index, vNumberFormat);
    }

    public void setNumberFormat(ScadaNumberFormatComplexType[] vNumberFormatArray) {
        //-- copy array
        _numberFormatList.clear();
        for (int i = 0; i < vNumberFormatArray.length; i++) {
                _numberFormatList.add(vNumberFormatArray[i]);
        }
    }

    public void setScadaDisplayComplexTypeChoice(int index, ScadaDisplayComplexTypeChoice vScadaDisplayComplexTypeChoice)
            throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _scadaDisplayComplexTypeChoiceList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _scadaDisplayComplexTypeChoiceList.set(index, vScadaDisplayComplexTypeChoice);
    }

    public void setScadaDisplayComplexTypeChoice(ScadaDisplayComplexTypeChoice[] vScadaDisplayComplexTypeChoiceArray) {
        //-- copy array
        _scadaDisplayComplexTypeChoiceList.clear();
        for (int i = 0; i < vScadaDisplayComplexTypeChoiceArray.length; i++) {
                _scadaDisplayComplexTypeChoiceList.add(vScadaDisplayComplexTypeChoiceArray[i]);
        }
    }

    /**
     * Sets the value of field 'showTimeNavigatorToolbar'.
     * 
     * @param showTimeNavigatorToolbar the value of field
     * 'showTimeNavigatorToolbar'.
     */
    public void setShowTimeNavigatorToolbar(ScadaTimeNavigatorToolbarSettingsComplexType showTimeNavigatorToolbar) {
        this._showTimeNavigatorToolbar = showTimeNavigatorToolbar;
    }

    public void setTransformation(int index, TransformationFunctionComplexType vTransformation)
            throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _transformationList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _transformationList.set(index, vTransformation);
    }

    public void setTransformation(TransformationFunctionComplexType[] vTransformationArray) {
        //-- copy array
        _transformationList.clear();
        for (int i = 0; i < vTransformationArray.length; i++) {
                _transformationList.add(vTransformationArray[i]);
        }
    }

    public void setVariable(int index, ScadaVariableDefinitionComplexType vVariable)
            throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _variableList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _variableList.set(index, vVariable);
    }

    public void setVariable(ScadaVariableDefinitionComplexType[] vVariableArray) {
        //-- copy array
        _variableList.clear();
        for (int i = 0; i < vVariableArray.length; i++) {
                _variableList.add(vVariableArray[i]);
        }
    }

    /**
     * Method unmarshalScadaDisplayComplexType.
     * 
     * @param reader
     * @return the unmarshaled nl.ixvodex.fews.castor.ScadaDisplayComplexType
     */
    public static nl.ixvodex.fews.castor.ScadaDisplayComplexType unmarshalScadaDisplayComplexType(java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because the class passed to the Unmarshaller is this type. Parse errors
        // come back as MarshalException.
        return (ScadaDisplayComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ScadaDisplayComplexType.class, reader);
    }

    /**
     * Method validate.
     */
    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        // A fresh Validator per call checks this object against the rules in its Castor class
        // descriptor. The first rule that fails ends the check with a ValidationException.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

    /**
     * 
     * 
     * @param vScadaPanel
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addScadaPanel(
            final nl.ixvodex.fews.castor.ScadaPanelComplexType vScadaPanel)
                    throws IndexOutOfBoundsException {
        _scadaPanelList.add(vScadaPanel);
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.ScadaPanelComplexType at the given
     * index
     */
    public nl.ixvodex.fews.castor.ScadaPanelComplexType getScadaPanel(
            final int index)
                    throws IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _scadaPanelList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.ScadaPanelComplexType) _scadaPanelList.get(index);
    }

    /**
     * Method getScadaPanel.Returns the contents of the collection
     * in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ScadaPanelComplexType[] getScadaPanel(
    ) {
        nl.ixvodex.fews.castor.ScadaPanelComplexType[] array = new nl.ixvodex.fews.castor.ScadaPanelComplexType[0];
        return (nl.ixvodex.fews.castor.ScadaPanelComplexType[]) this._scadaPanelList.toArray(array);
    }

}
