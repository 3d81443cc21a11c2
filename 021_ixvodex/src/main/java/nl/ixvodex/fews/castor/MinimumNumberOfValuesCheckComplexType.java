package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Class MinimumNumberOfValuesCheckComplexType.
 */
public class MinimumNumberOfValuesCheckComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * An identifying id (string) for indicating which check failed
     * in the diagnostics log.
     */
    private java.lang.String _id;

    /**
     * The variable list.
     */
    private java.util.ArrayList _variableList;

    /**
     * The relative period.
     */
    private nl.ixvodex.fews.castor.RelativePeriodComplexType _checkRelativePeriod;

    /**
     * Field _minNumberOfValues
     */
    private int _minNumberOfValues;

    /**
     * keeps track of state for field: _minNumberOfValues
     */
    private boolean _has_minNumberOfValues;

    /**
     * The log event group.
     */
    private nl.ixvodex.fews.castor.LogEventGroup _logEventGroup;


      //----------------/
     //- Constructors -/
    //----------------/

    public MinimumNumberOfValuesCheckComplexType() {
        super();
        // The list is created here and never replaced, so it is never null; with no variables the
        // count is 0 and the array form is empty, not null.
        this._variableList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addVariable
     * 
     * 
     * 
     * @param vVariable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addVariable(nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType vVariable)
    throws java.lang.IndexOutOfBoundsException
    {
        // Appends at the end. Nulls and duplicates are accepted, because nothing here checks for
        // them.
        this._variableList.add(vVariable);
    } //-- void addVariable(nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType) 

    /**
     * Method addVariable
     * 
     * 
     * 
     * @param index
     * @param vVariable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addVariable(int index, nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType vVariable)
    throws java.lang.IndexOutOfBoundsException
    {
        // An index equal to the current size appends. ArrayList throws IndexOutOfBoundsException
        // for a negative index or one greater than the size.
        this._variableList.add(index, vVariable);
    } //-- void addVariable(int, nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType) 

    /**
     * Method clearVariable
     * 
     */
    public void clearVariable()
    {
        // Empties only the variable list; id, check period, minimum and log event group stay as
        // they were.
        this._variableList.clear();
    } //-- void clearVariable() 

    /**
     * Method enumerateVariable
     * 
     * 
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateVariable()
    {
        // The enumeration reads the live list through its iterator, so adding or removing
        // variables meanwhile causes a ConcurrentModificationException on the next step.
        return new org.exolab.castor.util.IteratorEnumeration(this._variableList.iterator());
    } //-- java.util.Enumeration enumerateVariable() 

    /**
     * Returns the value of field 'checkRelativePeriod'. The field
     * 'checkRelativePeriod' has the following description: The
     * relative period.
     * 
     * @return the value of field 'CheckRelativePeriod'.
     */
    public nl.ixvodex.fews.castor.RelativePeriodComplexType getCheckRelativePeriod()
    {
        return this._checkRelativePeriod;
    } //-- nl.ixvodex.fews.castor.RelativePeriodComplexType getCheckRelativePeriod() 

    /**
     * Returns the value of field 'id'. The field 'id' has the
     * following description: An identifying id (string) for
     * indicating which check failed in the diagnostics log.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId()
    {
        return this._id;
    } //-- java.lang.String getId() 

    /**
     * Returns the value of field 'logEventGroup'.
     * 
     * @return the value of field 'LogEventGroup'.
     */
    public nl.ixvodex.fews.castor.LogEventGroup getLogEventGroup()
    {
        return this._logEventGroup;
    } //-- nl.ixvodex.fews.castor.LogEventGroup getLogEventGroup() 

    /**
     * Returns the value of field 'minNumberOfValues'.
     * 
     * @return the value of field 'MinNumberOfValues'.
     */
    public int getMinNumberOfValues()
    {
        // Returns 0 when the minimum was never set; hasMinNumberOfValues tells that apart from an
        // explicit 0.
        return this._minNumberOfValues;
    } //-- int getMinNumberOfValues() 

    /**
     * Method getVariable
     * 
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return SecondaryValidationVariableComplexType
     */
    public nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType getVariable(int index)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._variableList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        // All mutators here take only SecondaryValidationVariableComplexType, so this cast holds
        // for elements added through them.
        return (nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType) _variableList.get(index);
    } //-- nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType getVariable(int) 

    /**
     * Method getVariable
     * 
     * 
     * 
     * @return SecondaryValidationVariableComplexType[]
     */
    public nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType[] getVariable()
    {
        int size = this._variableList.size();
        // The array is a new snapshot: changing its slots does not change the list. The elements
        // are shared, so changes made to them are visible through both.
        nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType[] mArray = new nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType) _variableList.get(index);
        }
        return mArray;
    } //-- nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType[] getVariable() 

    /**
     * Method getVariableCount
     * 
     * 
     * 
     * @return int
     */
    public int getVariableCount()
    {
        return this._variableList.size();
    } //-- int getVariableCount() 

    /**
     * Method hasMinNumberOfValues
     * 
     */
    public boolean hasMinNumberOfValues()
    {
        // This flag is never reset by any method here, so after setMinNumberOfValues it stays
        // true.
        return this._has_minNumberOfValues;
    } //-- boolean hasMinNumberOfValues() 

    /**
     * Method isValid
     * 
     */
    public boolean isValid()
    {
        try {
            // Only ValidationException is turned into false; any other runtime exception from
            // validation still reaches the caller.
            this.validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException
     * @throws org.exolab.castor.xml.ValidationException
     */
    public void marshal(java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method removeVariable
     * 
     * 
     * 
     * @param vVariable
     * @return boolean
     */
    public boolean removeVariable(nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType vVariable)
    {
        // Removes only the first element equal to the argument under equals. Remaining duplicates
        // stay, and false is returned when nothing matched.
        boolean removed = _variableList.remove(vVariable);
        return removed;
    } //-- boolean removeVariable(nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType) 

    /**
     * Sets the value of field 'checkRelativePeriod'. The field
     * 'checkRelativePeriod' has the following description: The
     * relative period.
     * 
     * @param checkRelativePeriod the value of field
     * 'checkRelativePeriod'.
     */
    public void setCheckRelativePeriod(nl.ixvodex.fews.castor.RelativePeriodComplexType checkRelativePeriod)
    {
        this._checkRelativePeriod = checkRelativePeriod;
    } //-- void setCheckRelativePeriod(nl.ixvodex.fews.castor.RelativePeriodComplexType) 

    /**
     * Sets the value of field 'id'. The field 'id' has the
     * following description: An identifying id (string) for
     * indicating which check failed in the diagnostics log.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(java.lang.String id)
    {
        this._id = id;
    } //-- void setId(java.lang.String) 

    /**
     * Sets the value of field 'logEventGroup'.
     * 
     * @param logEventGroup the value of field 'logEventGroup'.
     */
    public void setLogEventGroup(nl.ixvodex.fews.castor.LogEventGroup logEventGroup)
    {
        this._logEventGroup = logEventGroup;
    } //-- void setLogEventGroup(nl.ixvodex.fews.castor.LogEventGroup) 

    /**
     * Sets the value of field 'minNumberOfValues'.
     * 
     * @param minNumberOfValues the value of field
     * 'minNumberOfValues'.
     */
    public void setMinNumberOfValues(int minNumberOfValues)
    {
        this._minNumberOfValues = minNumberOfValues;
        // Setting value and flag together keeps an explicit minimum of 0 distinguishable from an
        // unset one.
        this._has_minNumberOfValues = true;
    } //-- void setMinNumberOfValues(int) 

    /**
     * Method setVariable
     * 
     * 
     * 
     * @param index
     * @param vVariable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setVariable(int index, nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType vVariable)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._variableList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the element in place; the list's size is unchanged.
        this._variableList.set(index, vVariable);
    } //-- void setVariable(int, nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType) 

    /**
     * Method setVariable
     * 
     * 
     * 
     * @param variableArray
     */
    public void setVariable(nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType[] variableArray)
    {
        //-- copy array
        _variableList.clear();
        // The list has already been cleared, so a null array leaves it empty and then throws
        // NullPointerException. Otherwise it ends up with the array's elements in order, and the
        // array itself is not retained.
        for (int i = 0; i < variableArray.length; i++) {
            this._variableList.add(variableArray[i]);
        }
    } //-- void setVariable(nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType[]) 

    /**
     * Method unmarshal
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.MinimumNumberOfValuesCheckComplexType
     */
    public static nl.ixvodex.fews.castor.MinimumNumberOfValuesCheckComplexType unmarshalMinimumNumberOfValuesCheckComplexType(java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The cast cannot fail, because the class passed to unmarshal is this same type.
        return (nl.ixvodex.fews.castor.MinimumNumberOfValuesCheckComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.MinimumNumberOfValuesCheckComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.MinimumNumberOfValuesCheckComplexType unmarshalMinimumNumberOfValuesCheckComplexType(java.io.Reader) 

    /**
     * Method validate
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A new Validator is made on every call, so each call checks the object's current state.
        validator.validate(this);
    } //-- void validate() 

}
