package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.FlagEnumStringType;

/**
 * Class SeriesComparisonCheckComplexType.
 */
public class SeriesComparisonCheckComplexType implements java.io.Serializable
{

    // --------------------------/
    // - Class/Member Variables -
    // --------------------------/

    /** id of this series comparison check (must be unique within configuration) */
    private java.lang.String _id;

    /** List of variableDefinitions that are used in the expression. These should be secondary variables. */
    private java.util.ArrayList _variableDefinitionList;

    /** The expression that needs to be verified. The value of the Expression that is calculated for each
     * timestep should evaluate to a boolean. A false value means: 'time series do NOT correspond'. If the result of the
     * evaluation of the Expression is true then all time series agree. */
    private java.lang.String _expression;

    /** IDs of a secondary series that are used to validate. These series have to be variables in the expression. */
    private java.util.ArrayList _validatingVariableIdList;

    /** How to flag the publish when the comparison fails */
    private FlagEnumStringType _outputFlag = FlagEnumStringType.valueOf("unreliable");

    /**
     * Optional element (0..1). It stays null unless it is set or present in the parsed XML.
     */
    private LogEventGroup _logEventGroup;


    //----------------/
    //- Constructors -/
    //----------------/

    public SeriesComparisonCheckComplexType()
    {
        super();
        // Both lists start empty, never null, so the count, array and enumerate methods work on a
        // fresh instance without null checks.
        this._variableDefinitionList = new java.util.ArrayList();
        this._validatingVariableIdList = new java.util.ArrayList();
        // Re-applies the same "unreliable" default as the field initializer. A new instance keeps
        // this flag until setOutputFlag or unmarshaling replaces it.
        setOutputFlag(FlagEnumStringType.valueOf("unreliable"));
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method addValidatingVariableId.
     *
     * @param vValidatingVariableId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addValidatingVariableId(java.lang.String vValidatingVariableId)
            throws java.lang.IndexOutOfBoundsException
    {
        // Appends at the end. The list checks neither duplicates nor null, so both are kept.
        this._validatingVariableIdList.add(vValidatingVariableId);
    }

    /**
     * Method addValidatingVariableId.
     *
     * @param vValidatingVariableId
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addValidatingVariableId(int index,java.lang.String vValidatingVariableId)
            throws java.lang.IndexOutOfBoundsException
    {
        // Inserts before the entry at index and shifts later ones right. The index may equal the
        // count to append; anything outside 0..count throws from the list.
        this._validatingVariableIdList.add(index, vValidatingVariableId);
    }

    /**
     * Method addVariableDefinition.
     *
     * @param vVariableDefinition
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addVariableDefinition(nl.ixvodex.fews.castor.SecondaryValidationVariableDefinitionComplexType vVariableDefinition)
            throws java.lang.IndexOutOfBoundsException
    {
        // Same rules as the id list: appended in order, with duplicates and null kept.
        this._variableDefinitionList.add(vVariableDefinition);
    }

    /**
     * Method addVariableDefinition.
     *
     * @param vVariableDefinition
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addVariableDefinition(int index,nl.ixvodex.fews.castor.SecondaryValidationVariableDefinitionComplexType vVariableDefinition)
            throws java.lang.IndexOutOfBoundsException
    {
        // Index rules are the same as for addValidatingVariableId(int, String).
        this._variableDefinitionList.add(index, vVariableDefinition);
    }

    /**
     * Method clearValidatingVariableId.
     */
    public void clearValidatingVariableId()
    {
        // Empties the list in place. The field is never replaced, so enumerations taken earlier
        // still walk this same list.
        this._validatingVariableIdList.clear();
    }

    /**
     * Method clearVariableDefinition.
     */
    public void clearVariableDefinition()
    {
        this._variableDefinitionList.clear();
    }

    /**
     * Method enumerateValidatingVariableId.
     *
     * @return Enumeration
     */
    public java.util.Enumeration enumerateValidatingVariableId()
    {
        // The enumeration walks the live list. Adding or removing entries while it is in use makes
        // the underlying iterator fail with ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_validatingVariableIdList.iterator());
    }

    /**
     * Method enumerateVariableDefinition.
     *
     * @return Enumeration
     */
    public java.util.Enumeration enumerateVariableDefinition()
    {
        return new org.exolab.castor.util.IteratorEnumeration(_variableDefinitionList.iterator());
    }

    /**
     * Returns the value of field 'expression'. The field
     * 'expression' has the following description: The expression
     * that needs to be verified. The value of the Expression that
     * is calculated for each timestep should evaluate to a
     * boolean. A false value means: 'time series do NOT
     * correspond'. If the result of the evaluation of the
     * Expression is true then all time series agree.
     *
     * @return the value of field 'Expression'.
     */
    public java.lang.String getExpression()
    {
        return this._expression;
    }

    /**
     * Returns the value of field 'id'. The field 'id' has the
     * following description: id of this series comparison check
     * (must be unique within configuration)
     *
     * @return the value of field 'Id'.
     */
    public java.lang.String getId()
    {
        return this._id;
    }

    /**
     * Get 0..1 occurrence of LogEventGroup
     *
     * @return LogEventGroup
     */
    public LogEventGroup getLogEventGroup()
    {
        return _logEventGroup;
    }

    /**
     * Returns the value of field 'outputFlag'. The field
     * 'outputFlag' has the following description: How to flag the
     * publish when the comparison fails
     *
     * @return the value of field 'OutputFlag'.
     */
    public FlagEnumStringType getOutputFlag()
    {
        return this._outputFlag;
    }

    /**
     * Method getValidatingVariableId.
     *
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the java.lang.String at the given
     * index
     */
    public java.lang.String getValidatingVariableId(int index)
            throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _validatingVariableIdList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // The cast holds because every adder and setter here accepts only String.
        return (java.lang.String) _validatingVariableIdList.get(index);
    }

    /**
     * Method getValidatingVariableId.
     *
     * @return the value of the java.lang.String in the collection
     */
    public java.lang.String[] getValidatingVariableId()
    {
        int size = this._validatingVariableIdList.size();
        // A fresh array is built on each call. Writing into it leaves the list unchanged, and an
        // empty list gives a zero-length array rather than null.
        java.lang.String[] mArray = new java.lang.String[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (java.lang.String) _validatingVariableIdList.get(index);
        }

        return mArray;
    }

    /**
     * Method getValidatingVariableIdCount.
     *
     * @return int
     */
    public int getValidatingVariableIdCount()
    {
        return this._validatingVariableIdList.size();
    }

    /**
     * Method getVariableDefinition.
     *
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.SecondaryValidationVariableDefinitionComplexType
     * at the given index
     */
    public SecondaryValidationVariableDefinitionComplexType getVariableDefinition(int index)
            throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _variableDefinitionList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (SecondaryValidationVariableDefinitionComplexType) _variableDefinitionList.get(index);
    }

    /**
     * Method getVariableDefinition. Returns the contents of
     * the collection in an Array.
     *
     * @return this collection as an Array
     */
    public SecondaryValidationVariableDefinitionComplexType[] getVariableDefinition()
    {
        int size = this._variableDefinitionList.size();
        // A fresh array is built on each call. An empty list gives a zero-length array; the
        // elements themselves are shared with the list, not copied.
        SecondaryValidationVariableDefinitionComplexType[] mArray = new SecondaryValidationVariableDefinitionComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (SecondaryValidationVariableDefinitionComplexType) _variableDefinitionList.get(index);
        }
        return mArray;
    }

    /**
     * Method getVariableDefinitionCount.
     *
     * @return int
     */
    public int getVariableDefinitionCount()
    {
        return this._variableDefinitionList.size();
    }

    /**
     * Method isValid.
     *
     * @return boolean
     */
    public boolean isValid()
    {
        try {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            // Any validation failure maps to false and its message is dropped. Call validate()
            // directly to see the reason.
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     *
     * @param out
     * @throws org.exolab.castor.xml.MarshalException
     * @throws org.exolab.castor.xml.ValidationException
     */
    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException,
                   org.exolab.castor.xml.ValidationException
    {
        // Marshals through Castor's descriptors for this class. The declared ValidationException
        // surfaces when the instance fails validation during marshaling.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     *
     * @param handler
     * @throws java.io.IOException
     * @throws org.exolab.castor.xml.MarshalException
     * @throws org.exolab.castor.xml.ValidationException
     */
    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeValidatingVariableId.
     *
     * @param vValidatingVariableId
     * @return true if the object was removed from the collection.
     */
    public boolean removeValidatingVariableId(java.lang.String vValidatingVariableId)
    {
        // Removes only the first entry equal to the argument by String.equals. Any later
        // duplicates stay in the list.
        boolean removed = _validatingVariableIdList.remove(vValidatingVariableId);
        return removed;
    }

    /**
     * Method removeVariableDefinition.
     *
     * @param vVariableDefinition
     * @return true if the object was removed from the collection.
     */
    public boolean removeVariableDefinition(nl.ixvodex.fews.castor.SecondaryValidationVariableDefinitionComplexType vVariableDefinition)
    {
        // Matches by the element's equals and removes only the first match.
        boolean removed = _variableDefinitionList.remove(vVariableDefinition);
        return removed;
    }

    /**
     * Sets the value of field 'expression'. The field 'expression'
     * has the following description: The expression that needs to
     * be verified. The value of the Expression that is calculated
     * for each timestep should evaluate to a boolean. A false
     * value means: 'time series do NOT correspond'. If the result
     * of the evaluation of the Expression is true then all time
     * series agree.
     *
     * @param expression the value of field 'expression'.
     */
    public void setExpression(java.lang.String expression)
    {
        // Stored as given. The expression is neither parsed nor checked for a boolean result here.
        this._expression = expression;
    }

    /**
     * Sets the value of field 'id'. The field 'id' has the
     * following description: id of this series comparison check
     * (must be unique within configuration)
     *
     * @param id the value of field 'id'.
     */
    public void setId(java.lang.String id)
    {
        // Uniqueness within the configuration is not checked here.
        this._id = id;
    }

    /**
     * Set 0..1 occurrence of LogEventGroup
     *
     * @param logEventGroup
     */
    public void setLogEventGroup(LogEventGroup logEventGroup)
    {
        this._logEventGroup = logEventGroup;
    }

    /**
     * Sets the value of field 'outputFlag'. The field 'outputFlag'
     * has the following description: How to flag the publish when
     * the comparison fails
     *
     * @param outputFlag the value of field 'outputFlag'.
     */
    public void setOutputFlag(FlagEnumStringType outputFlag)
    {
        // Null is accepted and replaces the "unreliable" default.
        this._outputFlag = outputFlag;
    }

    /**
     * Method setValidatingVariableId.
     *
     * @param index
     * @param vValidatingVariableId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setValidatingVariableId(int index,java.lang.String vValidatingVariableId)
            throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _validatingVariableIdList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Replaces the entry in place. The previous value returned by the list is discarded.
        _validatingVariableIdList.set(index, vValidatingVariableId);
    }

    /**
     * Method setValidatingVariableId.
     *
     * @param validatingVariableIdArray
     */
    public void setValidatingVariableId(java.lang.String[] validatingVariableIdArray)
    {
        //-- copy array
        _validatingVariableIdList.clear();

        // The list is cleared first, so a null array throws NullPointerException here and leaves
        // the list empty. Entries are copied one by one, and later changes to the array do not
        // reach the list.
        for (int i = 0; i < validatingVariableIdArray.length; i++) {
            this._validatingVariableIdList.add(validatingVariableIdArray[i]);
        }
    }

    /**
     * Method setVariableDefinition.
     *
     * @param vVariableDefinition
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setVariableDefinition(int index,nl.ixvodex.fews.castor.SecondaryValidationVariableDefinitionComplexType vVariableDefinition)
            throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _variableDefinitionList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _variableDefinitionList.set(index, vVariableDefinition);
    }

    /**
     * Method setVariableDefinition.
     *
     * @param variableDefinitionArray
     */
    public void setVariableDefinition(SecondaryValidationVariableDefinitionComplexType[] variableDefinitionArray)
    {
        //-- copy array
        _variableDefinitionList.clear();
        // Cleared before copying, so a null array leaves the list empty and throws here. Array
        // elements are added by reference, in array order.
        for (int i = 0; i < variableDefinitionArray.length; i++) {
            this._variableDefinitionList.add(variableDefinitionArray[i]);
        }
    }

    /**
     * Method unmarshalSeriesComparisonCheckComplexType.
     *
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.SeriesComparisonCheckComplexType
     */
    public static nl.ixvodex.fews.castor.SeriesComparisonCheckComplexType unmarshalSeriesComparisonCheckComplexType(
            java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor builds a new object from the XML on the reader. Content that does not map to this
        // type raises MarshalException or ValidationException.
        return (nl.ixvodex.fews.castor.SeriesComparisonCheckComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(
                nl.ixvodex.fews.castor.SeriesComparisonCheckComplexType.class, reader);
    }

    /**
     * Method validate.
     *
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
            throws org.exolab.castor.xml.ValidationException
    {
        // A new Validator is made on each call. It checks this object against the rules of its
        // Castor descriptor.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
