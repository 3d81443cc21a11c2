package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Class TimeSeriesStatisticalFunctionComplexType.
 */
public class TimeSeriesStatisticalFunctionComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _function
     */
    private nl.ixvodex.fews.castor.types.StatisticalFunctionEnumStringType _function;

    /**
     * Field _ignoreMissings
     */
    private boolean _ignoreMissings = false;

    /**
     * keeps track of state for field: _ignoreMissings
     */
    private boolean _has_ignoreMissings;

    /**
     * Field _movingAccumulationTimeSpanList
     */
    private java.util.ArrayList _movingAccumulationTimeSpanList;

    /**
     * Field _timeStepList
     */
    private java.util.ArrayList _timeStepList;

    /**
     * Field _samplesList
     */
    private java.util.ArrayList _samplesList;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesStatisticalFunctionComplexType() {
        super();
        // All three lists are created eagerly, so every count getter returns 0 and every array
        // getter returns an empty array rather than null.
        _movingAccumulationTimeSpanList = new ArrayList();
        _timeStepList = new ArrayList();
        _samplesList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addMovingAccumulationTimeSpan(
            final nl.ixvodex.fews.castor.TimeSpanComplexType vMovingAccumulationTimeSpan)
    throws java.lang.IndexOutOfBoundsException {
        // Appends to the end. Nulls and duplicates are accepted by ArrayList, and a plain append
        // never throws the declared IndexOutOfBoundsException.
        this._movingAccumulationTimeSpanList.add(vMovingAccumulationTimeSpan);
    }

    /**
     * 
     * 
     * @param index
     * @param vMovingAccumulationTimeSpan
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addMovingAccumulationTimeSpan(
            final int index,
            final nl.ixvodex.fews.castor.TimeSpanComplexType vMovingAccumulationTimeSpan)
    throws java.lang.IndexOutOfBoundsException {
        // The index may range from 0 to size inclusive. With 2 spans, index 2 appends, and 3
        // throws from ArrayList.
        this._movingAccumulationTimeSpanList.add(index, vMovingAccumulationTimeSpan);
    }

    public void addSamples(
            final nl.ixvodex.fews.castor.SampleSpanComplexType vSamples)
    throws java.lang.IndexOutOfBoundsException {
        // Appends to the end. Nulls and duplicates are accepted.
        this._samplesList.add(vSamples);
    }

    /**
     * 
     * 
     * @param index
     * @param vSamples
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addSamples(
            final int index,
            final nl.ixvodex.fews.castor.SampleSpanComplexType vSamples)
    throws java.lang.IndexOutOfBoundsException {
        // The index may range from 0 to size inclusive. Later elements shift up by one.
        this._samplesList.add(index, vSamples);
    }

    public void addTimeStep(
            final nl.ixvodex.fews.castor.TimeStepComplexType vTimeStep)
    throws java.lang.IndexOutOfBoundsException {
        // Appends to the end. Nulls and duplicates are accepted.
        this._timeStepList.add(vTimeStep);
    }

    /**
     * 
     * 
     * @param index
     * @param vTimeStep
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTimeStep(
            final int index,
            final nl.ixvodex.fews.castor.TimeStepComplexType vTimeStep)
    throws java.lang.IndexOutOfBoundsException {
        // The index may range from 0 to size inclusive. Later elements shift up by one.
        this._timeStepList.add(index, vTimeStep);
    }

    /**
     * Method clearMovingAccumulationTimeSpan.
     */
    public void clearMovingAccumulationTimeSpan(
    ) {
        // Empties the list in place. The same list instance is kept, so enumerations already
        // handed out see the change.
        this._movingAccumulationTimeSpanList.clear();
    }

    /**
     * Method clearSamples.
     */
    public void clearSamples(
    ) {
        // Empties the samples list in place.
        this._samplesList.clear();
    }

    /**
     * Method clearTimeStep.
     */
    public void clearTimeStep(
    ) {
        // Empties the time step list in place.
        this._timeStepList.clear();
    }

    /**
     * Method deleteIgnoreMissings.
     */
    public void deleteIgnoreMissings(
    ) {
        // Only the has-flag is cleared. getIgnoreMissings() keeps returning the last value set.
        this._has_ignoreMissings= false;
    }

    /**
     * Method enumerateMovingAccumulationTimeSpan.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.TimeSpanComplexType elements
     */
    public java.util.Enumeration enumerateMovingAccumulationTimeSpan(
    ) {
        // Wraps a live iterator. Modifying this list during enumeration makes ArrayList's iterator
        // throw ConcurrentModificationException on the next step.
        return new org.exolab.castor.util.IteratorEnumeration(this._movingAccumulationTimeSpanList.iterator());
    }

    /**
     * Method enumerateSamples.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.SampleSpanComplexType elements
     */
    public java.util.Enumeration enumerateSamples(
    ) {
        // Wraps a live iterator over the samples list. The same modification rule applies.
        return new org.exolab.castor.util.IteratorEnumeration(this._samplesList.iterator());
    }

    /**
     * Method enumerateTimeStep.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.TimeStepComplexType elements
     */
    public java.util.Enumeration enumerateTimeStep(
    ) {
        // Wraps a live iterator over the time step list. The same modification rule applies.
        return new org.exolab.castor.util.IteratorEnumeration(this._timeStepList.iterator());
    }

    /**
     * Returns the value of field 'function'.
     * 
     * @return the value of field 'function'.
     */
    public nl.ixvodex.fews.castor.types.StatisticalFunctionEnumStringType getFunction(
    ) {
        // Null means no function has been set. Nothing is checked until validation.
        return this._function;
    }

    /**
     * Returns the value of field 'ignoreMissings'.
     * 
     * @return the value of field 'ignoreMissings'.
     */
    public boolean getIgnoreMissings(
    ) {
        // Returns false both when never set and when explicitly set false. hasIgnoreMissings()
        // tells the two apart.
        return this._ignoreMissings;
    }

    /**
     * Method getMovingAccumulationTimeSpan.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.TimeSpanComplexType at the given index
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getMovingAccumulationTimeSpan(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._movingAccumulationTimeSpanList.size()) {
            // Negative indices are rejected here before reaching the list.
            throw new IndexOutOfBoundsException();
        }

        // The cast is needed because the list is raw.
        return (nl.ixvodex.fews.castor.TimeSpanComplexType) _movingAccumulationTimeSpanList.get(index);
    }

    /**
     * Method getMovingAccumulationTimeSpan.Returns the contents of
     * the collection in an Array.  <p>Note:  Just in case the
     * collection contents are changing in another thread, we pass
     * a 0-length Array of the correct type into the API call. 
     * This way we <i>know</i> that the Array returned is of
     * exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType[] getMovingAccumulationTimeSpan(
    ) {
        nl.ixvodex.fews.castor.TimeSpanComplexType[] array = new nl.ixvodex.fews.castor.TimeSpanComplexType[0];
        // The zero-length typed array lets toArray allocate a new array of the right type and
        // exact size. For example, 3 spans yield a new array of length 3. It is a copy of the
        // list, but the elements are the same objects.
        return (nl.ixvodex.fews.castor.TimeSpanComplexType[]) this._movingAccumulationTimeSpanList.toArray(array);
    }

    /**
     * Method getMovingAccumulationTimeSpanCount.
     * 
     * @return the size of this collection
     */
    public int getMovingAccumulationTimeSpanCount(
    ) {
        // Counts entries, including any nulls that were added.
        return this._movingAccumulationTimeSpanList.size();
    }

    /**
     * Method getSamples.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.SampleSpanComplexType at the given
     * index
     */
    public nl.ixvodex.fews.castor.SampleSpanComplexType getSamples(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._samplesList.size()) {
            // Negative indices are rejected here before reaching the list.
            throw new IndexOutOfBoundsException();
        }

        // The cast is needed because the list is raw.
        return (nl.ixvodex.fews.castor.SampleSpanComplexType) _samplesList.get(index);
    }

    /**
     * Method getSamples.Returns the contents of the collection in
     * an Array.  <p>Note:  Just in case the collection contents
     * are changing in another thread, we pass a 0-length Array of
     * the correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.SampleSpanComplexType[] getSamples(
    ) {
        nl.ixvodex.fews.castor.SampleSpanComplexType[] array = new nl.ixvodex.fews.castor.SampleSpanComplexType[0];
        // Returns a new array sized to the list. Elements are shared with the list, not copied.
        return (nl.ixvodex.fews.castor.SampleSpanComplexType[]) this._samplesList.toArray(array);
    }

    /**
     * Method getSamplesCount.
     * 
     * @return the size of this collection
     */
    public int getSamplesCount(
    ) {
        return this._samplesList.size();
    }

    /**
     * Method getTimeStep.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.TimeStepComplexType at the given index
     */
    public nl.ixvodex.fews.castor.TimeStepComplexType getTimeStep(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._timeStepList.size()) {
            // Negative indices are rejected here before reaching the list.
            throw new IndexOutOfBoundsException();
        }

        // The cast is needed because the list is raw.
        return (nl.ixvodex.fews.castor.TimeStepComplexType) _timeStepList.get(index);
    }

    /**
     * Method getTimeStep.Returns the contents of the collection in
     * an Array.  <p>Note:  Just in case the collection contents
     * are changing in another thread, we pass a 0-length Array of
     * the correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.TimeStepComplexType[] getTimeStep(
    ) {
        nl.ixvodex.fews.castor.TimeStepComplexType[] array = new nl.ixvodex.fews.castor.TimeStepComplexType[0];
        // Returns a new array sized to the list. Elements are shared with the list, not copied.
        return (nl.ixvodex.fews.castor.TimeStepComplexType[]) this._timeStepList.toArray(array);
    }

    /**
     * Method getTimeStepCount.
     * 
     * @return the size of this collection
     */
    public int getTimeStepCount(
    ) {
        return this._timeStepList.size();
    }

    /**
     * Method hasIgnoreMissings.
     * 
     * @return true if field 'ignoreMissings' has been set
     */
    public boolean hasIgnoreMissings(
    ) {
        // True only after setIgnoreMissings() and before any deleteIgnoreMissings().
        return this._has_ignoreMissings;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Any schema violation is reported as false and the reason is discarded. Call
            // validate() to see which rule failed.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Marshalling can raise ValidationException when the object breaks the schema.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Same content as the Writer overload, sent as SAX events. IOException may also surface.
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * 
     * 
     * @param vMovingAccumulationTimeSpan
     * @return true if the object was removed from the collection.
     */
    public boolean removeMovingAccumulationTimeSpan(
            final nl.ixvodex.fews.castor.TimeSpanComplexType vMovingAccumulationTimeSpan) {
        // Matches by equals() and removes only the first match. It returns false when nothing
        // matches.
        boolean removed = _movingAccumulationTimeSpanList.remove(vMovingAccumulationTimeSpan);
        return removed;
    }

    /**
     * 
     * 
     * @param vSamples
     * @return true if the object was removed from the collection.
     */
    public boolean removeSamples(
            final nl.ixvodex.fews.castor.SampleSpanComplexType vSamples) {
        // Matches by equals() and removes only the first match. It returns false when nothing
        // matches.
        boolean removed = _samplesList.remove(vSamples);
        return removed;
    }

    /**
     * 
     * 
     * @param vTimeStep
     * @return true if the object was removed from the collection.
     */
    public boolean removeTimeStep(
            final nl.ixvodex.fews.castor.TimeStepComplexType vTimeStep) {
        // Matches by equals() and removes only the first match. It returns false when nothing
        // matches.
        boolean removed = _timeStepList.remove(vTimeStep);
        return removed;
    }

    /**
     * Sets the value of field 'function'.
     * 
     * @param function the value of field 'function'.
     */
    public void setFunction(
            final nl.ixvodex.fews.castor.types.StatisticalFunctionEnumStringType function) {
        // Null leaves the function unset.
        this._function = function;
    }

    /**
     * Sets the value of field 'ignoreMissings'.
     * 
     * @param ignoreMissings the value of field 'ignoreMissings'.
     */
    public void setIgnoreMissings(
            final boolean ignoreMissings) {
        this._ignoreMissings = ignoreMissings;
        // The has-flag is set even for false, so an explicit false is distinguishable from an
        // unset value.
        this._has_ignoreMissings = true;
    }

    /**
     * 
     * 
     * @param index
     * @param vMovingAccumulationTimeSpan
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setMovingAccumulationTimeSpan(
            final int index,
            final nl.ixvodex.fews.castor.TimeSpanComplexType vMovingAccumulationTimeSpan)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._movingAccumulationTimeSpanList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the element in place. The previous element is not returned.
        this._movingAccumulationTimeSpanList.set(index, vMovingAccumulationTimeSpan);
    }

    public void setMovingAccumulationTimeSpan(
            final nl.ixvodex.fews.castor.TimeSpanComplexType[] vMovingAccumulationTimeSpanArray) {
        //-- copy array
        _movingAccumulationTimeSpanList.clear();

        // The list is cleared before length is read, so a null array leaves the list empty and
        // then throws NullPointerException. Elements are stored by reference.
        for (int i = 0; i < vMovingAccumulationTimeSpanArray.length; i++) {
                this._movingAccumulationTimeSpanList.add(vMovingAccumulationTimeSpanArray[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vSamples
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setSamples(
            final int index,
            final nl.ixvodex.fews.castor.SampleSpanComplexType vSamples)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._samplesList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the element in place. The previous element is not returned.
        this._samplesList.set(index, vSamples);
    }

    public void setSamples(
            final nl.ixvodex.fews.castor.SampleSpanComplexType[] vSamplesArray) {
        //-- copy array
        _samplesList.clear();

        // The list is cleared first, so a null array leaves it empty before the
        // NullPointerException. Elements are stored by reference.
        for (int i = 0; i < vSamplesArray.length; i++) {
                this._samplesList.add(vSamplesArray[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vTimeStep
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setTimeStep(
            final int index,
            final nl.ixvodex.fews.castor.TimeStepComplexType vTimeStep)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._timeStepList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the element in place. The previous element is not returned.
        this._timeStepList.set(index, vTimeStep);
    }

    public void setTimeStep(
            final nl.ixvodex.fews.castor.TimeStepComplexType[] vTimeStepArray) {
        //-- copy array
        _timeStepList.clear();

        // The list is cleared first, so a null array leaves it empty before the
        // NullPointerException. Elements are stored by reference.
        for (int i = 0; i < vTimeStepArray.length; i++) {
                this._timeStepList.add(vTimeStepArray[i]);
        }
    }

    /**
     * Method unmarshalTimeSeriesStatisticalFunctionComplexType.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.TimeSeriesStatisticalFunctionComplexType
     */
    public static nl.ixvodex.fews.castor.TimeSeriesStatisticalFunctionComplexType unmarshalTimeSeriesStatisticalFunctionComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast matches the class the unmarshaller was asked to build. Absent repeated elements
        // leave their lists empty, not null.
        return (nl.ixvodex.fews.castor.TimeSeriesStatisticalFunctionComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TimeSeriesStatisticalFunctionComplexType.class, reader);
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
        // A new Validator per call, so validations share no state.
        validator.validate(this);
    }

}
