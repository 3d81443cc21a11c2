package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Class MinimumNumberOfReliableValuesCheckComplexType.
 */
public class MinimumNumberOfReliableValuesCheckComplexType implements java.io.Serializable {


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

    public MinimumNumberOfReliableValuesCheckComplexType() {
        super();
        // The list is created here and never replaced, so it is never null; an empty object
        // reports a count of 0 and an empty array rather than null.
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
        // Appends at the end. Nulls and duplicates go in as given, because nothing here checks for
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
        // for a negative index or one above the size.
        this._variableList.add(index, vVariable);
    } //-- void addVariable(int, nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType) 

    /**
     * Method clearVariable
     * 
     */
    public void clearVariable()
    {
        // Empties only the variable list; id, check period, minimum and log event group are
        // untouched.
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
        // The enumeration walks the live list's iterator, so modifying the list while it is in use
        // causes a ConcurrentModificationException on the next step.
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
        // Returns 0 when the minimum was never set; hasMinNumberOfValues distinguishes that from
        // an explicit 0.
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
        
        // Every mutator here accepts only SecondaryValidationVariableComplexType, so this cast
        // holds for elements added through them.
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
        // The array is a fresh snapshot: replacing or reordering its slots does not affect the
        // list. The elements are the same objects, so changes made to them are seen by both.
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
        // No method here clears this flag, so once setMinNumberOfValues has been called it stays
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
            // Only ValidationException is mapped to false; other runtime exceptions raised by
            // validation still propagate.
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
        // Removes only the first element equal to the argument, compared with equals. Later
        // duplicates stay, and false is returned when none matched.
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
        // Value and flag are set together so that an explicit minimum of 0 is still treated as
        // present.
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
        // Replaces the element in place; the list keeps its size.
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
        // The list was cleared just above, so a null array leaves it empty and then throws
        // NullPointerException. Otherwise the list holds the array's elements in order, and the
        // array itself is not kept.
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
     * nl.ixvodex.fews.castor.MinimumNumberOfReliableValuesCheckComplexType
     */
    public static nl.ixvodex.fews.castor.MinimumNumberOfReliableValuesCheckComplexType unmarshalMinimumNumberOfReliableValuesCheckComplexType(java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The cast cannot fail, because the class handed to unmarshal is this same type.
        return (nl.ixvodex.fews.castor.MinimumNumberOfReliableValuesCheckComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.MinimumNumberOfReliableValuesCheckComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.MinimumNumberOfReliableValuesCheckComplexType unmarshalMinimumNumberOfReliableValuesCheckComplexType(java.io.Reader) 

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
        // A new Validator is created per call, so each call checks the object as it stands now.
        validator.validate(this);
    } //-- void validate() 

}
