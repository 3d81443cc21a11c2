package nl.ixvodex.fews.castor;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Class ThresholdSkillScoreGroupComplexTypeChoiceSequence.
 */
public class ThresholdSkillScoreGroupComplexTypeChoiceSequence implements Serializable {
    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _locationDefaultCriteriaList;

    /**
     * Both lists are raw ArrayLists. They are private and filled only through the typed add and
     * set methods below, which is what lets the getters cast their elements without checks.
     */
    private java.util.ArrayList _timeSeriesSetList;


    //----------------/
    //- Constructors -/
    //----------------/

    public ThresholdSkillScoreGroupComplexTypeChoiceSequence() {
        super();
        // The lists are created here and never reassigned, so they are never null. A new instance
        // has counts of 0 and returns zero-length arrays.
        this._locationDefaultCriteriaList = new ArrayList<>();
        this._timeSeriesSetList = new ArrayList<>();
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method addLocationDefaultCriteria.
     * 
     * @param vLocationDefaultCriteria
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addLocationDefaultCriteria(final LocationEventMatchingCriteriaComplexType vLocationDefaultCriteria)
    throws IndexOutOfBoundsException
    {
        // Appends at the end. Duplicates and null references are kept as given, since ArrayList
        // accepts both.
        this._locationDefaultCriteriaList.add(vLocationDefaultCriteria);
    }

    /**
     * Method addLocationDefaultCriteria.
     * 
     * @param index
     * @param vLocationDefaultCriteria
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addLocationDefaultCriteria(final int index, final LocationEventMatchingCriteriaComplexType vLocationDefaultCriteria)
    throws IndexOutOfBoundsException
    {
        // index may run from 0 to the current size inclusive. An index equal to size appends, and
        // elements from index onward shift up by one.
        this._locationDefaultCriteriaList.add(index, vLocationDefaultCriteria);
    }

    /**
     * Method addTimeSeriesSet.
     * 
     * @param vTimeSeriesSet
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTimeSeriesSet(final TimeSeriesSetComplexType vTimeSeriesSet)
    throws IndexOutOfBoundsException
    {
        this._timeSeriesSetList.add(vTimeSeriesSet);
    }

    /**
     * Method addTimeSeriesSet.
     * 
     * @param index
     * @param vTimeSeriesSet
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTimeSeriesSet(final int index, final TimeSeriesSetComplexType vTimeSeriesSet)
    throws IndexOutOfBoundsException
    {
        this._timeSeriesSetList.add(index, vTimeSeriesSet);
    }

    /**
     * Method clearLocationDefaultCriteria.
     */
    public void clearLocationDefaultCriteria()
    {
        // Empties the list in place. Arrays already returned by getLocationDefaultCriteria() keep
        // their elements.
        this._locationDefaultCriteriaList.clear();
    }

    /**
     * Method clearTimeSeriesSet.
     */
    public void clearTimeSeriesSet()
    {
        this._timeSeriesSetList.clear();
    }

    /**
     * Method enumerateLocationDefaultCriteria.
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateLocationDefaultCriteria()
    {
        // The enumeration walks the live list, not a copy. Adding or removing entries while it is
        // in use trips ArrayList's fail-fast iterator.
        return new org.exolab.castor.util.IteratorEnumeration(this._locationDefaultCriteriaList.iterator());
    }

    /**
     * Method enumerateTimeSeriesSet.
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateTimeSeriesSet()
    {
        return new org.exolab.castor.util.IteratorEnumeration(this._timeSeriesSetList.iterator());
    }

    /**
     * Method getLocationDefaultCriteria.
     * 
     * @param index
     * @return LocationEventMatchingCriteriaComplexType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public LocationEventMatchingCriteriaComplexType getLocationDefaultCriteria(final int index)
    throws IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > this._locationDefaultCriteriaList.size()) {
            // A usable index runs from 0 to size - 1. Anything else ends in
            // IndexOutOfBoundsException.
            throw new IndexOutOfBoundsException();
        }
        
        return (LocationEventMatchingCriteriaComplexType) _locationDefaultCriteriaList.get(index);
    }

    /**
     * Method getLocationDefaultCriteria.Returns the contents of
     * the collection in an Array.
     * 
     * @return LocationEventMatchingCriteriaComplexType
     */
    public LocationEventMatchingCriteriaComplexType[] getLocationDefaultCriteria()
    {
        // Builds a fresh array of the current elements. Changing its slots does not touch the
        // list, though the element objects are shared. An empty list gives length 0, never null.
        int size = this._locationDefaultCriteriaList.size();
        LocationEventMatchingCriteriaComplexType[] mArray = new LocationEventMatchingCriteriaComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (LocationEventMatchingCriteriaComplexType) this._locationDefaultCriteriaList.get(index);
        }
        return mArray;
    }

    /**
     * Method getLocationDefaultCriteriaCount.
     * 
     * @return int
     */
    public int getLocationDefaultCriteriaCount()
    {
        return this._locationDefaultCriteriaList.size();
    }

    /**
     * Method getTimeSeriesSet.
     * 
     * @param index
     * @return TimeSeriesSetComplexType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public TimeSeriesSetComplexType getTimeSeriesSet(final int index)
    throws IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > this._timeSeriesSetList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (TimeSeriesSetComplexType) _timeSeriesSetList.get(index);
    }

    /**
     * Method getTimeSeriesSet.Returns the contents of the
     * collection in an Array.
     * 
     * @return TimeSeriesSetComplexType
     */
    public TimeSeriesSetComplexType[] getTimeSeriesSet()
    {
        // Same copy rule as getLocationDefaultCriteria(): a new array each call, with shared
        // elements.
        int size = this._timeSeriesSetList.size();
        TimeSeriesSetComplexType[] mArray = new TimeSeriesSetComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (TimeSeriesSetComplexType) this._timeSeriesSetList.get(index);
        }
        return mArray;
    }

    /**
     * Method getTimeSeriesSetCount.
     * 
     * @return int
     */
    public int getTimeSeriesSetCount()
    {
        return this._timeSeriesSetList.size();
    }

    /**
     * Method isValid.
     * 
     * @return boolean
     */
    public boolean isValid()
    {
        // Only ValidationException becomes false. Any other exception thrown by validate() still
        // reaches the caller.
        try {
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
     * Method removeLocationDefaultCriteria.
     * 
     * @param vLocationDefaultCriteria
     * @return boolean
     */
    public boolean removeLocationDefaultCriteria(final LocationEventMatchingCriteriaComplexType vLocationDefaultCriteria)
    {
        // Removes only the first element equal to the argument by equals(). Returns false and
        // leaves the list unchanged when none matches.
        boolean removed = _locationDefaultCriteriaList.remove(vLocationDefaultCriteria);
        return removed;
    }

    /**
     * Method removeTimeSeriesSet.
     * 
     * @param vTimeSeriesSet
     * @return boolean
     */
    public boolean removeTimeSeriesSet(final TimeSeriesSetComplexType vTimeSeriesSet)
    {
        boolean removed = _timeSeriesSetList.remove(vTimeSeriesSet);
        return removed;
    }

    /**
     * Method setLocationDefaultCriteria.
     * 
     * @param index
     * @param vLocationDefaultCriteria
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setLocationDefaultCriteria(final int index, final LocationEventMatchingCriteriaComplexType vLocationDefaultCriteria)
    throws IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > this._locationDefaultCriteriaList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        // Replaces the element in place. The size stays the same, unlike the indexed
        // addLocationDefaultCriteria.
        this._locationDefaultCriteriaList.set(index, vLocationDefaultCriteria);
    }

    /**
     * Method setLocationDefaultCriteria.
     * 
     * @param vLocationDefaultCriteriaArray
     */
    public void setLocationDefaultCriteria(final LocationEventMatchingCriteriaComplexType[] vLocationDefaultCriteriaArray)
    {
        //-- copy array
        _locationDefaultCriteriaList.clear();
        
        // The list is cleared before the array is read, so a null array throws
        // NullPointerException with the list already empty. Example: an array of 3 leaves a count
        // of 3, whatever was there before.
        for (int i = 0; i < vLocationDefaultCriteriaArray.length; i++) {
                this._locationDefaultCriteriaList.add(vLocationDefaultCriteriaArray[i]);
        }
    }

    /**
     * Method setTimeSeriesSet.
     * 
     * @param index
     * @param vTimeSeriesSet
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setTimeSeriesSet(final int index, final TimeSeriesSetComplexType vTimeSeriesSet)
    throws IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > this._timeSeriesSetList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        this._timeSeriesSetList.set(index, vTimeSeriesSet);
    }

    /**
     * Method setTimeSeriesSet.
     * 
     * @param vTimeSeriesSetArray
     */
    public void setTimeSeriesSet(final TimeSeriesSetComplexType[] vTimeSeriesSetArray)
    {
        //-- copy array
        _timeSeriesSetList.clear();
        
        // Copies references, not objects. Null slots in the array become null entries.
        for (int i = 0; i < vTimeSeriesSetArray.length; i++) {
                this._timeSeriesSetList.add(vTimeSeriesSetArray[i]);
        }
    }

    /**
     * Method unmarshalThresholdSkillScoreGroupComplexTypeChoiceSequence.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return ThresholdSkillScoreGroupComplexTypeChoiceSequence
     */
    public static ThresholdSkillScoreGroupComplexTypeChoiceSequence unmarshalThresholdSkillScoreGroupComplexTypeChoiceSequence(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The cast holds because this class is passed to Castor as the target type.
        return (ThresholdSkillScoreGroupComplexTypeChoiceSequence) org.exolab.castor.xml.Unmarshaller.unmarshal(ThresholdSkillScoreGroupComplexTypeChoiceSequence.class, reader);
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
        // A new Validator is made each call, so no validation state carries over between calls.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
