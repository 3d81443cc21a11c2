package nl.ixvodex.fews.castor;

/**
 * FEWS Scada DisplayComplexType
 */
@SuppressWarnings({"java:S1948"})
public class ScadaDisplayComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private String _displayName;

    // Each collection is a raw ArrayList. Elements are cast to their type only when read back, and
    // order and duplicates are kept as added.
    private java.util.ArrayList _dateFormatList;

    private java.util.ArrayList _numberFormatList;

    private java.util.ArrayList _variableList;

    private java.util.ArrayList _scadaPanelList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ScadaDisplayComplexType() {
        super();
        // All four lists are created here and only ever cleared afterwards, so they are never null
        // and callers need no null checks.
        _dateFormatList = new java.util.ArrayList();
        _numberFormatList = new java.util.ArrayList();
        _variableList = new java.util.ArrayList();
        _scadaPanelList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vDateFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addDateFormat(
            final nl.ixvodex.fews.castor.ScadaDateFormatComplexType vDateFormat)
                    throws IndexOutOfBoundsException {
        // Appends at the end. The same element may be added more than once.
        _dateFormatList.add(vDateFormat);
    }

    /**
     * 
     * 
     * @param index
     * @param vDateFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addDateFormat(
            final int index,
            final nl.ixvodex.fews.castor.ScadaDateFormatComplexType vDateFormat)
                    throws IndexOutOfBoundsException {
        // Inserts before the element now at index and shifts later ones up. An index from 0 to the
        // current size is accepted by ArrayList.
        _dateFormatList.add(index, vDateFormat);
    }

    /**
     * 
     * 
     * @param vNumberFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addNumberFormat(
            final nl.ixvodex.fews.castor.ScadaNumberFormatComplexType vNumberFormat)
                    throws IndexOutOfBoundsException {
        _numberFormatList.add(vNumberFormat);
    }

    /**
     * 
     * 
     * @param index
     * @param vNumberFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addNumberFormat(
            final int index,
            final nl.ixvodex.fews.castor.ScadaNumberFormatComplexType vNumberFormat)
                    throws IndexOutOfBoundsException {
        _numberFormatList.add(index, vNumberFormat);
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
     * @param vScadaPanel
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addScadaPanel(
            final int index,
            final nl.ixvodex.fews.castor.ScadaPanelComplexType vScadaPanel)
                    throws IndexOutOfBoundsException {
        _scadaPanelList.add(index, vScadaPanel);
    }

    /**
     * 
     * 
     * @param vVariable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addVariable(
            final nl.ixvodex.fews.castor.ScadaVariableDefinitionComplexType vVariable)
                    throws IndexOutOfBoundsException {
        _variableList.add(vVariable);
    }

    /**
     * 
     * 
     * @param index
     * @param vVariable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addVariable(
            final int index,
            final nl.ixvodex.fews.castor.ScadaVariableDefinitionComplexType vVariable)
                    throws IndexOutOfBoundsException {
        _variableList.add(index, vVariable);
    }

    public void clearDateFormat(
    ) {
        // Empties the list in place. The list object itself is kept.
        _dateFormatList.clear();
    }

    public void clearNumberFormat(
    ) {
        _numberFormatList.clear();
    }

    public void clearScadaPanel(
    ) {
        _scadaPanelList.clear();
    }

    public void clearVariable(
    ) {
        _variableList.clear();
    }

    /**
     * Method enumerateDateFormat.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.ScadaDateFormatComplexType elements
     */
    public java.util.Enumeration enumerateDateFormat(
    ) {
        // The enumeration walks the live list. Adding or removing elements while it is in use
        // makes the underlying ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_dateFormatList.iterator());
    }

    /**
     * Method enumerateNumberFormat.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.ScadaNumberFormatComplexType
     * elements
     */
    public java.util.Enumeration enumerateNumberFormat(
    ) {
        return new org.exolab.castor.util.IteratorEnumeration(_numberFormatList.iterator());
    }

    /**
     * Method enumerateScadaPanel.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.ScadaPanelComplexType elements
     */
    public java.util.Enumeration enumerateScadaPanel(
    ) {
        return new org.exolab.castor.util.IteratorEnumeration(_scadaPanelList.iterator());
    }

    /**
     * Method enumerateVariable.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.ScadaVariableDefinitionComplexType
     * elements
     */
    public java.util.Enumeration enumerateVariable(
    ) {
        return new org.exolab.castor.util.IteratorEnumeration(_variableList.iterator());
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.ScadaDateFormatComplexType at the
     * given index
     */
    public nl.ixvodex.fews.castor.ScadaDateFormatComplexType getDateFormat(
            final int index)
                    throws IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _dateFormatList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.ScadaDateFormatComplexType) _dateFormatList.get(index);
    }

    /**
     * Method getDateFormat.Returns the contents of the collection
     * in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ScadaDateFormatComplexType[] getDateFormat(
    ) {
        nl.ixvodex.fews.castor.ScadaDateFormatComplexType[] array = new nl.ixvodex.fews.castor.ScadaDateFormatComplexType[0];
        // Passing a zero-length array makes toArray allocate a new array of the list's size. The
        // caller gets a fresh array, and changing it does not change the list.
        return (nl.ixvodex.fews.castor.ScadaDateFormatComplexType[]) this._dateFormatList.toArray(array);
    }

    /**
     * Method getDateFormatCount.
     * 
     * @return the size of this collection
     */
    public int getDateFormatCount(
    ) {
        return this._dateFormatList.size();
    }

    /**
     * Returns the value of field 'displayName'.
     * 
     * @return the value of field 'DisplayName'.
     */
    public String getDisplayName(
    ) {
        // Null until setDisplayName is called.
        return this._displayName;
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.ScadaNumberFormatComplexType at the
     * given index
     */
    public nl.ixvodex.fews.castor.ScadaNumberFormatComplexType getNumberFormat(
            final int index)
                    throws IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _numberFormatList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.ScadaNumberFormatComplexType) _numberFormatList.get(index);
    }

    /**
     * Method getNumberFormat.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ScadaNumberFormatComplexType[] getNumberFormat(
    ) {
        nl.ixvodex.fews.castor.ScadaNumberFormatComplexType[] array = new nl.ixvodex.fews.castor.ScadaNumberFormatComplexType[0];
        return (nl.ixvodex.fews.castor.ScadaNumberFormatComplexType[]) this._numberFormatList.toArray(array);
    }

    /**
     * Method getNumberFormatCount.
     * 
     * @return the size of this collection
     */
    public int getNumberFormatCount(
    ) {
        return this._numberFormatList.size();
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

    /**
     * Method getScadaPanelCount.
     * 
     * @return the size of this collection
     */
    public int getScadaPanelCount(
    ) {
        return this._scadaPanelList.size();
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.ScadaVariableDefinitionComplexType
     * at the given index
     */
    public nl.ixvodex.fews.castor.ScadaVariableDefinitionComplexType getVariable(
            final int index)
                    throws IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _variableList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.ScadaVariableDefinitionComplexType) _variableList.get(index);
    }

    /**
     * Method getVariable.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ScadaVariableDefinitionComplexType[] getVariable(
    ) {
        nl.ixvodex.fews.castor.ScadaVariableDefinitionComplexType[] array = new nl.ixvodex.fews.castor.ScadaVariableDefinitionComplexType[0];
        return (nl.ixvodex.fews.castor.ScadaVariableDefinitionComplexType[]) this._variableList.toArray(array);
    }

    /**
     * Method getVariableCount.
     * 
     * @return the size of this collection
     */
    public int getVariableCount(
    ) {
        return this._variableList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid
     * according to the schema
     */
    public boolean isValid(
    ) {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            // Only ValidationException maps to false. Other exceptions raised while validating
            // still reach the caller.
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
    public void marshal(
            final java.io.Writer out)
                    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Marshalling validates first, so an invalid instance throws ValidationException and
        // nothing is written.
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
    public void marshal(
            final org.xml.sax.ContentHandler handler)
                    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * 
     * 
     * @param vDateFormat
     * @return true if the object was removed from the collection.
     */
    public boolean removeDateFormat(
            final nl.ixvodex.fews.castor.ScadaDateFormatComplexType vDateFormat) {
        // Removes only the first element equal to the argument and returns false if there was
        // none.
        boolean removed = _dateFormatList.remove(vDateFormat);
        return removed;
    }

    /**
     * 
     * 
     * @param vNumberFormat
     * @return true if the object was removed from the collection.
     */
    public boolean removeNumberFormat(
            final nl.ixvodex.fews.castor.ScadaNumberFormatComplexType vNumberFormat) {
        // Removes only the first equal element. It returns false if none matched.
        boolean removed = _numberFormatList.remove(vNumberFormat);
        return removed;
    }

    /**
     * 
     * 
     * @param vScadaPanel
     * @return true if the object was removed from the collection.
     */
    public boolean removeScadaPanel(
            final nl.ixvodex.fews.castor.ScadaPanelComplexType vScadaPanel) {
        // Removes only the first equal element. It returns false if none matched.
        boolean removed = _scadaPanelList.remove(vScadaPanel);
        return removed;
    }

    /**
     * 
     * 
     * @param vVariable
     * @return true if the object was removed from the collection.
     */
    public boolean removeVariable(
            final nl.ixvodex.fews.castor.ScadaVariableDefinitionComplexType vVariable) {
        // Removes only the first equal element. It returns false if none matched.
        boolean removed = _variableList.remove(vVariable);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vDateFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setDateFormat(
            final int index,
            final nl.ixvodex.fews.castor.ScadaDateFormatComplexType vDateFormat)
                    throws IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _dateFormatList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _dateFormatList.set(index, vDateFormat);
    }

    /**
     * 
     * 
     * @param dateFormatArray
     */
    public void setDateFormat(
            final nl.ixvodex.fews.castor.ScadaDateFormatComplexType[] dateFormatArray) {
        //-- copy array
        _dateFormatList.clear();

        // The list has already been cleared at this point, so a null array throws
        // NullPointerException and leaves the list empty. Array elements are added by reference,
        // nulls included.
        for (int i = 0; i < dateFormatArray.length; i++) {
                this._dateFormatList.add(dateFormatArray[i]);
        }
    }

    /**
     * Sets the value of field 'displayName'.
     * 
     * @param displayName the value of field 'displayName'.
     */
    public void setDisplayName(
            final String displayName) {
        // No check is made, so null is stored as given.
        this._displayName = displayName;
    }

    /**
     * 
     * 
     * @param index
     * @param vNumberFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setNumberFormat(
            final int index,
            final nl.ixvodex.fews.castor.ScadaNumberFormatComplexType vNumberFormat)
                    throws IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _numberFormatList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _numberFormatList.set(index, vNumberFormat);
    }

    /**
     * 
     * 
     * @param numberFormatArray
     */
    public void setNumberFormat(
            final nl.ixvodex.fews.castor.ScadaNumberFormatComplexType[] numberFormatArray) {
        //-- copy array
        _numberFormatList.clear();

        // The list is cleared before this loop, so a null array leaves it empty and then throws.
        // Elements are copied by reference.
        for (int i = 0; i < numberFormatArray.length; i++) {
                this._numberFormatList.add(numberFormatArray[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vScadaPanel
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setScadaPanel(
            final int index,
            final nl.ixvodex.fews.castor.ScadaPanelComplexType vScadaPanel)
                    throws IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _scadaPanelList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _scadaPanelList.set(index, vScadaPanel);
    }

    /**
     * 
     * 
     * @param scadaPanelArray
     */
    public void setScadaPanel(
            final nl.ixvodex.fews.castor.ScadaPanelComplexType[] scadaPanelArray) {
        //-- copy array
        _scadaPanelList.clear();

        // The list is cleared before this loop, so a null array leaves it empty and then throws.
        // Elements are copied by reference.
        for (int i = 0; i < scadaPanelArray.length; i++) {
                this._scadaPanelList.add(scadaPanelArray[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vVariable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setVariable(
            final int index,
            final nl.ixvodex.fews.castor.ScadaVariableDefinitionComplexType vVariable)
                    throws IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _variableList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _variableList.set(index, vVariable);
    }

    /**
     * 
     * 
     * @param variableArray
     */
    public void setVariable(
            final nl.ixvodex.fews.castor.ScadaVariableDefinitionComplexType[] variableArray) {
        //-- copy array
        _variableList.clear();

        // The list is cleared before this loop, so a null array leaves it empty and then throws.
        // Elements are copied by reference.
        for (int i = 0; i < variableArray.length; i++) {
                this._variableList.add(variableArray[i]);
        }
    }

    /**
     * 
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if any
     * SAXException is thrown during unmarshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ScadaDisplayComplexType
     */
    public static nl.ixvodex.fews.castor.ScadaDisplayComplexType unmarshalScadaDisplayComplexType(
            final java.io.Reader reader)
                    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because the target class is passed to the unmarshaller.
        return (nl.ixvodex.fews.castor.ScadaDisplayComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ScadaDisplayComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
            throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A new Validator per call, so no state is shared between validations.
        validator.validate(this);
    }

}
