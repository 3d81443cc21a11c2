package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Holds an id, name and description, three ordered lists (level threshold values, rate threshold
 * values, time series sets) and three single optional references. The lists are never null. The
 * single fields stay null until their setters are called.
 */
public class ThresholdValueSetComplexType implements java.io.Serializable {
      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    /**
     * The String fields and the three single-object fields have no default, so each getter returns
     * null until its setter has run.
     */
    private java.lang.String _name;

    private java.lang.String _description;

    /**
     * The three lists are raw ArrayLists, so element types rest on the typed method signatures and
     * the casts on read.
     */
    private java.util.ArrayList _levelThresholdValueList;

    private java.util.ArrayList _rateThresholdValueList;

    private nl.ixvodex.fews.castor.MaxThresholdValueComplexType _maxThresholdValue;

    private nl.ixvodex.fews.castor.ForecastAvailableValueComplexType _forecastAvailableThresholdValue;

    private java.util.ArrayList _timeSeriesSetList;

    private nl.ixvodex.fews.castor.RatingCurveMappingComplexType _ratingCurve;


      //----------------/
     //- Constructors -/
    //----------------/

    public ThresholdValueSetComplexType() {
        super();
        _levelThresholdValueList = new ArrayList();
        _rateThresholdValueList = new ArrayList();
        // Only the lists are created here, so an empty object has zero-length lists and null
        // single fields.
        _timeSeriesSetList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vLevelThresholdValue
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addLevelThresholdValue(
            final nl.ixvodex.fews.castor.LevelThresholdValueComplexType vLevelThresholdValue)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end of the list. Duplicates are kept, and a null argument is stored as an
        // entry.
        _levelThresholdValueList.add(vLevelThresholdValue);
    }

    /**
     * 
     * 
     * @param index
     * @param vLevelThresholdValue
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addLevelThresholdValue(
            final int index,
            final nl.ixvodex.fews.castor.LevelThresholdValueComplexType vLevelThresholdValue)
    throws java.lang.IndexOutOfBoundsException {
        // The index may equal the current size, which appends. Later entries shift up by one. For
        // a list of 4, index 4 appends and index 5 makes ArrayList throw.
        _levelThresholdValueList.add(index, vLevelThresholdValue);
    }

    /**
     * 
     * 
     * @param vRateThresholdValue
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addRateThresholdValue(
            final nl.ixvodex.fews.castor.RateThresholdValueComplexType vRateThresholdValue)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end of the list. Duplicates are kept, and a null argument is stored as an
        // entry.
        _rateThresholdValueList.add(vRateThresholdValue);
    }

    /**
     * 
     * 
     * @param index
     * @param vRateThresholdValue
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addRateThresholdValue(
            final int index,
            final nl.ixvodex.fews.castor.RateThresholdValueComplexType vRateThresholdValue)
    throws java.lang.IndexOutOfBoundsException {
        // The index may equal the current size, which appends. Later entries shift up by one.
        _rateThresholdValueList.add(index, vRateThresholdValue);
    }

    /**
     * 
     * 
     * @param vTimeSeriesSet
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTimeSeriesSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType vTimeSeriesSet)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end of the list. Duplicates are kept, and a null argument is stored as an
        // entry.
        _timeSeriesSetList.add(vTimeSeriesSet);
    }

    /**
     * 
     * 
     * @param index
     * @param vTimeSeriesSet
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTimeSeriesSet(
            final int index,
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType vTimeSeriesSet)
    throws java.lang.IndexOutOfBoundsException {
        // The index may equal the current size, which appends. Later entries shift up by one.
        _timeSeriesSetList.add(index, vTimeSeriesSet);
    }

    /**
     * Method clearLevelThresholdValue.
     */
    public void clearLevelThresholdValue(
    ) {
        _levelThresholdValueList.clear();
    }

    /**
     * Method clearRateThresholdValue.
     */
    public void clearRateThresholdValue(
    ) {
        _rateThresholdValueList.clear();
    }

    /**
     * Method clearTimeSeriesSet.
     */
    public void clearTimeSeriesSet(
    ) {
        _timeSeriesSetList.clear();
    }

    /**
     * Method enumerateLevelThresholdValue.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.LevelThresholdValueComplexType
     * elements
     */
    public java.util.Enumeration enumerateLevelThresholdValue(
    ) {
        // Wraps the live iterator, not a copy. Changing this list during enumeration makes the
        // ArrayList iterator throw ConcurrentModificationException on its next step.
        return new org.exolab.castor.util.IteratorEnumeration(_levelThresholdValueList.iterator());
    }

    /**
     * Method enumerateRateThresholdValue.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.RateThresholdValueComplexType
     * elements
     */
    public java.util.Enumeration enumerateRateThresholdValue(
    ) {
        // Wraps the live iterator of the rate list, so the same fail-fast rule applies.
        return new org.exolab.castor.util.IteratorEnumeration(_rateThresholdValueList.iterator());
    }

    /**
     * Method enumerateTimeSeriesSet.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.TimeSeriesSetComplexType elements
     */
    public java.util.Enumeration enumerateTimeSeriesSet(
    ) {
        // Wraps the live iterator of the time series list, so the same fail-fast rule applies.
        return new org.exolab.castor.util.IteratorEnumeration(_timeSeriesSetList.iterator());
    }

    /**
     * Returns the value of field 'description'.
     * 
     * @return the value of field 'Description'.
     */
    public java.lang.String getDescription(
    ) {
        return this._description;
    }

    /**
     * Returns the value of field
     * 'forecastAvailableThresholdValue'.
     * 
     * @return the value of field 'ForecastAvailableThresholdValue'
     * .
     */
    public nl.ixvodex.fews.castor.ForecastAvailableValueComplexType getForecastAvailableThresholdValue(
    ) {
        // Returns the stored reference itself, so changes made through it are seen by this object.
        return this._forecastAvailableThresholdValue;
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
    }

    /**
     * Returns the value of field 'levelThresholdValue'.
     * 
     * @param index
     * @return the value of field 'LevelThresholdValue'.
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.LevelThresholdValueComplexType getLevelThresholdValue(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
//-- check bounds for index
        if (index < 0 || index > _levelThresholdValueList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        // The cast is needed because the list is raw.
        return (nl.ixvodex.fews.castor.LevelThresholdValueComplexType) _levelThresholdValueList.get(index);
    }

    /**
     * Method getLevelThresholdValue.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents
     * change  after this Array has been instantiated, please be
     * aware that this Array is never updated after initial
     * instantiation.</p>
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.LevelThresholdValueComplexType[] getLevelThresholdValue(
    ) {
        // The array is sized to the list, so toArray fills and returns this same array. For 2
        // entries it returns a length-2 array. It is a snapshot that shares the element objects,
        // and later list changes don't show in it.
        nl.ixvodex.fews.castor.LevelThresholdValueComplexType[] mArray = new nl.ixvodex.fews.castor.LevelThresholdValueComplexType[_levelThresholdValueList.size()];
        return (nl.ixvodex.fews.castor.LevelThresholdValueComplexType[]) _levelThresholdValueList.toArray(mArray);
    }

    /**
     * Method getLevelThresholdValueCount.
     * 
     * @return the size of this collection
     */
    public int getLevelThresholdValueCount(
    ) {
        return _levelThresholdValueList.size();
    }

    /**
     * Returns the value of field 'maxThresholdValue'.
     * 
     * @return the value of field 'MaxThresholdValue'.
     */
    public nl.ixvodex.fews.castor.MaxThresholdValueComplexType getMaxThresholdValue(
    ) {
        return this._maxThresholdValue;
    }

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName(
    ) {
        return this._name;
    }

    /**
     * Returns the value of field 'rateThresholdValue'.
     * 
     * @param index
     * @return the value of field 'RateThresholdValue'.
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.RateThresholdValueComplexType getRateThresholdValue(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
//-- check bounds for index
        if (index < 0 || index > _rateThresholdValueList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (nl.ixvodex.fews.castor.RateThresholdValueComplexType) _rateThresholdValueList.get(index);
    }

    /**
     * Method getRateThresholdValue.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents
     * change  after this Array has been instantiated, please be
     * aware that this Array is never updated after initial
     * instantiation.</p>
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.RateThresholdValueComplexType[] getRateThresholdValue(
    ) {
        // Same snapshot rule as the level array: the array is sized exactly, so toArray returns it
        // filled, and it does not track later list changes.
        nl.ixvodex.fews.castor.RateThresholdValueComplexType[] mArray = new nl.ixvodex.fews.castor.RateThresholdValueComplexType[_rateThresholdValueList.size()];
        return (nl.ixvodex.fews.castor.RateThresholdValueComplexType[]) _rateThresholdValueList.toArray(mArray);
    }

    /**
     * Method getRateThresholdValueCount.
     * 
     * @return the size of this collection
     */
    public int getRateThresholdValueCount(
    ) {
        return _rateThresholdValueList.size();
    }

    /**
     * Returns the value of field 'ratingCurve'.
     * 
     * @return the value of field 'RatingCurve'.
     */
    public nl.ixvodex.fews.castor.RatingCurveMappingComplexType getRatingCurve(
    ) {
        return this._ratingCurve;
    }

    /**
     * Returns the value of field 'timeSeriesSet'.
     * 
     * @param index
     * @return the value of field 'TimeSeriesSet'.
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getTimeSeriesSet(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
//-- check bounds for index
        if (index < 0 || index > _timeSeriesSetList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (nl.ixvodex.fews.castor.TimeSeriesSetComplexType) _timeSeriesSetList.get(index);
    }

    /**
     * Method getTimeSeriesSet.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents
     * change  after this Array has been instantiated, please be
     * aware that this Array is never updated after initial
     * instantiation.</p>
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] getTimeSeriesSet(
    ) {
        // Same snapshot rule: an exactly sized array is filled and returned, and it is detached
        // from later list changes.
        nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] mArray = new nl.ixvodex.fews.castor.TimeSeriesSetComplexType[_timeSeriesSetList.size()];
        return (nl.ixvodex.fews.castor.TimeSeriesSetComplexType[]) _timeSeriesSetList.toArray(mArray);
    }

    /**
     * Method getTimeSeriesSetCount.
     * 
     * @return the size of this collection
     */
    public int getTimeSeriesSetCount(
    ) {
        return _timeSeriesSetList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Only ValidationException is turned into false. Any other exception from validation
            // propagates.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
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
     * Method removeLevelThresholdValue.
     * 
     * @param vLevelThresholdValue
     * @return true if the object was removed from the collection.
     */
    public boolean removeLevelThresholdValue(
            final nl.ixvodex.fews.castor.LevelThresholdValueComplexType vLevelThresholdValue) {
        // Matches by equals and removes only the first match, so duplicates after it stay. With no
        // match it returns false and nothing changes.
        boolean removed = _levelThresholdValueList.remove(vLevelThresholdValue);
        return removed;
    }

    /**
     * Method removeRateThresholdValue.
     * 
     * @param vRateThresholdValue
     * @return true if the object was removed from the collection.
     */
    public boolean removeRateThresholdValue(
            final nl.ixvodex.fews.castor.RateThresholdValueComplexType vRateThresholdValue) {
        // Matches by equals and removes only the first match. With no match it returns false.
        boolean removed = _rateThresholdValueList.remove(vRateThresholdValue);
        return removed;
    }

    /**
     * Method removeTimeSeriesSet.
     * 
     * @param vTimeSeriesSet
     * @return true if the object was removed from the collection.
     */
    public boolean removeTimeSeriesSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType vTimeSeriesSet) {
        // Matches by equals and removes only the first match. With no match it returns false.
        boolean removed = _timeSeriesSetList.remove(vTimeSeriesSet);
        return removed;
    }

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(
            final java.lang.String description) {
        // Stores the argument as given. Null clears the field back to its initial state.
        this._description = description;
    }

    /**
     * Sets the value of field 'forecastAvailableThresholdValue'.
     * 
     * @param forecastAvailableThresholdValue the value of field
     * 'forecastAvailableThresholdValue'.
     */
    public void setForecastAvailableThresholdValue(
            final nl.ixvodex.fews.castor.ForecastAvailableValueComplexType forecastAvailableThresholdValue) {
        // Keeps the reference, not a copy, so later changes to the passed object show through this
        // one. Null clears the field.
        this._forecastAvailableThresholdValue = forecastAvailableThresholdValue;
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final java.lang.String id) {
        // Stores the argument as given, with no check for null or empty text.
        this._id = id;
    }

    /**
     * 
     * 
     * @param index
     * @param vLevelThresholdValue
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setLevelThresholdValue(
            final int index,
            final nl.ixvodex.fews.castor.LevelThresholdValueComplexType vLevelThresholdValue)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _levelThresholdValueList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry in place without shifting others, so the list size stays the same.
        _levelThresholdValueList.set(index, vLevelThresholdValue);
    }

    /**
     * 
     * 
     * @param levelThresholdValueArray
     */
    public void setLevelThresholdValue(
            final nl.ixvodex.fews.castor.LevelThresholdValueComplexType[] levelThresholdValueArray) {
        //-- copy array
        _levelThresholdValueList.clear();
        
        // The list is cleared first so the array replaces the old contents. Copying element by
        // element keeps the list independent of the passed array. Null elements are stored as
        // entries.
        for (int i = 0; i < levelThresholdValueArray.length; i++) {
            _levelThresholdValueList.add(levelThresholdValueArray[i]);
        }
    }

    /**
     * Sets the value of field 'maxThresholdValue'.
     * 
     * @param maxThresholdValue the value of field
     * 'maxThresholdValue'.
     */
    public void setMaxThresholdValue(
            final nl.ixvodex.fews.castor.MaxThresholdValueComplexType maxThresholdValue) {
        // Keeps the reference, not a copy. Null clears the field.
        this._maxThresholdValue = maxThresholdValue;
    }

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(
            final java.lang.String name) {
        this._name = name;
    }

    /**
     * 
     * 
     * @param index
     * @param vRateThresholdValue
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setRateThresholdValue(
            final int index,
            final nl.ixvodex.fews.castor.RateThresholdValueComplexType vRateThresholdValue)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _rateThresholdValueList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry in place, and the list size is unchanged.
        _rateThresholdValueList.set(index, vRateThresholdValue);
    }

    /**
     * 
     * 
     * @param rateThresholdValueArray
     */
    public void setRateThresholdValue(
            final nl.ixvodex.fews.castor.RateThresholdValueComplexType[] rateThresholdValueArray) {
        //-- copy array
        _rateThresholdValueList.clear();
        
        // The list is cleared first so the array replaces the old contents. Elements are copied
        // one at a time into the existing list.
        for (int i = 0; i < rateThresholdValueArray.length; i++) {
            _rateThresholdValueList.add(rateThresholdValueArray[i]);
        }
    }

    /**
     * Sets the value of field 'ratingCurve'.
     * 
     * @param ratingCurve the value of field 'ratingCurve'.
     */
    public void setRatingCurve(
            final nl.ixvodex.fews.castor.RatingCurveMappingComplexType ratingCurve) {
        // Keeps the reference, not a copy. Null clears the field.
        this._ratingCurve = ratingCurve;
    }

    /**
     * 
     * 
     * @param index
     * @param vTimeSeriesSet
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setTimeSeriesSet(
            final int index,
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType vTimeSeriesSet)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _timeSeriesSetList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry in place, and the list size is unchanged.
        _timeSeriesSetList.set(index, vTimeSeriesSet);
    }

    /**
     * 
     * 
     * @param timeSeriesSetArray
     */
    public void setTimeSeriesSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] timeSeriesSetArray) {
        //-- copy array
        _timeSeriesSetList.clear();
        
        // The list is cleared first so the array replaces the old contents. Elements are copied
        // one at a time into the existing list.
        for (int i = 0; i < timeSeriesSetArray.length; i++) {
            _timeSeriesSetList.add(timeSeriesSetArray[i]);
        }
    }

    /**
     * Method unmarshalThresholdValueSetComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ThresholdValueSetComplexType
     */
    public static nl.ixvodex.fews.castor.ThresholdValueSetComplexType unmarshalThresholdValueSetComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Unmarshaller.unmarshal returns Object, hence the cast to this class.
        return (nl.ixvodex.fews.castor.ThresholdValueSetComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ThresholdValueSetComplexType.class, reader);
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
        // A new Validator is made on every call. A normal return means the object passed.
        validator.validate(this);
    }

}
