package nl.ixvodex.fews.castor;

import java.io.Serializable;
import java.util.ArrayList;

import nl.ixvodex.fews.castor.types.ThresholdTimingAccuracyEnumStringType;

/**
 * Class ThresholdTimingAccuracyComplexType.
 */
public class ThresholdTimingAccuracyComplexType implements Serializable {
    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Type
     */
    private ThresholdTimingAccuracyEnumStringType _indicatorType;

    /**
     * Calculated variable id
     */
    private java.lang.String _calculatedVariableId;

    /**
     * Observed variable id
     */
    private java.lang.String _observedVariableId;

    /**
     * This is the only list field. indicatorType, both variable ids and thresholdIds are plain
     * references that start as null.
     */
    private java.util.ArrayList _additionalCriteriaList;

    private ThresholdIdsComplexType _thresholdIds;


    //----------------/
    //- Constructors -/
    //----------------/

    public ThresholdTimingAccuracyComplexType() {
        super();
        // Only the criteria list is created here, so it is never null. The four scalar fields stay
        // null until their setters run.
        this._additionalCriteriaList = new ArrayList<>();
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method addAdditionalCriteria.
     * 
     * @param vAdditionalCriteria
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addAdditionalCriteria(final CriteriaComplexType vAdditionalCriteria)
    throws IndexOutOfBoundsException
    {
        // Appends at the end. Duplicates and null references are kept.
        this._additionalCriteriaList.add(vAdditionalCriteria);
    }

    /**
     * Method addAdditionalCriteria.
     * 
     * @param index
     * @param vAdditionalCriteria
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addAdditionalCriteria(final int index, final CriteriaComplexType vAdditionalCriteria)
    throws IndexOutOfBoundsException
    {
        // index may run from 0 to size inclusive. Elements from index onward shift up by one.
        this._additionalCriteriaList.add(index, vAdditionalCriteria);
    }

    /**
     * Method clearAdditionalCriteria.
     */
    public void clearAdditionalCriteria()
    {
        this._additionalCriteriaList.clear();
    }

    /**
     * Method enumerateAdditionalCriteria.
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateAdditionalCriteria()
    {
        // Walks the live list. Changing the list while enumerating trips ArrayList's fail-fast
        // iterator.
        return new org.exolab.castor.util.IteratorEnumeration(this._additionalCriteriaList.iterator());
    }

    /**
     * Method getAdditionalCriteria.
     * 
     * @param index
     * @return CriteriaComplexType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public CriteriaComplexType getAdditionalCriteria(final int index)
    throws IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > this._additionalCriteriaList.size()) {
            // A usable index runs from 0 to size - 1. Anything else ends in
            // IndexOutOfBoundsException.
            throw new IndexOutOfBoundsException();
        }
        
        return (CriteriaComplexType) _additionalCriteriaList.get(index);
    }

    /**
     * Method getAdditionalCriteria.Returns the contents of the
     * collection in an Array.
     * 
     * @return CriteriaComplexType
     */
    public CriteriaComplexType[] getAdditionalCriteria()
    {
        // Returns a new array each call, so changes to it leave the list alone, but the criteria
        // objects themselves are shared. An empty list gives length 0.
        int size = this._additionalCriteriaList.size();
        CriteriaComplexType[] mArray = new CriteriaComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (CriteriaComplexType) this._additionalCriteriaList.get(index);
        }
        return mArray;
    }

    /**
     * Method getAdditionalCriteriaCount.
     * 
     * @return int
     */
    public int getAdditionalCriteriaCount()
    {
        return this._additionalCriteriaList.size();
    }

    /**
     * Returns the value of field 'calculatedVariableId'. The
     * field 'calculatedVariableId' has the following description:
     * Calculated variable id
     * 
     * @return String
     * @return the value of field 'CalculatedVariableId'.
     */
    public java.lang.String getCalculatedVariableId()
    {
        // Returns null until setCalculatedVariableId is called.
        return this._calculatedVariableId;
    }

    /**
     * Returns the value of field 'indicatorType'. The field
     * 'indicatorType' has the following description: Type
     * 
     * @return ThresholdTimingAccuracyEnumStringType
     * @return the value of field 'IndicatorType'.
     */
    public ThresholdTimingAccuracyEnumStringType getIndicatorType()
    {
        // Returns null until setIndicatorType is called. No default type is applied here.
        return this._indicatorType;
    }

    /**
     * Returns the value of field 'observedVariableId'. The field
     * 'observedVariableId' has the following description:
     * Observed variable id
     * 
     * @return String
     * @return the value of field 'ObservedVariableId'.
     */
    public java.lang.String getObservedVariableId()
    {
        return this._observedVariableId;
    }

    /**
     * Returns the value of field 'thresholdIds'.
     * 
     * @return ThresholdIdsComplexType
     * @return the value of field 'ThresholdIds'.
     */
    public ThresholdIdsComplexType getThresholdIds()
    {
        return this._thresholdIds;
    }

    /**
     * Method isValid.
     * 
     * @return boolean
     */
    public boolean isValid()
    {
        try {
            // Only ValidationException is mapped to false. Other exceptions from validate()
            // propagate.
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeAdditionalCriteria.
     * 
     * @param vAdditionalCriteria
     * @return boolean
     */
    public boolean removeAdditionalCriteria(final CriteriaComplexType vAdditionalCriteria)
    {
        // Removes only the first equal element. A second copy of the same criteria stays in the
        // list.
        boolean removed = _additionalCriteriaList.remove(vAdditionalCriteria);
        return removed;
    }

    /**
     * Method setAdditionalCriteria.
     * 
     * @param index
     * @param vAdditionalCriteria
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setAdditionalCriteria(final int index, final CriteriaComplexType vAdditionalCriteria)
    throws IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > this._additionalCriteriaList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        // Overwrites in place. The count does not change.
        this._additionalCriteriaList.set(index, vAdditionalCriteria);
    }

    /**
     * Method setAdditionalCriteria.
     * 
     * @param vAdditionalCriteriaArray
     */
    public void setAdditionalCriteria(final CriteriaComplexType[] vAdditionalCriteriaArray)
    {
        //-- copy array
        _additionalCriteriaList.clear();
        
        // The list is emptied before the array is read, so a null array throws
        // NullPointerException after the old entries are gone. Example: passing an empty array
        // leaves a count of 0.
        for (int i = 0; i < vAdditionalCriteriaArray.length; i++) {
                this._additionalCriteriaList.add(vAdditionalCriteriaArray[i]);
        }
    }

    /**
     * Sets the value of field 'calculatedVariableId'. The field
     * 'calculatedVariableId' has the following description:
     * Calculated variable id
     * 
     * @param calculatedVariableId the value of field
     * 'calculatedVariableId'.
     */
    public void setCalculatedVariableId(final java.lang.String calculatedVariableId)
    {
        // Stores the string as given. Passing null clears the value.
        this._calculatedVariableId = calculatedVariableId;
    }

    /**
     * Sets the value of field 'indicatorType'. The field
     * 'indicatorType' has the following description: Type
     * 
     * @param indicatorType the value of field 'indicatorType'.
     */
    public void setIndicatorType(final ThresholdTimingAccuracyEnumStringType indicatorType)
    {
        // Stores the reference as given. Passing null clears the type.
        this._indicatorType = indicatorType;
    }

    /**
     * Sets the value of field 'observedVariableId'. The field
     * 'observedVariableId' has the following description:
     * Observed variable id
     * 
     * @param observedVariableId the value of field
     * 'observedVariableId'.
     */
    public void setObservedVariableId(final java.lang.String observedVariableId)
    {
        this._observedVariableId = observedVariableId;
    }

    /**
     * Sets the value of field 'thresholdIds'.
     * 
     * @param thresholdIds the value of field 'thresholdIds'.
     */
    public void setThresholdIds(final ThresholdIdsComplexType thresholdIds)
    {
        // Stores the reference, so later changes to that object show through getThresholdIds().
        this._thresholdIds = thresholdIds;
    }

    /**
     * Method unmarshalThresholdTimingAccuracyComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return ThresholdTimingAccuracyComplexType
     */
    public static ThresholdTimingAccuracyComplexType unmarshalThresholdTimingAccuracyComplexType(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The cast holds because this class is passed to Castor as the target type.
        return (ThresholdTimingAccuracyComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(ThresholdTimingAccuracyComplexType.class, reader);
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
        // A new Validator is made each call, so no state carries over.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
