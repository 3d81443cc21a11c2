package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Configuration for a value properties entry display, holding five lists plus two single values.
 * The five lists are created in the constructor and never reassigned, so no list accessor ever
 * sees null. The forecast creation panel and the variable id start as null and stay null until
 * their setters are called.
 */
public class ValuePropertiesEntryDisplayComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _variableList;

    private java.util.ArrayList _buttonList;

    private java.lang.String _valuePropertiesVariableId;

    private java.util.ArrayList _dateFormatList;

    private ForecastCreationPanelComplexType _forecastCreationPanel;

    /**
     * Holds at most two entries when filled through the add methods, which refuse a third.
     */
    private java.util.ArrayList _subLocationsTableList;

    private java.util.ArrayList _valuePropertiesEntryDisplayComplexTypeChoiceList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ValuePropertiesEntryDisplayComplexType() {
        super();
        // Every list gets its own instance here. All later changes, including the array setters,
        // work on these same list objects rather than replacing them.
        _variableList = new ArrayList();
        _buttonList = new ArrayList();
        _dateFormatList = new ArrayList();
        _subLocationsTableList = new ArrayList();
        _valuePropertiesEntryDisplayComplexTypeChoiceList = new ArrayList();
    } //-- nl.ixvodex.fews.castor.ValuePropertiesEntryDisplayComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addButton
     * 
     * @param vButton
     */
    public void addButton(final nl.ixvodex.fews.castor.ExportButtonComplexType vButton)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends to the end. Being a plain ArrayList, it accepts null and the same instance more
        // than once.
        _buttonList.add(vButton);
    } //-- void addButton(nl.ixvodex.fews.castor.ExportButtonComplexType) 

    /**
     * Method addButton
     * 
     * @param index
     * @param vButton
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addButton(final int index, final nl.ixvodex.fews.castor.ExportButtonComplexType vButton)
        throws java.lang.IndexOutOfBoundsException
    {
        // An index equal to the current size appends. An index beyond that makes ArrayList throw
        // IndexOutOfBoundsException, and the list is left unchanged.
        _buttonList.add(index, vButton);
    } //-- void addButton(int, nl.ixvodex.fews.castor.ExportButtonComplexType) 

    /**
     * Method addDateFormat
     * 
     * @param vDateFormat
     */
    public void addDateFormat(final nl.ixvodex.fews.castor.ValuePropertiesEntryDisplayDateFormatComplexType vDateFormat)
        throws java.lang.IndexOutOfBoundsException
    {
        _dateFormatList.add(vDateFormat);
    } //-- void addDateFormat(nl.ixvodex.fews.castor.ValuePropertiesEntryDisplayDateFormatComplexType) 

    /**
     * Method addDateFormat
     * 
     * @param index
     * @param vDateFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addDateFormat(final int index, final nl.ixvodex.fews.castor.ValuePropertiesEntryDisplayDateFormatComplexType vDateFormat)
        throws java.lang.IndexOutOfBoundsException
    {
        _dateFormatList.add(index, vDateFormat);
    } //-- void addDateFormat(int, nl.ixvodex.fews.castor.ValuePropertiesEntryDisplayDateFormatComplexType) 

    /**
     * Method addSubLocationsTable
     * 
     * @param vSubLocationsTable
     * @throws java.lang.IndexOutOfBoundsException if the collection
     * already holds two items
     */
    public void addSubLocationsTable(final nl.ixvodex.fews.castor.SubLocationsTableComplexType vSubLocationsTable)
        throws java.lang.IndexOutOfBoundsException
    {
        // Enforces the two-entry cap. A third add throws before anything is stored, so the list
        // stays at two.
        if (_subLocationsTableList.size() >= 2) {
            throw new IndexOutOfBoundsException();
        }
        
        _subLocationsTableList.add(vSubLocationsTable);
    } //-- void addSubLocationsTable(nl.ixvodex.fews.castor.SubLocationsTableComplexType) 

    /**
     * Method addSubLocationsTable
     * 
     * @param index
     * @param vSubLocationsTable
     * @throws java.lang.IndexOutOfBoundsException if the collection
     * already holds two items or the index given is outside the
     * bounds of the collection
     */
    public void addSubLocationsTable(final int index, final nl.ixvodex.fews.castor.SubLocationsTableComplexType vSubLocationsTable)
        throws java.lang.IndexOutOfBoundsException
    {
        // The cap is checked before the index, so a full list throws whatever index is given.
        if (_subLocationsTableList.size() >= 2) {
            throw new IndexOutOfBoundsException();
        }
        
        _subLocationsTableList.add(index, vSubLocationsTable);
    } //-- void addSubLocationsTable(int, nl.ixvodex.fews.castor.SubLocationsTableComplexType) 

    /**
     * Method addValuePropertiesEntryDisplayComplexTypeChoice
     * 
     * @param vValuePropertiesEntryDisplayComplexTypeChoice
     */
    public void addValuePropertiesEntryDisplayComplexTypeChoice(final nl.ixvodex.fews.castor.ValuePropertiesEntryDisplayComplexTypeChoice vValuePropertiesEntryDisplayComplexTypeChoice)
        throws java.lang.IndexOutOfBoundsException
    {
        _valuePropertiesEntryDisplayComplexTypeChoiceList.add(vValuePropertiesEntryDisplayComplexTypeChoice);
    } //-- void addValuePropertiesEntryDisplayComplexTypeChoice(nl.ixvodex.fews.castor.ValuePropertiesEntryDisplayComplexTypeChoice) 

    /**
     * Method addValuePropertiesEntryDisplayComplexTypeChoice
     * 
     * @param index
     * @param vValuePropertiesEntryDisplayComplexTypeChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addValuePropertiesEntryDisplayComplexTypeChoice(final int index, final nl.ixvodex.fews.castor.ValuePropertiesEntryDisplayComplexTypeChoice vValuePropertiesEntryDisplayComplexTypeChoice)
        throws java.lang.IndexOutOfBoundsException
    {
        _valuePropertiesEntryDisplayComplexTypeChoiceList.add(index, vValuePropertiesEntryDisplayComplexTypeChoice);
    } //-- void addValuePropertiesEntryDisplayComplexTypeChoice(int, nl.ixvodex.fews.castor.ValuePropertiesEntryDisplayComplexTypeChoice) 

    /**
     * Method addVariable
     * 
     * @param vVariable
     */
    public void addVariable(final nl.ixvodex.fews.castor.VariableDefinitionValuePropertiesEntryDisplayComplexType vVariable)
        throws java.lang.IndexOutOfBoundsException
    {
        _variableList.add(vVariable);
    } //-- void addVariable(nl.ixvodex.fews.castor.VariableDefinitionValuePropertiesEntryDisplayComplexType) 

    /**
     * Method addVariable
     * 
     * @param index
     * @param vVariable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addVariable(final int index, final nl.ixvodex.fews.castor.VariableDefinitionValuePropertiesEntryDisplayComplexType vVariable)
        throws java.lang.IndexOutOfBoundsException
    {
        _variableList.add(index, vVariable);
    } //-- void addVariable(int, nl.ixvodex.fews.castor.VariableDefinitionValuePropertiesEntryDisplayComplexType) 

    /**
     * Method clearButton
     */
    public void clearButton()
    {
        _buttonList.clear();
    } //-- void clearButton() 

    /**
     * Method clearDateFormat
     */
    public void clearDateFormat()
    {
        _dateFormatList.clear();
    } //-- void clearDateFormat() 

    /**
     * Method clearSubLocationsTable
     */
    public void clearSubLocationsTable()
    {
        _subLocationsTableList.clear();
    } //-- void clearSubLocationsTable() 

    /**
     * Method clearValuePropertiesEntryDisplayComplexTypeChoice
     */
    public void clearValuePropertiesEntryDisplayComplexTypeChoice()
    {
        _valuePropertiesEntryDisplayComplexTypeChoiceList.clear();
    } //-- void clearValuePropertiesEntryDisplayComplexTypeChoice() 

    /**
     * Method clearVariable
     */
    public void clearVariable()
    {
        _variableList.clear();
    } //-- void clearVariable() 

    /**
     * Method enumerateButton
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateButton()
    {
        // Wraps a live iterator over the list. Changing the list while walking the enumeration
        // makes the ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_buttonList.iterator());
    } //-- java.util.Enumeration enumerateButton() 

    /**
     * Method enumerateDateFormat
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateDateFormat()
    {
        return new org.exolab.castor.util.IteratorEnumeration(_dateFormatList.iterator());
    } //-- java.util.Enumeration enumerateDateFormat() 

    /**
     * Method enumerateSubLocationsTable
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateSubLocationsTable()
    {
        return new org.exolab.castor.util.IteratorEnumeration(_subLocationsTableList.iterator());
    } //-- java.util.Enumeration enumerateSubLocationsTable() 

    /**
     * Method enumerateValuePropertiesEntryDisplayComplexTypeChoice
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateValuePropertiesEntryDisplayComplexTypeChoice()
    {
        return new org.exolab.castor.util.IteratorEnumeration(_valuePropertiesEntryDisplayComplexTypeChoiceList.iterator());
    } //-- java.util.Enumeration enumerateValuePropertiesEntryDisplayComplexTypeChoice() 

    /**
     * Method enumerateVariable
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateVariable()
    {
        return new org.exolab.castor.util.IteratorEnumeration(_variableList.iterator());
    } //-- java.util.Enumeration enumerateVariable() 

    /**
     * Method getButton
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return ExportButtonComplexType
     */
    public nl.ixvodex.fews.castor.ExportButtonComplexType getButton(final int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _buttonList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (nl.ixvodex.fews.castor.ExportButtonComplexType) _buttonList.get(index);
    } //-- nl.ixvodex.fews.castor.ExportButtonComplexType getButton(int) 

    /**
     * Method getButton
     * 
     * @return ExportButtonComplexType
     */
    public nl.ixvodex.fews.castor.ExportButtonComplexType[] getButton()
    {
        // Returns a new array on every call. Reordering or replacing its slots does not touch the
        // list, but the elements are the same instances the list holds.
        int size = _buttonList.size();
        nl.ixvodex.fews.castor.ExportButtonComplexType[] mArray = new nl.ixvodex.fews.castor.ExportButtonComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.ExportButtonComplexType) _buttonList.get(index);
        }
        return mArray;
    } //-- nl.ixvodex.fews.castor.ExportButtonComplexType[] getButton() 

    /**
     * Method getButtonCount
     * 
     * @return int
     */
    public int getButtonCount()
    {
        return _buttonList.size();
    } //-- int getButtonCount() 

    /**
     * Method getDateFormat
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return ValuePropertiesEntryDisplayDateFormatComplexType
     */
    public nl.ixvodex.fews.castor.ValuePropertiesEntryDisplayDateFormatComplexType getDateFormat(final int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _dateFormatList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (nl.ixvodex.fews.castor.ValuePropertiesEntryDisplayDateFormatComplexType) _dateFormatList.get(index);
    } //-- nl.ixvodex.fews.castor.ValuePropertiesEntryDisplayDateFormatComplexType getDateFormat(int) 

    /**
     * Method getDateFormat
     * 
     * @return ValuePropertiesEntryDisplayDateFormatComplexType
     */
    public nl.ixvodex.fews.castor.ValuePropertiesEntryDisplayDateFormatComplexType[] getDateFormat()
    {
        int size = _dateFormatList.size();
        nl.ixvodex.fews.castor.ValuePropertiesEntryDisplayDateFormatComplexType[] mArray = new nl.ixvodex.fews.castor.ValuePropertiesEntryDisplayDateFormatComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.ValuePropertiesEntryDisplayDateFormatComplexType) _dateFormatList.get(index);
        }
        return mArray;
    } //-- nl.ixvodex.fews.castor.ValuePropertiesEntryDisplayDateFormatComplexType[] getDateFormat() 

    /**
     * Method getDateFormatCount
     * 
     * @return int
     */
    public int getDateFormatCount()
    {
        return _dateFormatList.size();
    } //-- int getDateFormatCount() 

    /**
     * Returns the value of field 'forecastCreationPanel'.
     * 
     * @return the value of field 'ForecastCreationPanel'.
     */
    public nl.ixvodex.fews.castor.ForecastCreationPanelComplexType getForecastCreationPanel()
    {
        // Returns null until a panel has been set.
        return this._forecastCreationPanel;
    } //-- nl.ixvodex.fews.castor.ForecastCreationPanelComplexType getForecastCreationPanel() 

    /**
     * Method getSubLocationsTable
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return SubLocationsTableComplexType
     */
    public nl.ixvodex.fews.castor.SubLocationsTableComplexType getSubLocationsTable(final int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _subLocationsTableList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (nl.ixvodex.fews.castor.SubLocationsTableComplexType) _subLocationsTableList.get(index);
    } //-- nl.ixvodex.fews.castor.SubLocationsTableComplexType getSubLocationsTable(int) 

    /**
     * Method getSubLocationsTable
     * 
     * @return SubLocationsTableComplexType
     */
    public nl.ixvodex.fews.castor.SubLocationsTableComplexType[] getSubLocationsTable()
    {
        // Length is zero for an empty list, never null.
        int size = _subLocationsTableList.size();
        nl.ixvodex.fews.castor.SubLocationsTableComplexType[] mArray = new nl.ixvodex.fews.castor.SubLocationsTableComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.SubLocationsTableComplexType) _subLocationsTableList.get(index);
        }
        return mArray;
    } //-- nl.ixvodex.fews.castor.SubLocationsTableComplexType[] getSubLocationsTable() 

    /**
     * Method getSubLocationsTableCount
     * 
     * @return int
     */
    public int getSubLocationsTableCount()
    {
        return _subLocationsTableList.size();
    } //-- int getSubLocationsTableCount() 

    /**
     * Method getValuePropertiesEntryDisplayComplexTypeChoice
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return ValuePropertiesEntryDisplayComplexTypeChoice
     */
    public nl.ixvodex.fews.castor.ValuePropertiesEntryDisplayComplexTypeChoice getValuePropertiesEntryDisplayComplexTypeChoice(final int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _valuePropertiesEntryDisplayComplexTypeChoiceList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (nl.ixvodex.fews.castor.ValuePropertiesEntryDisplayComplexTypeChoice) _valuePropertiesEntryDisplayComplexTypeChoiceList.get(index);
    } //-- nl.ixvodex.fews.castor.ValuePropertiesEntryDisplayComplexTypeChoice getValuePropertiesEntryDisplayComplexTypeChoice(int) 

    /**
     * Method getValuePropertiesEntryDisplayComplexTypeChoice
     * 
     * @return ValuePropertiesEntryDisplayComplexTypeChoice
     */
    public nl.ixvodex.fews.castor.ValuePropertiesEntryDisplayComplexTypeChoice[] getValuePropertiesEntryDisplayComplexTypeChoice()
    {
        int size = _valuePropertiesEntryDisplayComplexTypeChoiceList.size();
        nl.ixvodex.fews.castor.ValuePropertiesEntryDisplayComplexTypeChoice[] mArray = new nl.ixvodex.fews.castor.ValuePropertiesEntryDisplayComplexTypeChoice[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.ValuePropertiesEntryDisplayComplexTypeChoice) _valuePropertiesEntryDisplayComplexTypeChoiceList.get(index);
        }
        return mArray;
    } //-- nl.ixvodex.fews.castor.ValuePropertiesEntryDisplayComplexTypeChoice[] getValuePropertiesEntryDisplayComplexTypeChoice() 

    /**
     * Method getValuePropertiesEntryDisplayComplexTypeChoiceCount
     * 
     * @return int
     */
    public int getValuePropertiesEntryDisplayComplexTypeChoiceCount()
    {
        return _valuePropertiesEntryDisplayComplexTypeChoiceList.size();
    } //-- int getValuePropertiesEntryDisplayComplexTypeChoiceCount() 

    /**
     * Returns the value of field
     * 'valuePropertiesVariableId'.
     * 
     * @return the value of field 'ValuePropertiesVariableId'.
     */
    public java.lang.String getValuePropertiesVariableId()
    {
        // Returns null until an id has been set.
        return this._valuePropertiesVariableId;
    } //-- java.lang.String getValuePropertiesVariableId() 

    /**
     * Method getVariable
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return VariableDefinitionValuePropertiesEntryDisplayComplexType
     */
    public nl.ixvodex.fews.castor.VariableDefinitionValuePropertiesEntryDisplayComplexType getVariable(final int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _variableList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (nl.ixvodex.fews.castor.VariableDefinitionValuePropertiesEntryDisplayComplexType) _variableList.get(index);
    } //-- nl.ixvodex.fews.castor.VariableDefinitionValuePropertiesEntryDisplayComplexType getVariable(int) 

    /**
     * Method getVariable
     * 
     * @return VariableDefinitionValuePropertiesEntryDisplayComplexType
     */
    public nl.ixvodex.fews.castor.VariableDefinitionValuePropertiesEntryDisplayComplexType[] getVariable()
    {
        int size = _variableList.size();
        nl.ixvodex.fews.castor.VariableDefinitionValuePropertiesEntryDisplayComplexType[] mArray = new nl.ixvodex.fews.castor.VariableDefinitionValuePropertiesEntryDisplayComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.VariableDefinitionValuePropertiesEntryDisplayComplexType) _variableList.get(index);
        }
        return mArray;
    } //-- nl.ixvodex.fews.castor.VariableDefinitionValuePropertiesEntryDisplayComplexType[] getVariable() 

    /**
     * Method getVariableCount
     * 
     * @return int
     */
    public int getVariableCount()
    {
        return _variableList.size();
    } //-- int getVariableCount() 

    /**
     * Method isValid
     * 
     * @return boolean
     */
    public boolean isValid()
    {
        // Only ValidationException is turned into false. Any other exception thrown during
        // validation still reaches the caller.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(final java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Static Castor marshalling of this object. It can throw ValidationException when the
        // content breaks the schema rules, not only MarshalException on write errors.
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method removeButton
     * 
     * @param vButton
     * @return boolean
     */
    public boolean removeButton(final nl.ixvodex.fews.castor.ExportButtonComplexType vButton)
    {
        // Removes only the first element equal to the argument. Returns false and leaves the list
        // untouched when there is no match.
        boolean removed = _buttonList.remove(vButton);
        return removed;
    } //-- boolean removeButton(nl.ixvodex.fews.castor.ExportButtonComplexType) 

    /**
     * Method removeDateFormat
     * 
     * @param vDateFormat
     * @return boolean
     */
    public boolean removeDateFormat(final nl.ixvodex.fews.castor.ValuePropertiesEntryDisplayDateFormatComplexType vDateFormat)
    {
        boolean removed = _dateFormatList.remove(vDateFormat);
        return removed;
    } //-- boolean removeDateFormat(nl.ixvodex.fews.castor.ValuePropertiesEntryDisplayDateFormatComplexType) 

    /**
     * Method removeSubLocationsTable
     * 
     * @param vSubLocationsTable
     * @return boolean
     */
    public boolean removeSubLocationsTable(final nl.ixvodex.fews.castor.SubLocationsTableComplexType vSubLocationsTable)
    {
        boolean removed = _subLocationsTableList.remove(vSubLocationsTable);
        return removed;
    } //-- boolean removeSubLocationsTable(nl.ixvodex.fews.castor.SubLocationsTableComplexType) 

    /**
     * Method removeValuePropertiesEntryDisplayComplexTypeChoice
     * 
     * @param vValuePropertiesEntryDisplayComplexTypeChoice
     * @return boolean
     */
    public boolean removeValuePropertiesEntryDisplayComplexTypeChoice(final nl.ixvodex.fews.castor.ValuePropertiesEntryDisplayComplexTypeChoice vValuePropertiesEntryDisplayComplexTypeChoice)
    {
        boolean removed = _valuePropertiesEntryDisplayComplexTypeChoiceList.remove(vValuePropertiesEntryDisplayComplexTypeChoice);
        return removed;
    } //-- boolean removeValuePropertiesEntryDisplayComplexTypeChoice(nl.ixvodex.fews.castor.ValuePropertiesEntryDisplayComplexTypeChoice) 

    /**
     * Method removeVariable
     * 
     * @param vVariable
     * @return boolean
     */
    public boolean removeVariable(final nl.ixvodex.fews.castor.VariableDefinitionValuePropertiesEntryDisplayComplexType vVariable)
    {
        boolean removed = _variableList.remove(vVariable);
        return removed;
    } //-- boolean removeVariable(nl.ixvodex.fews.castor.VariableDefinitionValuePropertiesEntryDisplayComplexType) 

    /**
     * Method setButton
     * 
     * @param index
     * @param vButton
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setButton(final int index, final nl.ixvodex.fews.castor.ExportButtonComplexType vButton)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _buttonList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry in place, so the list size does not change.
        _buttonList.set(index, vButton);
    } //-- void setButton(int, nl.ixvodex.fews.castor.ExportButtonComplexType) 

    /**
     * Method setButton
     * 
     * @param buttonArray
     */
    public void setButton(final nl.ixvodex.fews.castor.ExportButtonComplexType[] buttonArray)
    {
        //-- copy array
        _buttonList.clear();
        
        // The list is cleared before the array is read. A null array therefore throws
        // NullPointerException with the list already empty. Null elements inside the array are
        // copied as they are.
        for (int i = 0; i < buttonArray.length; i++) {
            _buttonList.add(buttonArray[i]);
        }
    } //-- void setButton(nl.ixvodex.fews.castor.ExportButtonComplexType) 

    /**
     * Method setDateFormat
     * 
     * @param index
     * @param vDateFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setDateFormat(final int index, final nl.ixvodex.fews.castor.ValuePropertiesEntryDisplayDateFormatComplexType vDateFormat)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _dateFormatList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _dateFormatList.set(index, vDateFormat);
    } //-- void setDateFormat(int, nl.ixvodex.fews.castor.ValuePropertiesEntryDisplayDateFormatComplexType) 

    /**
     * Method setDateFormat
     * 
     * @param dateFormatArray
     */
    public void setDateFormat(final nl.ixvodex.fews.castor.ValuePropertiesEntryDisplayDateFormatComplexType[] dateFormatArray)
    {
        //-- copy array
        _dateFormatList.clear();
        
        // Same order as the other array setters: clear first, then copy, so a null array leaves
        // the list empty.
        for (int i = 0; i < dateFormatArray.length; i++) {
            _dateFormatList.add(dateFormatArray[i]);
        }
    } //-- void setDateFormat(nl.ixvodex.fews.castor.ValuePropertiesEntryDisplayDateFormatComplexType) 

    /**
     * Sets the value of field 'forecastCreationPanel'.
     * 
     * @param forecastCreationPanel the value of field
     * 'forecastCreationPanel'.
     */
    public void setForecastCreationPanel(final nl.ixvodex.fews.castor.ForecastCreationPanelComplexType forecastCreationPanel)
    {
        // Passing null removes the panel.
        this._forecastCreationPanel = forecastCreationPanel;
    } //-- void setForecastCreationPanel(nl.ixvodex.fews.castor.ForecastCreationPanelComplexType) 

    /**
     * Method setSubLocationsTable
     * 
     * @param index
     * @param vSubLocationsTable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setSubLocationsTable(final int index, final nl.ixvodex.fews.castor.SubLocationsTableComplexType vSubLocationsTable)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _subLocationsTableList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Limits replacement to positions 0 and 1, in line with the two-entry cap of the add
        // methods.
        if (index >= 2) {
            throw new IndexOutOfBoundsException();
        }
        
        _subLocationsTableList.set(index, vSubLocationsTable);
    } //-- void setSubLocationsTable(int, nl.ixvodex.fews.castor.SubLocationsTableComplexType) 

    /**
     * Method setSubLocationsTable
     * 
     * @param subLocationsTableArray
     */
    public void setSubLocationsTable(final nl.ixvodex.fews.castor.SubLocationsTableComplexType[] subLocationsTableArray)
    {
        //-- copy array
        _subLocationsTableList.clear();
        
        for (int i = 0; i < subLocationsTableArray.length; i++) {
            // Copies references in array order; the elements are not duplicated.
            _subLocationsTableList.add(subLocationsTableArray[i]);
        }
    } //-- void setSubLocationsTable(nl.ixvodex.fews.castor.SubLocationsTableComplexType) 

    /**
     * Method setValuePropertiesEntryDisplayComplexTypeChoice
     * 
     * @param index
     * @param vValuePropertiesEntryDisplayComplexTypeChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setValuePropertiesEntryDisplayComplexTypeChoice(final int index, final nl.ixvodex.fews.castor.ValuePropertiesEntryDisplayComplexTypeChoice vValuePropertiesEntryDisplayComplexTypeChoice)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _valuePropertiesEntryDisplayComplexTypeChoiceList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _valuePropertiesEntryDisplayComplexTypeChoiceList.set(index, vValuePropertiesEntryDisplayComplexTypeChoice);
    } //-- void setValuePropertiesEntryDisplayComplexTypeChoice(int, nl.ixvodex.fews.castor.ValuePropertiesEntryDisplayComplexTypeChoice) 

    /**
     * Method setValuePropertiesEntryDisplayComplexTypeChoice
     * 
     * @param valuePropertiesEntryDisplayComplexTypeChoiceArray
     */
    public void setValuePropertiesEntryDisplayComplexTypeChoice(final nl.ixvodex.fews.castor.ValuePropertiesEntryDisplayComplexTypeChoice[] valuePropertiesEntryDisplayComplexTypeChoiceArray)
    {
        //-- copy array
        _valuePropertiesEntryDisplayComplexTypeChoiceList.clear();
        
        // Replaces the whole choice list. The previous entries are dropped before the new ones are
        // added.
        for (int i = 0; i < valuePropertiesEntryDisplayComplexTypeChoiceArray.length; i++) {
            _valuePropertiesEntryDisplayComplexTypeChoiceList.add(valuePropertiesEntryDisplayComplexTypeChoiceArray[i]);
        }
    } //-- void setValuePropertiesEntryDisplayComplexTypeChoice(nl.ixvodex.fews.castor.ValuePropertiesEntryDisplayComplexTypeChoice) 

    /**
     * Sets the value of field 'valuePropertiesVariableId'.
     * 
     * @param valuePropertiesVariableId the value of field
     * 'valuePropertiesVariableId'.
     */
    public void setValuePropertiesVariableId(final java.lang.String valuePropertiesVariableId)
    {
        this._valuePropertiesVariableId = valuePropertiesVariableId;
    } //-- void setValuePropertiesVariableId(java.lang.String) 

    /**
     * Method setVariable
     * 
     * @param index
     * @param vVariable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setVariable(final int index, final nl.ixvodex.fews.castor.VariableDefinitionValuePropertiesEntryDisplayComplexType vVariable)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _variableList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _variableList.set(index, vVariable);
    } //-- void setVariable(int, nl.ixvodex.fews.castor.VariableDefinitionValuePropertiesEntryDisplayComplexType) 

    /**
     * Method setVariable
     * 
     * @param variableArray
     */
    public void setVariable(final nl.ixvodex.fews.castor.VariableDefinitionValuePropertiesEntryDisplayComplexType[] variableArray)
    {
        //-- copy array
        _variableList.clear();
        
        for (int i = 0; i < variableArray.length; i++) {
            _variableList.add(variableArray[i]);
        }
    } //-- void setVariable(nl.ixvodex.fews.castor.VariableDefinitionValuePropertiesEntryDisplayComplexType) 

    /**
     * Method unmarshalValuePropertiesEntryDisplayComplexType
     * 
     * @param reader
     * @return ValuePropertiesEntryDisplayComplexType
     */
    public static nl.ixvodex.fews.castor.ValuePropertiesEntryDisplayComplexType unmarshalValuePropertiesEntryDisplayComplexType(final java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Static entry point that builds a new instance from XML. It throws MarshalException for
        // unreadable input and ValidationException when the content breaks the schema rules.
        return (nl.ixvodex.fews.castor.ValuePropertiesEntryDisplayComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ValuePropertiesEntryDisplayComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.ValuePropertiesEntryDisplayComplexType unmarshalValuePropertiesEntryDisplayComplexType(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // A fresh Castor Validator is made on each call. It checks this object against the rules
        // registered in its class descriptor.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
