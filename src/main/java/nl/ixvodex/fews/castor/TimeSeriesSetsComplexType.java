package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Class TimeSeriesSetsComplexType.
 */
public class TimeSeriesSetsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _timeSeriesSetList
     */
    private java.util.ArrayList _timeSeriesSetList;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesSetsComplexType() {
        super();
        // The list is created eagerly, so getTimeSeriesSetCount() returns 0 and the array getter
        // returns an empty array rather than null.
        _timeSeriesSetList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addTimeSeriesSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType vTimeSeriesSet)
    throws java.lang.IndexOutOfBoundsException {
        // Appends to the end. Nulls and duplicates are accepted because ArrayList allows both.
        this._timeSeriesSetList.add(vTimeSeriesSet);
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
        // The index may range from 0 to size inclusive. With 3 elements, index 3 appends, and 4
        // throws from ArrayList.
        this._timeSeriesSetList.add(index, vTimeSeriesSet);
    }

    /**
     * Method clearTimeSeriesSet.
     */
    public void clearTimeSeriesSet(
    ) {
        // Empties the list in place. The same list instance is kept.
        this._timeSeriesSetList.clear();
    }

    /**
     * Method enumerateTimeSeriesSet.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.TimeSeriesSetComplexType elements
     */
    public java.util.Enumeration enumerateTimeSeriesSet(
    ) {
        // The enumeration wraps a live iterator over the list. Changing the list while enumerating
        // makes ArrayList's iterator throw ConcurrentModificationException on the next step.
        return new org.exolab.castor.util.IteratorEnumeration(this._timeSeriesSetList.iterator());
    }

    /**
     * Method getTimeSeriesSet.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.TimeSeriesSetComplexType at the given
     * index
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getTimeSeriesSet(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._timeSeriesSetList.size()) {
            // Negative indices are rejected here before reaching the list.
            throw new IndexOutOfBoundsException();
        }

        // The cast is needed because the list is raw and holds plain Objects.
        return (nl.ixvodex.fews.castor.TimeSeriesSetComplexType) _timeSeriesSetList.get(index);
    }

    /**
     * Method getTimeSeriesSet.Returns the contents of the
     * collection in an Array.  <p>Note:  Just in case the
     * collection contents are changing in another thread, we pass
     * a 0-length Array of the correct type into the API call. 
     * This way we <i>know</i> that the Array returned is of
     * exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] getTimeSeriesSet(
    ) {
        nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] array = new nl.ixvodex.fews.castor.TimeSeriesSetComplexType[0];
        // The returned array is a new copy. Replacing its slots leaves the list unchanged, but the
        // elements are the same objects.
        return (nl.ixvodex.fews.castor.TimeSeriesSetComplexType[]) this._timeSeriesSetList.toArray(array);
    }

    /**
     * Method getTimeSeriesSetCount.
     * 
     * @return the size of this collection
     */
    public int getTimeSeriesSetCount(
    ) {
        return this._timeSeriesSetList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * 
     * 
     * @param vTimeSeriesSet
     * @return true if the object was removed from the collection.
     */
    public boolean removeTimeSeriesSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType vTimeSeriesSet) {
        // Removal matches by equals() and drops only the first match. It returns false when no
        // element matches.
        boolean removed = _timeSeriesSetList.remove(vTimeSeriesSet);
        return removed;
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
        if (index < 0 || index > this._timeSeriesSetList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the element in place. The previous element is not returned to the caller.
        this._timeSeriesSetList.set(index, vTimeSeriesSet);
    }

    public void setTimeSeriesSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] vTimeSeriesSetArray) {
        //-- copy array
        _timeSeriesSetList.clear();

        // The list is already cleared before the array's length is read, so a null array leaves
        // the list empty and then throws NullPointerException. Elements are stored by reference,
        // not copied.
        for (int i = 0; i < vTimeSeriesSetArray.length; i++) {
                this._timeSeriesSetList.add(vTimeSeriesSetArray[i]);
        }
    }

    /**
     * Method unmarshalTimeSeriesSetsComplexType.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.TimeSeriesSetsComplexType
     */
    public static nl.ixvodex.fews.castor.TimeSeriesSetsComplexType unmarshalTimeSeriesSetsComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast matches the class the unmarshaller was asked to build. An XML file with no
        // timeSeriesSet elements yields an empty list, not null.
        return (nl.ixvodex.fews.castor.TimeSeriesSetsComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TimeSeriesSetsComplexType.class, reader);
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
