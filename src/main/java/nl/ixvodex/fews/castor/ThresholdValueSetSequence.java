package nl.ixvodex.fews.castor;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Class ThresholdValueSetSequence.
 */
public class ThresholdValueSetSequence implements Serializable {
    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _unit;

    /**
     * Stays null until setThresholdValueSetSequenceChoice is called. The constructor leaves both
     * this field and unit unset.
     */
    private ThresholdValueSetSequenceChoice _thresholdValueSetSequenceChoice;

    /**
     * These are three independent lists. Adding to one never affects the others' counts or
     * indexes.
     */
    private java.util.ArrayList _rateThresholdValueList;

    private java.util.ArrayList _maxThresholdValueList;

    private java.util.ArrayList _eventThresholdValuesList;


    //----------------/
    //- Constructors -/
    //----------------/

    public ThresholdValueSetSequence() {
        super();
        // The lists are created once and never reassigned, so they are never null. A new instance
        // reports 0 for every count.
        this._rateThresholdValueList = new ArrayList();
        this._maxThresholdValueList = new ArrayList();
        this._eventThresholdValuesList = new ArrayList();
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method addEventThresholdValues.
     * 
     * @param vEventThresholdValues
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addEventThresholdValues(final EventThresholdValuesComplexType vEventThresholdValues)
    throws IndexOutOfBoundsException
    {
        // Appends at the end. Duplicates and null references are kept as given.
        this._eventThresholdValuesList.add(vEventThresholdValues);
    }

    /**
     * Method addEventThresholdValues.
     * 
     * @param index
     * @param vEventThresholdValues
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addEventThresholdValues(final int index, final EventThresholdValuesComplexType vEventThresholdValues)
    throws IndexOutOfBoundsException
    {
        // index may run from 0 to size inclusive. An index equal to size appends, and later
        // entries shift up. Example: adding at 0 to a list of 2 gives 3 entries, with the old ones
        // at 1 and 2.
        this._eventThresholdValuesList.add(index, vEventThresholdValues);
    }

    /**
     * Method addMaxThresholdValue.
     * 
     * @param vMaxThresholdValue
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addMaxThresholdValue(final MaxThresholdValueComplexType vMaxThresholdValue)
    throws IndexOutOfBoundsException
    {
        this._maxThresholdValueList.add(vMaxThresholdValue);
    }

    /**
     * Method addMaxThresholdValue.
     * 
     * @param index
     * @param vMaxThresholdValue
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addMaxThresholdValue(final int index, final MaxThresholdValueComplexType vMaxThresholdValue)
    throws IndexOutOfBoundsException
    {
        // Same index range as addEventThresholdValues(int, ...): 0 to size inclusive.
        this._maxThresholdValueList.add(index, vMaxThresholdValue);
    }

    /**
     * Method addRateThresholdValue.
     * 
     * @param vRateThresholdValue
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addRateThresholdValue(final RateThresholdValueComplexType vRateThresholdValue)
    throws IndexOutOfBoundsException
    {
        this._rateThresholdValueList.add(vRateThresholdValue);
    }

    /**
     * Method addRateThresholdValue.
     * 
     * @param index
     * @param vRateThresholdValue
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addRateThresholdValue(final int index, final RateThresholdValueComplexType vRateThresholdValue)
    throws IndexOutOfBoundsException
    {
        // Same index range: 0 to size inclusive, with later entries shifting up.
        this._rateThresholdValueList.add(index, vRateThresholdValue);
    }

    /**
     * Method clearEventThresholdValues.
     */
    public void clearEventThresholdValues()
    {
        // Empties only the event list, in place. Arrays already returned keep their elements.
        this._eventThresholdValuesList.clear();
    }

    /**
     * Method clearMaxThresholdValue.
     */
    public void clearMaxThresholdValue()
    {
        this._maxThresholdValueList.clear();
    }

    /**
     * Method clearRateThresholdValue.
     */
    public void clearRateThresholdValue()
    {
        this._rateThresholdValueList.clear();
    }

    /**
     * Method enumerateEventThresholdValues.
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateEventThresholdValues()
    {
        // Walks the live list, not a copy. Changing the list during enumeration trips ArrayList's
        // fail-fast iterator.
        return new org.exolab.castor.util.IteratorEnumeration(this._eventThresholdValuesList.iterator());
    }

    /**
     * Method enumerateMaxThresholdValue.
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateMaxThresholdValue()
    {
        // Also backed by the live list, with the same limit on changes while enumerating.
        return new org.exolab.castor.util.IteratorEnumeration(this._maxThresholdValueList.iterator());
    }

    /**
     * Method enumerateRateThresholdValue.
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateRateThresholdValue()
    {
        return new org.exolab.castor.util.IteratorEnumeration(this._rateThresholdValueList.iterator());
    }

    /**
     * Method getEventThresholdValues.
     * 
     * @param index
     * @return EventThresholdValuesComplexType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public EventThresholdValuesComplexType getEventThresholdValues(final int index)
    throws IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > this._eventThresholdValuesList.size()) {
            // A usable index runs from 0 to size - 1. Anything else ends in
            // IndexOutOfBoundsException.
            throw new IndexOutOfBoundsException();
        }
        
        // The cast holds because the typed methods put only EventThresholdValuesComplexType values
        // into this list.
        return (EventThresholdValuesComplexType) _eventThresholdValuesList.get(index);
    }

    /**
     * Method getEventThresholdValues.Returns the contents of the
     * collection in an Array.
     * 
     * @return EventThresholdValuesComplexType
     */
    public EventThresholdValuesComplexType[] getEventThresholdValues()
    {
        // Copies into a new array each call. Edits to it leave the list alone, but the element
        // objects are shared. An empty list yields length 0, never null.
        int size = this._eventThresholdValuesList.size();
        EventThresholdValuesComplexType[] mArray = new EventThresholdValuesComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (EventThresholdValuesComplexType) this._eventThresholdValuesList.get(index);
        }
        return mArray;
    }

    /**
     * Method getEventThresholdValuesCount.
     * 
     * @return int
     */
    public int getEventThresholdValuesCount()
    {
        return this._eventThresholdValuesList.size();
    }

    /**
     * Method getMaxThresholdValue.
     * 
     * @param index
     * @return MaxThresholdValueComplexType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public MaxThresholdValueComplexType getMaxThresholdValue(final int index)
    throws IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > this._maxThresholdValueList.size()) {
            // Same rule: the index must be 0 to size - 1, otherwise IndexOutOfBoundsException.
            throw new IndexOutOfBoundsException();
        }
        
        return (MaxThresholdValueComplexType) _maxThresholdValueList.get(index);
    }

    /**
     * Method getMaxThresholdValue.Returns the contents of the
     * collection in an Array.
     * 
     * @return MaxThresholdValueComplexType
     */
    public MaxThresholdValueComplexType[] getMaxThresholdValue()
    {
        // Returns a new array per call with shared elements, as in getEventThresholdValues().
        int size = this._maxThresholdValueList.size();
        MaxThresholdValueComplexType[] mArray = new MaxThresholdValueComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (MaxThresholdValueComplexType) this._maxThresholdValueList.get(index);
        }
        return mArray;
    }

    /**
     * Method getMaxThresholdValueCount.
     * 
     * @return int
     */
    public int getMaxThresholdValueCount()
    {
        return this._maxThresholdValueList.size();
    }

    /**
     * Method getRateThresholdValue.
     * 
     * @param index
     * @return RateThresholdValueComplexType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public RateThresholdValueComplexType getRateThresholdValue(final int index)
    throws IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > this._rateThresholdValueList.size()) {
            // Same valid range, 0 to size - 1.
            throw new IndexOutOfBoundsException();
        }
        
        return (RateThresholdValueComplexType) _rateThresholdValueList.get(index);
    }

    /**
     * Method getRateThresholdValue.Returns the contents of the
     * collection in an Array.
     * 
     * @return RateThresholdValueComplexType
     */
    public RateThresholdValueComplexType[] getRateThresholdValue()
    {
        int size = this._rateThresholdValueList.size();
        RateThresholdValueComplexType[] mArray = new RateThresholdValueComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (RateThresholdValueComplexType) this._rateThresholdValueList.get(index);
        }
        return mArray;
    }

    /**
     * Method getRateThresholdValueCount.
     * 
     * @return int
     */
    public int getRateThresholdValueCount()
    {
        return this._rateThresholdValueList.size();
    }

    /**
     * Returns the value of field
     * 'thresholdValueSetSequenceChoice'.
     * 
     * @return ThresholdValueSetSequenceChoice
     * @return the value of field 'ThresholdValueSetSequenceChoice'
     */
    public ThresholdValueSetSequenceChoice getThresholdValueSetSequenceChoice()
    {
        return this._thresholdValueSetSequenceChoice;
    }

    /**
     * Returns the value of field 'unit'.
     * 
     * @return String
     * @return the value of field 'Unit'.
     */
    public java.lang.String getUnit()
    {
        // Returns null until setUnit is called. No default unit is supplied here.
        return this._unit;
    }

    /**
     * Method isValid.
     * 
     * @return boolean
     */
    public boolean isValid()
    {
        try {
            // Only ValidationException becomes false. Other exceptions thrown by validate() still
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
        // Uses Castor's static Marshaller, so no per-instance marshalling settings apply.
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
     * Method removeEventThresholdValues.
     * 
     * @param vEventThresholdValues
     * @return boolean
     */
    public boolean removeEventThresholdValues(final EventThresholdValuesComplexType vEventThresholdValues)
    {
        // Removes only the first element equal to the argument by equals(). False means nothing
        // matched and the list is unchanged.
        boolean removed = _eventThresholdValuesList.remove(vEventThresholdValues);
        return removed;
    }

    /**
     * Method removeMaxThresholdValue.
     * 
     * @param vMaxThresholdValue
     * @return boolean
     */
    public boolean removeMaxThresholdValue(final MaxThresholdValueComplexType vMaxThresholdValue)
    {
        boolean removed = _maxThresholdValueList.remove(vMaxThresholdValue);
        return removed;
    }

    /**
     * Method removeRateThresholdValue.
     * 
     * @param vRateThresholdValue
     * @return boolean
     */
    public boolean removeRateThresholdValue(final RateThresholdValueComplexType vRateThresholdValue)
    {
        boolean removed = _rateThresholdValueList.remove(vRateThresholdValue);
        return removed;
    }

    /**
     * Method setEventThresholdValues.
     * 
     * @param index
     * @param vEventThresholdValues
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setEventThresholdValues(final int index, final EventThresholdValuesComplexType vEventThresholdValues)
    throws IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > this._eventThresholdValuesList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        // Overwrites in place. The size stays the same, unlike the indexed
        // addEventThresholdValues.
        this._eventThresholdValuesList.set(index, vEventThresholdValues);
    }

    /**
     * Method setEventThresholdValues.
     * 
     * @param vEventThresholdValuesArray
     */
    public void setEventThresholdValues(final EventThresholdValuesComplexType[] vEventThresholdValuesArray)
    {
        //-- copy array
        _eventThresholdValuesList.clear();
        
        // The list is cleared before the array is read, so a null array throws
        // NullPointerException with the old entries already gone. Example: an array of 4 leaves a
        // count of 4, whatever was there before.
        for (int i = 0; i < vEventThresholdValuesArray.length; i++) {
                this._eventThresholdValuesList.add(vEventThresholdValuesArray[i]);
        }
    }

    /**
     * Method setMaxThresholdValue.
     * 
     * @param index
     * @param vMaxThresholdValue
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setMaxThresholdValue(final int index, final MaxThresholdValueComplexType vMaxThresholdValue)
    throws IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > this._maxThresholdValueList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        this._maxThresholdValueList.set(index, vMaxThresholdValue);
    }

    /**
     * Method setMaxThresholdValue.
     * 
     * @param vMaxThresholdValueArray
     */
    public void setMaxThresholdValue(final MaxThresholdValueComplexType[] vMaxThresholdValueArray)
    {
        //-- copy array
        _maxThresholdValueList.clear();
        
        // Same clear-then-copy order. References are copied, not the objects, and null slots
        // become null entries.
        for (int i = 0; i < vMaxThresholdValueArray.length; i++) {
                this._maxThresholdValueList.add(vMaxThresholdValueArray[i]);
        }
    }

    /**
     * Method setRateThresholdValue.
     * 
     * @param index
     * @param vRateThresholdValue
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setRateThresholdValue(final int index, final RateThresholdValueComplexType vRateThresholdValue)
    throws IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > this._rateThresholdValueList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        this._rateThresholdValueList.set(index, vRateThresholdValue);
    }

    /**
     * Method setRateThresholdValue.
     * 
     * @param vRateThresholdValueArray
     */
    public void setRateThresholdValue(final RateThresholdValueComplexType[] vRateThresholdValueArray)
    {
        //-- copy array
        _rateThresholdValueList.clear();
        
        // Same clear-then-copy order as the other array setters.
        for (int i = 0; i < vRateThresholdValueArray.length; i++) {
                this._rateThresholdValueList.add(vRateThresholdValueArray[i]);
        }
    }

    /**
     * Sets the value of field 'thresholdValueSetSequenceChoice'.
     * 
     * @param thresholdValueSetSequenceChoice the value of field
     * 'thresholdValueSetSequenceChoice'.
     */
    public void setThresholdValueSetSequenceChoice(final ThresholdValueSetSequenceChoice thresholdValueSetSequenceChoice)
    {
        this._thresholdValueSetSequenceChoice = thresholdValueSetSequenceChoice;
    }

    /**
     * Sets the value of field 'unit'.
     * 
     * @param unit the value of field 'unit'.
     */
    public void setUnit(final java.lang.String unit)
    {
        // Stores the string as given. Passing null clears the unit.
        this._unit = unit;
    }

    /**
     * Method unmarshalThresholdValueSetSequence.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return ThresholdValueSetSequence
     */
    public static ThresholdValueSetSequence unmarshalThresholdValueSetSequence(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The cast holds because this class is passed to Castor as the target type.
        return (ThresholdValueSetSequence) org.exolab.castor.xml.Unmarshaller.unmarshal(ThresholdValueSetSequence.class, reader);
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
        // A new Validator is made each call, so no validation state carries over.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
