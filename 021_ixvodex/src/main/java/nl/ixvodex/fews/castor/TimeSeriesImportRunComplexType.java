package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class TimeSeriesImportRunComplexType.
 */
@SuppressWarnings("all")
public class TimeSeriesImportRunComplexType implements java.io.Serializable {

    //--- field ---
    private TimeSeriesImportGeneralComplexType _general;
    /**
     * Every list is created with the object and never reassigned, so the count, array and
     * enumerate methods never meet null. An empty list gives a count of 0, an empty array and an
     * enumeration with no elements. The lists are untyped, but every method here that puts
     * elements in takes the matching element type, so the casts in the getters hold for anything
     * added through this class.
     */
    private java.util.ArrayList _toleranceList = new java.util.ArrayList();
    private java.util.ArrayList _startTimeShiftList = new java.util.ArrayList();
    private java.util.ArrayList _timeSeriesSetList = new java.util.ArrayList();
    private java.util.ArrayList _externUnitList = new java.util.ArrayList();
    private java.util.ArrayList _gribRecordTimeIgnoreList = new java.util.ArrayList();
    private java.util.ArrayList _interpolateSerieList = new java.util.ArrayList();

    /**
     * Adds an externUnit
     * 
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @param vExternUnit
     */
    public void addExternUnit(final ExternUnit vExternUnit)
            throws java.lang.IndexOutOfBoundsException {
        // Appending never fails on the index, despite the declared exception. The list keeps
        // insertion order, and null is stored like any other element.
        _externUnitList.add(vExternUnit);
    }

    /**
     * Adds an externUnit
     * 
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @param index
     * @param vExternUnit
     */
    public void addExternUnit(final int index, final ExternUnit vExternUnit)
            throws java.lang.IndexOutOfBoundsException {
        // Inserting shifts the element at index and all after it up by one. Index may equal the
        // current count to append. For example, with 3 entries index 3 appends, while index 4
        // makes the list throw IndexOutOfBoundsException.
        _externUnitList.add(index, vExternUnit);
    }

    /**
     * Adds a gribRecordTimeIgnore
     * 
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @param vGribRecordTimeIgnore
     */
    public void addGribRecordTimeIgnore(final GribRecordTimeIgnore vGribRecordTimeIgnore)
            throws java.lang.IndexOutOfBoundsException {
        _gribRecordTimeIgnoreList.add(vGribRecordTimeIgnore);
    }

    /**
     * Adds a gribRecordTimeIgnore
     * 
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @param index
     * @param vGribRecordTimeIgnore
     */
    public void addGribRecordTimeIgnore(final int index, final GribRecordTimeIgnore vGribRecordTimeIgnore)
            throws java.lang.IndexOutOfBoundsException {
        // Inserts and shifts later elements up by one; with n entries the valid range is 0 to n,
        // and n appends.
        _gribRecordTimeIgnoreList.add(index, vGribRecordTimeIgnore);
    }

    /**
     * Adds an interpolateSerie
     * 
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @param vInterpolateSerie
     */
    public void addInterpolateSerie(final InterpolateSerie vInterpolateSerie)
            throws java.lang.IndexOutOfBoundsException {
        _interpolateSerieList.add(vInterpolateSerie);
    }

    /**
     * Adds an interpolateSerie
     * 
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @param index
     * @param vInterpolateSerie
     */
    public void addInterpolateSerie(final int index, final InterpolateSerie vInterpolateSerie)
            throws java.lang.IndexOutOfBoundsException {
        // Inserts and shifts later elements up by one; with n entries the valid range is 0 to n,
        // and n appends.
        _interpolateSerieList.add(index, vInterpolateSerie);
    }

    /**
     * Adds a startTimeShift
     * 
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @param vStartTimeShift
     */
    public void addStartTimeShift(final TimeSeriesImporStartTimeShiftComplexType vStartTimeShift)
            throws java.lang.IndexOutOfBoundsException {
        _startTimeShiftList.add(vStartTimeShift);
    }

    /**
     * Adds a startTimeShift
     * 
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @param index
     * @param vStartTimeShift
     */
    public void addStartTimeShift(final int index, final TimeSeriesImporStartTimeShiftComplexType vStartTimeShift)
            throws java.lang.IndexOutOfBoundsException {
        // Inserts and shifts later elements up by one; with n entries the valid range is 0 to n,
        // and n appends.
        _startTimeShiftList.add(index, vStartTimeShift);
    }

    /**
     * Adds a timeSeriesSet
     * 
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @param vTimeSeriesSet
     */
    public void addTimeSeriesSet(final TimeSeriesSetComplexType vTimeSeriesSet)
            throws java.lang.IndexOutOfBoundsException {
        _timeSeriesSetList.add(vTimeSeriesSet);
    }

    /**
     * Adds a timeSeriesSet
     * 
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @param index
     * @param vTimeSeriesSet
     */
    public void addTimeSeriesSet(final int index, final TimeSeriesSetComplexType vTimeSeriesSet)
            throws java.lang.IndexOutOfBoundsException {
        // Inserts and shifts later elements up by one; with n entries the valid range is 0 to n,
        // and n appends.
        _timeSeriesSetList.add(index, vTimeSeriesSet);
    }

    /**
     * Adds a tolerance
     * 
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @param vTolerance
     */
    public void addTolerance(final TimeStampToleranceComplexType vTolerance)
            throws java.lang.IndexOutOfBoundsException {
        _toleranceList.add(vTolerance);
    }

    /**
     * Adds a tolerance
     * 
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @param index
     * @param vTolerance
     */
    public void addTolerance(final int index, final TimeStampToleranceComplexType vTolerance)
            throws java.lang.IndexOutOfBoundsException {
        // Inserts and shifts later elements up by one; with n entries the valid range is 0 to n,
        // and n appends.
        _toleranceList.add(index, vTolerance);
    }

    /**
     * Method clearExternUnit
     */
    public void clearExternUnit() {
        // Empties the list but keeps the list object, so the count drops to 0 and later adds start
        // again at index 0.
        _externUnitList.clear();
    }

    /**
     * Method clearGribRecordTimeIgnore
     */
    public void clearGribRecordTimeIgnore() {
        _gribRecordTimeIgnoreList.clear();
    }

    /**
     * Method clearInterpolateSerie
     */
    public void clearInterpolateSerie() {
        _interpolateSerieList.clear();
    }

    /**
     * Method clearStartTimeShift
     */
    public void clearStartTimeShift() {
        _startTimeShiftList.clear();
    }

    /**
     * Method clearTimeSeriesSet
     */
    public void clearTimeSeriesSet() {
        _timeSeriesSetList.clear();
    }

    /**
     * Method clearTolerance
     */
    public void clearTolerance() {
        _toleranceList.clear();
    }

    //--- java.util.Enumeration (ExternUnit) ---

    /**
     * Method enumerateExternUnit.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration enumerateExternUnit() {
        // The enumeration walks the live list, not a copy. If an element is added or removed
        // before it finishes, the list's fail-fast iterator throws ConcurrentModificationException
        // on the next step.
        return new org.exolab.castor.util.IteratorEnumeration(_externUnitList.iterator());
    }

    //--- java.util.Enumeration (GribRecordTimeIgnore) ---

    /**
     * Method enumerateGribRecordTimeIgnore.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration enumerateGribRecordTimeIgnore() {
        // Walks the live list, not a copy; changing the list mid-walk makes the next step throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_gribRecordTimeIgnoreList.iterator());
    }

    //--- java.util.Enumeration (InterpolateSerie) ---

    /**
     * Method enumerateInterpolateSerie.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration enumerateInterpolateSerie() {
        // Walks the live list, not a copy; changing the list mid-walk makes the next step throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_interpolateSerieList.iterator());
    }

    //--- java.util.Enumeration (TimeSeriesImporStartTimeShiftComplexType) ---

    /**
     * Method enumerateStartTimeShift.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration enumerateStartTimeShift() {
        // Walks the live list, not a copy; changing the list mid-walk makes the next step throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_startTimeShiftList.iterator());
    }

    //--- java.util.Enumeration (TimeSeriesSetComplexType) ---

    /**
     * Method enumerateTimeSeriesSet.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration enumerateTimeSeriesSet() {
        // Walks the live list, not a copy; changing the list mid-walk makes the next step throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_timeSeriesSetList.iterator());
    }

    //--- java.util.Enumeration (TimeStampToleranceComplexType) ---

    /**
     * Method enumerateTolerance.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration enumerateTolerance() {
        // Walks the live list, not a copy; changing the list mid-walk makes the next step throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_toleranceList.iterator());
    }

    //--- ExternUnit (get) ---

    /**
     * Method getExternUnit.
     * 
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @param index
     * @return the value of the ExternUnit at the given index
     */
    public ExternUnit getExternUnit(final int index)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _externUnitList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (ExternUnit) _externUnitList.get(index);
    }

    //--- ExternUnit[] (get Collection) ---

    /**
     * Method getExternUnit.Returns the contents of the collection
     * in an Array.
     * 
     * @return this collection as an Array
     */
    public ExternUnit[] getExternUnit() {
        int size = _externUnitList.size();
        // A fresh array is built on each call. Replacing its slots does not change the list, but
        // the element objects are the same ones the list holds.
        ExternUnit[] mArray = new ExternUnit[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ExternUnit) _externUnitList.get(index);
        }
        return mArray;
    }

    /**
     * Method getExternUnitCount.
     * 
     * @return the size of this collection
     */
    public int getExternUnitCount() {
        return _externUnitList.size();
    }

    /**
     * Returns the value of field 'general'.
     * 
     * @return the value of field 'General'.
     */
    public TimeSeriesImportGeneralComplexType getGeneral() {
        // Stays null until setGeneral is called; nothing in this class supplies a default.
        return _general;
    }

    //--- GribRecordTimeIgnore (get) ---

    /**
     * Method getGribRecordTimeIgnore.
     * 
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @param index
     * @return the value of the GribRecordTimeIgnore at the given
     * index
     */
    public GribRecordTimeIgnore getGribRecordTimeIgnore(final int index)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _gribRecordTimeIgnoreList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (GribRecordTimeIgnore) _gribRecordTimeIgnoreList.get(index);
    }

    //--- GribRecordTimeIgnore[] (get Collection) ---

    /**
     * Method getGribRecordTimeIgnore.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public GribRecordTimeIgnore[] getGribRecordTimeIgnore() {
        int size = _gribRecordTimeIgnoreList.size();
        // A fresh array on each call; its slots are independent of the list, its elements are not.
        GribRecordTimeIgnore[] mArray = new GribRecordTimeIgnore[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (GribRecordTimeIgnore) _gribRecordTimeIgnoreList.get(index);
        }
        return mArray;
    }

    /**
     * Method getGribRecordTimeIgnoreCount.
     * 
     * @return the size of this collection
     */
    public int getGribRecordTimeIgnoreCount() {
        return _gribRecordTimeIgnoreList.size();
    }

    //--- InterpolateSerie (get) ---

    /**
     * Method getInterpolateSerie.
     * 
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @param index
     * @return the value of the InterpolateSerie at the given index
     */
    public InterpolateSerie getInterpolateSerie(final int index)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _interpolateSerieList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (InterpolateSerie) _interpolateSerieList.get(index);
    }

    //--- InterpolateSerie[] (get Collection) ---

    /**
     * Method getInterpolateSerie.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public InterpolateSerie[] getInterpolateSerie() {
        int size = _interpolateSerieList.size();
        // A fresh array on each call; its slots are independent of the list, its elements are not.
        InterpolateSerie[] mArray = new InterpolateSerie[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (InterpolateSerie) _interpolateSerieList.get(index);
        }
        return mArray;
    }

    /**
     * Method getInterpolateSerieCount.
     * 
     * @return the size of this collection
     */
    public int getInterpolateSerieCount() {
        return _interpolateSerieList.size();
    }

    //--- TimeSeriesImporStartTimeShiftComplexType (get) ---

    /**
     * Method getStartTimeShift.
     * 
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @param index
     * @return the value of the TimeSeriesImporStartTimeShiftComplexType
     * at the given index
     */
    public TimeSeriesImporStartTimeShiftComplexType getStartTimeShift(final int index)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _startTimeShiftList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (TimeSeriesImporStartTimeShiftComplexType) _startTimeShiftList.get(index);
    }

    //--- TimeSeriesImporStartTimeShiftComplexType[] (get Collection) ---

    /**
     * Method getStartTimeShift.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public TimeSeriesImporStartTimeShiftComplexType[] getStartTimeShift() {
        int size = _startTimeShiftList.size();
        // A fresh array on each call; its slots are independent of the list, its elements are not.
        TimeSeriesImporStartTimeShiftComplexType[] mArray = new TimeSeriesImporStartTimeShiftComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (TimeSeriesImporStartTimeShiftComplexType) _startTimeShiftList.get(index);
        }
        return mArray;
    }

    /**
     * Method getStartTimeShiftCount.
     * 
     * @return the size of this collection
     */
    public int getStartTimeShiftCount() {
        return _startTimeShiftList.size();
    }

    //--- TimeSeriesSetComplexType (get) ---

    /**
     * Method getTimeSeriesSet.
     * 
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @param index
     * @return the value of the TimeSeriesSetComplexType at the
     * given index
     */
    public TimeSeriesSetComplexType getTimeSeriesSet(final int index)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _timeSeriesSetList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (TimeSeriesSetComplexType) _timeSeriesSetList.get(index);
    }

    //--- TimeSeriesSetComplexType[] (get Collection) ---

    /**
     * Method getTimeSeriesSet.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public TimeSeriesSetComplexType[] getTimeSeriesSet() {
        int size = _timeSeriesSetList.size();
        // A fresh array on each call; its slots are independent of the list, its elements are not.
        TimeSeriesSetComplexType[] mArray = new TimeSeriesSetComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (TimeSeriesSetComplexType) _timeSeriesSetList.get(index);
        }
        return mArray;
    }

    /**
     * Method getTimeSeriesSetCount.
     * 
     * @return the size of this collection
     */
    public int getTimeSeriesSetCount() {
        return _timeSeriesSetList.size();
    }

    //--- TimeStampToleranceComplexType (get) ---

    /**
     * Method getTolerance.
     * 
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @param index
     * @return the value of the TimeStampToleranceComplexType at
     * the given index
     */
    public TimeStampToleranceComplexType getTolerance(final int index)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _toleranceList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (TimeStampToleranceComplexType) _toleranceList.get(index);
    }

    //--- TimeStampToleranceComplexType[] (get Collection) ---

    /**
     * Method getTolerance.Returns the contents of the collection
     * in an Array.
     * 
     * @return this collection as an Array
     */
    public TimeStampToleranceComplexType[] getTolerance() {
        int size = _toleranceList.size();
        // A fresh array on each call; its slots are independent of the list, its elements are not.
        TimeStampToleranceComplexType[] mArray = new TimeStampToleranceComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (TimeStampToleranceComplexType) _toleranceList.get(index);
        }
        return mArray;
    }

    /**
     * Method getToleranceCount.
     * 
     * @return the size of this collection
     */
    public int getToleranceCount() {
        return _toleranceList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            // Only ValidationException is turned into false. Any other exception thrown during
            // validation reaches the caller.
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
    public void marshal(final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Hands this instance to Castor's static Marshaller; MarshalException and
        // ValidationException reach the caller unchanged.
        Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Same as marshal(Writer), but sends the output as SAX events to the handler instead of to
        // a Writer.
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeExternUnit.
     * 
     * @param vExternUnit
     * @return true if the object was removed from the collection.
     */
    public boolean removeExternUnit(final ExternUnit vExternUnit) {
        // Removes only the first element equal to the argument by equals. An entry added twice
        // needs two calls to go away. When nothing matches, this returns false and leaves the list
        // unchanged.
        boolean removed = _externUnitList.remove(vExternUnit);
        return removed;
    }

    /**
     * Method removeGribRecordTimeIgnore.
     * 
     * @param vGribRecordTimeIgnore
     * @return true if the object was removed from the collection.
     */
    public boolean removeGribRecordTimeIgnore(final GribRecordTimeIgnore vGribRecordTimeIgnore) {
        // Removes only the first equal element; returns false and changes nothing when there is no
        // match.
        boolean removed = _gribRecordTimeIgnoreList.remove(vGribRecordTimeIgnore);
        return removed;
    }

    /**
     * Method removeInterpolateSerie.
     * 
     * @param vInterpolateSerie
     * @return true if the object was removed from the collection.
     */
    public boolean removeInterpolateSerie(final InterpolateSerie vInterpolateSerie) {
        // Removes only the first equal element; returns false and changes nothing when there is no
        // match.
        boolean removed = _interpolateSerieList.remove(vInterpolateSerie);
        return removed;
    }

    /**
     * Method removeStartTimeShift.
     * 
     * @param vStartTimeShift
     * @return true if the object was removed from the collection.
     */
    public boolean removeStartTimeShift(final TimeSeriesImporStartTimeShiftComplexType vStartTimeShift) {
        // Removes only the first equal element; returns false and changes nothing when there is no
        // match.
        boolean removed = _startTimeShiftList.remove(vStartTimeShift);
        return removed;
    }

    /**
     * Method removeTimeSeriesSet.
     * 
     * @param vTimeSeriesSet
     * @return true if the object was removed from the collection.
     */
    public boolean removeTimeSeriesSet(final TimeSeriesSetComplexType vTimeSeriesSet) {
        // Removes only the first equal element; returns false and changes nothing when there is no
        // match.
        boolean removed = _timeSeriesSetList.remove(vTimeSeriesSet);
        return removed;
    }

    /**
     * Method removeTolerance.
     * 
     * @param vTolerance
     * @return true if the object was removed from the collection.
     */
    public boolean removeTolerance(final TimeStampToleranceComplexType vTolerance) {
        // Removes only the first equal element; returns false and changes nothing when there is no
        // match.
        boolean removed = _toleranceList.remove(vTolerance);
        return removed;
    }

    //--- void (set) ---

    /**
     * 
     * 
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @param index
     * @param vExternUnit
     */
    public void setExternUnit(final int index, final ExternUnit vExternUnit)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _externUnitList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the element in place; the count and the positions of the other elements stay
        // the same.
        _externUnitList.set(index, vExternUnit);
    }

    /**
     * 
     * 
     * @param externUnitArray
     */
    public void setExternUnit(final ExternUnit[] externUnitArray) {
        //-- copy array
        _externUnitList.clear();

        // The list is cleared before the array is read, so a null array leaves the list empty and
        // then throws NullPointerException. Only the references are copied, one by one. Later
        // changes to the array's slots do not reach the list, but the element objects are shared
        // with the caller.
        for (int i = 0; i < externUnitArray.length; i++) {
            _externUnitList.add(externUnitArray[i]);
        }
    }

    /**
     * Sets the value of field 'general'.
     * 
     * @param general the value of field 'general'.
     */
    public void setGeneral(final TimeSeriesImportGeneralComplexType general) {
        // Null is accepted and simply clears the field.
        _general = general;
    }

    //--- void (set) ---

    /**
     * 
     * 
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @param index
     * @param vGribRecordTimeIgnore
     */
    public void setGribRecordTimeIgnore(final int index, final GribRecordTimeIgnore vGribRecordTimeIgnore)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _gribRecordTimeIgnoreList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _gribRecordTimeIgnoreList.set(index, vGribRecordTimeIgnore);
    }

    /**
     * 
     * 
     * @param gribRecordTimeIgnoreArray
     */
    public void setGribRecordTimeIgnore(final GribRecordTimeIgnore[] gribRecordTimeIgnoreArray) {
        //-- copy array
        _gribRecordTimeIgnoreList.clear();

        // Same as setExternUnit(array): the list is cleared first, so a null array ends with an
        // empty list and a NullPointerException. Elements are shared, not copied.
        for (int i = 0; i < gribRecordTimeIgnoreArray.length; i++) {
            _gribRecordTimeIgnoreList.add(gribRecordTimeIgnoreArray[i]);
        }
    }

    //--- void (set) ---

    /**
     * 
     * 
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @param index
     * @param vInterpolateSerie
     */
    public void setInterpolateSerie(final int index, final InterpolateSerie vInterpolateSerie)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _interpolateSerieList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _interpolateSerieList.set(index, vInterpolateSerie);
    }

    /**
     * 
     * 
     * @param interpolateSerieArray
     */
    public void setInterpolateSerie(final InterpolateSerie[] interpolateSerieArray) {
        //-- copy array
        _interpolateSerieList.clear();

        // Same as setExternUnit(array): the list is cleared first, so a null array ends with an
        // empty list and a NullPointerException. Elements are shared, not copied.
        for (int i = 0; i < interpolateSerieArray.length; i++) {
            _interpolateSerieList.add(interpolateSerieArray[i]);
        }
    }

    //--- void (set) ---

    /**
     * 
     * 
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @param index
     * @param vStartTimeShift
     */
    public void setStartTimeShift(final int index, final TimeSeriesImporStartTimeShiftComplexType vStartTimeShift)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _startTimeShiftList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _startTimeShiftList.set(index, vStartTimeShift);
    }

    /**
     * 
     * 
     * @param startTimeShiftArray
     */
    public void setStartTimeShift(final TimeSeriesImporStartTimeShiftComplexType[] startTimeShiftArray) {
        //-- copy array
        _startTimeShiftList.clear();

        // Same as setExternUnit(array): the list is cleared first, so a null array ends with an
        // empty list and a NullPointerException. Elements are shared, not copied.
        for (int i = 0; i < startTimeShiftArray.length; i++) {
            _startTimeShiftList.add(startTimeShiftArray[i]);
        }
    }

    //--- void (set) ---

    /**
     * 
     * 
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @param index
     * @param vTimeSeriesSet
     */
    public void setTimeSeriesSet(final int index, final TimeSeriesSetComplexType vTimeSeriesSet)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _timeSeriesSetList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _timeSeriesSetList.set(index, vTimeSeriesSet);
    }

    /**
     * 
     * 
     * @param timeSeriesSetArray
     */
    public void setTimeSeriesSet(final TimeSeriesSetComplexType[] timeSeriesSetArray) {
        //-- copy array
        _timeSeriesSetList.clear();

        // Same as setExternUnit(array): the list is cleared first, so a null array ends with an
        // empty list and a NullPointerException. Elements are shared, not copied.
        for (int i = 0; i < timeSeriesSetArray.length; i++) {
            _timeSeriesSetList.add(timeSeriesSetArray[i]);
        }
    }

    //--- void (set) ---

    /**
     * 
     * 
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @param index
     * @param vTolerance
     */
    public void setTolerance(final int index, final TimeStampToleranceComplexType vTolerance)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _toleranceList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _toleranceList.set(index, vTolerance);
    }

    /**
     * 
     * 
     * @param toleranceArray
     */
    public void setTolerance(final TimeStampToleranceComplexType[] toleranceArray) {
        //-- copy array
        _toleranceList.clear();

        // Same as setExternUnit(array): the list is cleared first, so a null array ends with an
        // empty list and a NullPointerException. Elements are shared, not copied.
        for (int i = 0; i < toleranceArray.length; i++) {
            _toleranceList.add(toleranceArray[i]);
        }
    }

    /**
     * Method unmarshalTimeSeriesImportRunComplexType
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * TimeSeriesImportRunComplexType
     */
    public static nl.ixvodex.fews.castor.TimeSeriesImportRunComplexType unmarshalTimeSeriesImportRunComplexType(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Returns a new instance read from the reader. The cast holds because this class is the
        // one passed to the Unmarshaller.
        return (nl.ixvodex.fews.castor.TimeSeriesImportRunComplexType)
            Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TimeSeriesImportRunComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        // A new Validator is made on each call, so no validation state is kept between calls.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
