package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Holds two ordered lists (level thresholds, rate thresholds) and four single optional references.
 * The lists are never null. The single references start null and stay so until set.
 */
public class ThresholdsComplexType implements java.io.Serializable {
      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _levelThresholdList;

    /**
     * Both lists are raw ArrayLists, so element types rest on the typed method signatures and the
     * casts on read.
     */
    private java.util.ArrayList _rateThresholdList;

    private nl.ixvodex.fews.castor.MaxThresholdComplexType _maxThreshold;

    private nl.ixvodex.fews.castor.ForecastAvailableThresholdComplexType _forecastAvailableThreshold;

    private nl.ixvodex.fews.castor.ActionEventsComplexType _actionEvents;

    /**
     * This field and the three before it are not initialised, so their getters return null on a
     * fresh object.
     */
    private nl.ixvodex.fews.castor.ThresholdExpiryTimeComplexType _thresholdExpiryTime;


      //----------------/
     //- Constructors -/
    //----------------/

    public ThresholdsComplexType() {
        super();
        _levelThresholdList = new ArrayList();
        // Only the two lists are created here. An empty object has zero-length lists and no single
        // references.
        _rateThresholdList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vLevelThreshold
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addLevelThreshold(
            final nl.ixvodex.fews.castor.LevelThresholdComplexType vLevelThreshold)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end of the list. Duplicates are kept, and a null argument is stored as an
        // entry.
        _levelThresholdList.add(vLevelThreshold);
    }

    /**
     * 
     * 
     * @param index
     * @param vLevelThreshold
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addLevelThreshold(
            final int index,
            final nl.ixvodex.fews.castor.LevelThresholdComplexType vLevelThreshold)
    throws java.lang.IndexOutOfBoundsException {
        // The index may equal the current size, which appends. Later entries shift up by one. For
        // a list of 3, index 3 appends and index 4 makes ArrayList throw.
        _levelThresholdList.add(index, vLevelThreshold);
    }

    /**
     * 
     * 
     * @param vRateThreshold
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addRateThreshold(
            final nl.ixvodex.fews.castor.RateThresholdComplexType vRateThreshold)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end of the list. Duplicates are kept, and a null argument is stored as an
        // entry.
        _rateThresholdList.add(vRateThreshold);
    }

    /**
     * 
     * 
     * @param index
     * @param vRateThreshold
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addRateThreshold(
            final int index,
            final nl.ixvodex.fews.castor.RateThresholdComplexType vRateThreshold)
    throws java.lang.IndexOutOfBoundsException {
        // The index may equal the current size, which appends. Later entries shift up by one.
        _rateThresholdList.add(index, vRateThreshold);
    }

    /**
     * Method clearLevelThreshold.
     */
    public void clearLevelThreshold(
    ) {
        _levelThresholdList.clear();
    }

    /**
     * Method clearRateThreshold.
     */
    public void clearRateThreshold(
    ) {
        _rateThresholdList.clear();
    }

    /**
     * Method enumerateLevelThreshold.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.LevelThresholdComplexType elements
     */
    public java.util.Enumeration enumerateLevelThreshold(
    ) {
        // Wraps the live iterator, not a copy. Changing the list during enumeration makes the
        // ArrayList iterator throw ConcurrentModificationException on its next step.
        return new org.exolab.castor.util.IteratorEnumeration(_levelThresholdList.iterator());
    }

    /**
     * Method enumerateRateThreshold.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.RateThresholdComplexType elements
     */
    public java.util.Enumeration enumerateRateThreshold(
    ) {
        // Wraps the live iterator of the rate list, so the same fail-fast rule applies.
        return new org.exolab.castor.util.IteratorEnumeration(_rateThresholdList.iterator());
    }

    /**
     * Returns the value of field 'actionEvents'.
     * 
     * @return the value of field 'ActionEvents'.
     */
    public nl.ixvodex.fews.castor.ActionEventsComplexType getActionEvents(
    ) {
        // Returns the stored reference itself, so changes made through it are seen by this object.
        return this._actionEvents;
    }

    /**
     * Returns the value of field 'forecastAvailableThreshold'.
     * 
     * @return the value of field 'ForecastAvailableThreshold'.
     */
    public nl.ixvodex.fews.castor.ForecastAvailableThresholdComplexType getForecastAvailableThreshold(
    ) {
        return this._forecastAvailableThreshold;
    }

    /**
     * Returns the value of field 'levelThreshold'.
     * 
     * @param index
     * @return the value of field 'LevelThreshold'.
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.LevelThresholdComplexType getLevelThreshold(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
//-- check bounds for index
        if (index < 0 || index > _levelThresholdList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        // The cast is needed because the list is raw.
        return (nl.ixvodex.fews.castor.LevelThresholdComplexType) _levelThresholdList.get(index);
    }

    /**
     * Method getLevelThreshold.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents
     * change  after this Array has been instantiated, please be
     * aware that this Array is never updated after initial
     * instantiation.</p>
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.LevelThresholdComplexType[] getLevelThreshold(
    ) {
        // The array is sized to the list, so toArray fills and returns this same array. For 3
        // entries it returns a length-3 array. It is a snapshot that shares the element objects
        // and does not track later list changes.
        nl.ixvodex.fews.castor.LevelThresholdComplexType[] mArray = new nl.ixvodex.fews.castor.LevelThresholdComplexType[_levelThresholdList.size()];
        return (nl.ixvodex.fews.castor.LevelThresholdComplexType[]) _levelThresholdList.toArray(mArray);
    }

    /**
     * Method getLevelThresholdCount.
     * 
     * @return the size of this collection
     */
    public int getLevelThresholdCount(
    ) {
        return _levelThresholdList.size();
    }

    /**
     * Returns the value of field 'maxThreshold'.
     * 
     * @return the value of field 'MaxThreshold'.
     */
    public nl.ixvodex.fews.castor.MaxThresholdComplexType getMaxThreshold(
    ) {
        return this._maxThreshold;
    }

    /**
     * Returns the value of field 'rateThreshold'.
     * 
     * @param index
     * @return the value of field 'RateThreshold'.
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.RateThresholdComplexType getRateThreshold(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
//-- check bounds for index
        if (index < 0 || index > _rateThresholdList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (nl.ixvodex.fews.castor.RateThresholdComplexType) _rateThresholdList.get(index);
    }

    /**
     * Method getRateThreshold.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents
     * change  after this Array has been instantiated, please be
     * aware that this Array is never updated after initial
     * instantiation.</p>
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.RateThresholdComplexType[] getRateThreshold(
    ) {
        // Same snapshot rule: an exactly sized array is filled and returned, detached from later
        // list changes.
        nl.ixvodex.fews.castor.RateThresholdComplexType[] mArray = new nl.ixvodex.fews.castor.RateThresholdComplexType[_rateThresholdList.size()];
        return (nl.ixvodex.fews.castor.RateThresholdComplexType[]) _rateThresholdList.toArray(mArray);
    }

    /**
     * Method getRateThresholdCount.
     * 
     * @return the size of this collection
     */
    public int getRateThresholdCount(
    ) {
        return _rateThresholdList.size();
    }

    /**
     * Returns the value of field 'thresholdExpiryTime'.
     * 
     * @return the value of field 'ThresholdExpiryTime'.
     */
    public nl.ixvodex.fews.castor.ThresholdExpiryTimeComplexType getThresholdExpiryTime(
    ) {
        return this._thresholdExpiryTime;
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
     * Method removeLevelThreshold.
     * 
     * @param vLevelThreshold
     * @return true if the object was removed from the collection.
     */
    public boolean removeLevelThreshold(
            final nl.ixvodex.fews.castor.LevelThresholdComplexType vLevelThreshold) {
        // Matches by equals and removes only the first match, so later duplicates stay. With no
        // match it returns false and nothing changes.
        boolean removed = _levelThresholdList.remove(vLevelThreshold);
        return removed;
    }

    /**
     * Method removeRateThreshold.
     * 
     * @param vRateThreshold
     * @return true if the object was removed from the collection.
     */
    public boolean removeRateThreshold(
            final nl.ixvodex.fews.castor.RateThresholdComplexType vRateThreshold) {
        // Matches by equals and removes only the first match. With no match it returns false.
        boolean removed = _rateThresholdList.remove(vRateThreshold);
        return removed;
    }

    /**
     * Sets the value of field 'actionEvents'.
     * 
     * @param actionEvents the value of field 'actionEvents'.
     */
    public void setActionEvents(
            final nl.ixvodex.fews.castor.ActionEventsComplexType actionEvents) {
        // Keeps the reference, not a copy. Null clears the field.
        this._actionEvents = actionEvents;
    }

    /**
     * Sets the value of field 'forecastAvailableThreshold'.
     * 
     * @param forecastAvailableThreshold the value of field
     * 'forecastAvailableThreshold'.
     */
    public void setForecastAvailableThreshold(
            final nl.ixvodex.fews.castor.ForecastAvailableThresholdComplexType forecastAvailableThreshold) {
        this._forecastAvailableThreshold = forecastAvailableThreshold;
    }

    /**
     * 
     * 
     * @param index
     * @param vLevelThreshold
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setLevelThreshold(
            final int index,
            final nl.ixvodex.fews.castor.LevelThresholdComplexType vLevelThreshold)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _levelThresholdList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry in place, and the list size is unchanged.
        _levelThresholdList.set(index, vLevelThreshold);
    }

    /**
     * 
     * 
     * @param levelThresholdArray
     */
    public void setLevelThreshold(
            final nl.ixvodex.fews.castor.LevelThresholdComplexType[] levelThresholdArray) {
        //-- copy array
        _levelThresholdList.clear();
        
        // The list is cleared first so the array replaces the old contents. Copying element by
        // element keeps the list independent of the passed array. Null elements are stored as
        // entries.
        for (int i = 0; i < levelThresholdArray.length; i++) {
            _levelThresholdList.add(levelThresholdArray[i]);
        }
    }

    /**
     * Sets the value of field 'maxThreshold'.
     * 
     * @param maxThreshold the value of field 'maxThreshold'.
     */
    public void setMaxThreshold(
            final nl.ixvodex.fews.castor.MaxThresholdComplexType maxThreshold) {
        // Keeps the reference, not a copy. Null clears the field.
        this._maxThreshold = maxThreshold;
    }

    /**
     * 
     * 
     * @param index
     * @param vRateThreshold
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setRateThreshold(
            final int index,
            final nl.ixvodex.fews.castor.RateThresholdComplexType vRateThreshold)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _rateThresholdList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry in place, and the list size is unchanged.
        _rateThresholdList.set(index, vRateThreshold);
    }

    /**
     * 
     * 
     * @param rateThresholdArray
     */
    public void setRateThreshold(
            final nl.ixvodex.fews.castor.RateThresholdComplexType[] rateThresholdArray) {
        //-- copy array
        _rateThresholdList.clear();
        
        // The list is cleared first so the array replaces the old contents. Elements are copied
        // one at a time into the existing list.
        for (int i = 0; i < rateThresholdArray.length; i++) {
            _rateThresholdList.add(rateThresholdArray[i]);
        }
    }

    /**
     * Sets the value of field 'thresholdExpiryTime'.
     * 
     * @param thresholdExpiryTime the value of field
     * 'thresholdExpiryTime'.
     */
    public void setThresholdExpiryTime(
            final nl.ixvodex.fews.castor.ThresholdExpiryTimeComplexType thresholdExpiryTime) {
        // Keeps the reference, not a copy. Null clears the field.
        this._thresholdExpiryTime = thresholdExpiryTime;
    }

    /**
     * Method unmarshalThresholdsComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ThresholdsComplexType
     */
    public static nl.ixvodex.fews.castor.ThresholdsComplexType unmarshalThresholdsComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Unmarshaller.unmarshal returns Object, hence the cast to this class.
        return (nl.ixvodex.fews.castor.ThresholdsComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ThresholdsComplexType.class, reader);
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
        // A new Validator is made on every call. A normal return means the object passed, and
        // failure comes only as the thrown ValidationException.
        validator.validate(this);
    }

}
