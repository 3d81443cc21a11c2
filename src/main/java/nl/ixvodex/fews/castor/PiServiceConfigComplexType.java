package nl.ixvodex.fews.castor;

/**
 * Class PiServiceConfigComplexType.
 */
public class PiServiceConfigComplexType implements java.io.Serializable {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _general
     */
    private GeneralConfigComplexType _general;

    /**
     * Field _timeSeriesList
     */
    private java.util.ArrayList _timeSeriesList;

    /**
     * Field _moduleDataSetList
     */
    private java.util.ArrayList _moduleDataSetList;

    /**
     * Field _moduleParameterSetList
     */
    private java.util.ArrayList _moduleParameterSetList;

    /**
     * Field _moduleStateList
     */
    private java.util.ArrayList _moduleStateList;

    /**
     * All four lists are created up front, so they are never null: the count methods return 0 and
     * the array getters return empty arrays on a fresh instance. _general has no default and stays
     * null until set.
     */
    public PiServiceConfigComplexType() {
        this._timeSeriesList = new java.util.ArrayList();
        this._moduleDataSetList = new java.util.ArrayList();
        this._moduleParameterSetList = new java.util.ArrayList();
        this._moduleStateList = new java.util.ArrayList();
    }

    /**
     * 
     * 
     * @param vModuleDataSet
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addModuleDataSet(
            final nl.ixvodex.fews.castor.ModuleDataConfigComplexType vModuleDataSet)
            throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. The list accepts null and duplicate elements, so the same object can
        // appear more than once.
        this._moduleDataSetList.add(vModuleDataSet);
    }

    /**
     * 
     * 
     * @param index
     * @param vModuleDataSet
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addModuleDataSet(
            final int index,
            final nl.ixvodex.fews.castor.ModuleDataConfigComplexType vModuleDataSet)
            throws java.lang.IndexOutOfBoundsException {
        // Inserts at index and shifts later elements up. Valid positions run from 0 to size
        // inclusive; anything else makes the list throw IndexOutOfBoundsException.
        this._moduleDataSetList.add(index, vModuleDataSet);
    }

    /**
     * 
     * 
     * @param vModuleParameterSet
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addModuleParameterSet(
            final nl.ixvodex.fews.castor.ModuleDataConfigComplexType vModuleParameterSet)
            throws java.lang.IndexOutOfBoundsException {
        // Appends at the end; null and duplicates are kept.
        this._moduleParameterSetList.add(vModuleParameterSet);
    }

    /**
     * 
     * 
     * @param index
     * @param vModuleParameterSet
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addModuleParameterSet(
            final int index,
            final nl.ixvodex.fews.castor.ModuleDataConfigComplexType vModuleParameterSet)
            throws java.lang.IndexOutOfBoundsException {
        // Inserts and shifts later elements; index must be between 0 and size inclusive, or the
        // list throws.
        this._moduleParameterSetList.add(index, vModuleParameterSet);
    }

    /**
     * 
     * 
     * @param vModuleState
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addModuleState(
            final nl.ixvodex.fews.castor.ModuleDataConfigComplexType vModuleState)
            throws java.lang.IndexOutOfBoundsException {
        // Appends at the end; null and duplicates are kept.
        this._moduleStateList.add(vModuleState);
    }

    /**
     * 
     * 
     * @param index
     * @param vModuleState
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addModuleState(
            final int index,
            final nl.ixvodex.fews.castor.ModuleDataConfigComplexType vModuleState)
            throws java.lang.IndexOutOfBoundsException {
        // Inserts and shifts later elements; index must be between 0 and size inclusive, or the
        // list throws.
        this._moduleStateList.add(index, vModuleState);
    }

    /**
     * 
     * 
     * @param vTimeSeries
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTimeSeries(
            final nl.ixvodex.fews.castor.TimeSeriesConfigComplexType vTimeSeries)
            throws java.lang.IndexOutOfBoundsException {
        // Appends at the end; null and duplicates are kept.
        this._timeSeriesList.add(vTimeSeries);
    }

    /**
     * 
     * 
     * @param index
     * @param vTimeSeries
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTimeSeries(
            final int index,
            final nl.ixvodex.fews.castor.TimeSeriesConfigComplexType vTimeSeries)
            throws java.lang.IndexOutOfBoundsException {
        // Inserts and shifts later elements; index must be between 0 and size inclusive, or the
        // list throws.
        this._timeSeriesList.add(index, vTimeSeries);
    }

    /**
     * Method clearModuleDataSet.
     */
    public void clearModuleDataSet(
    ) {
        this._moduleDataSetList.clear();
    }

    /**
     * Method clearModuleParameterSet.
     */
    public void clearModuleParameterSet(
    ) {
        this._moduleParameterSetList.clear();
    }

    /**
     * Method clearModuleState.
     */
    public void clearModuleState(
    ) {
        this._moduleStateList.clear();
    }

    /**
     * Method clearTimeSeries.
     */
    public void clearTimeSeries(
    ) {
        this._timeSeriesList.clear();
    }

    /**
     * Method enumerateModuleDataSet.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.ModuleDataConfigComplexType
     * elements
     */
    public java.util.Enumeration enumerateModuleDataSet(
    ) {
        // The enumeration walks the live list rather than a copy. If the list is changed while it
        // is in use, the ArrayList iterator fails with ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._moduleDataSetList.iterator());
    }

    /**
     * Method enumerateModuleParameterSet.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.ModuleDataConfigComplexType
     * elements
     */
    public java.util.Enumeration enumerateModuleParameterSet(
    ) {
        // Live view over the list, as in enumerateModuleDataSet; do not modify the list while
        // enumerating.
        return new org.exolab.castor.util.IteratorEnumeration(this._moduleParameterSetList
                .iterator());
    }

    /**
     * Method enumerateModuleState.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.ModuleDataConfigComplexType
     * elements
     */
    public java.util.Enumeration enumerateModuleState(
    ) {
        // Live view over the list; changing the list during enumeration fails fast.
        return new org.exolab.castor.util.IteratorEnumeration(this._moduleStateList.iterator());
    }

    /**
     * Method enumerateTimeSeries.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.TimeSeriesConfigComplexType
     * elements
     */
    public java.util.Enumeration enumerateTimeSeries(
    ) {
        // Live view over the list; changing the list during enumeration fails fast.
        return new org.exolab.castor.util.IteratorEnumeration(this._timeSeriesList.iterator());
    }

    /**
     * Returns the value of field 'general'.
     * 
     * @return the value of field 'General'.
     */
    public GeneralConfigComplexType getGeneral(
    ) {
        return this._general;
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public ModuleDataConfigComplexType getModuleDataSet(
            final int index)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _moduleDataSetList.size()) {
            // Any out-of-range index ends in IndexOutOfBoundsException, either thrown here or by
            // the list's own get.
            throw new IndexOutOfBoundsException();
        }

        return (ModuleDataConfigComplexType) _moduleDataSetList.get(index);
    }

    /**
     * Method getModuleDataSet.Returns the contents of the
     * collection in an Array.
     * 
     * 
     * @return this collection as an Array
     */
    public ModuleDataConfigComplexType[] getModuleDataSet(
    ) {
        int size = this._moduleDataSetList.size();
        // Copies references into a new array in list order. Later adds and removes do not change
        // the array, but its elements are the same objects the list holds.
        ModuleDataConfigComplexType[] mArray = new ModuleDataConfigComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ModuleDataConfigComplexType) this._moduleDataSetList.get(index);
        }
        return mArray;
    }

    /**
     * Method getModuleDataSetCount.
     * 
     * @return the size of this collection
     */
    public int getModuleDataSetCount(
    ) {
        // Always 0 or more, since the list is never null.
        return this._moduleDataSetList.size();
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public ModuleDataConfigComplexType getModuleParameterSet(
            final int index)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _moduleParameterSetList.size()) {
            // Any out-of-range index ends in IndexOutOfBoundsException, from this check or from
            // the list.
            throw new IndexOutOfBoundsException();
        }

        return (ModuleDataConfigComplexType) _moduleParameterSetList.get(index);
    }

    /**
     * Method getModuleParameterSet.Returns the contents of the
     * collection in an Array.
     * 
     * 
     * @return this collection as an Array
     */
    public ModuleDataConfigComplexType[] getModuleParameterSet(
    ) {
        int size = this._moduleParameterSetList.size();
        // The array is a snapshot of the list's order; the element objects are shared with the
        // list.
        ModuleDataConfigComplexType[] mArray = new ModuleDataConfigComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ModuleDataConfigComplexType) this._moduleParameterSetList.get(index);
        }
        return mArray;
    }

    /**
     * Method getModuleParameterSetCount.
     * 
     * @return the size of this collection
     */
    public int getModuleParameterSetCount(
    ) {
        return this._moduleParameterSetList.size();
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public ModuleDataConfigComplexType getModuleState(
            final int index)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _moduleStateList.size()) {
            // Any out-of-range index ends in IndexOutOfBoundsException, from this check or from
            // the list.
            throw new IndexOutOfBoundsException();
        }

        return (ModuleDataConfigComplexType) _moduleStateList.get(index);
    }

    /**
     * Method getModuleState.Returns the contents of the
     * collection in an Array.
     * 
     * 
     * @return this collection as an Array
     */
    public ModuleDataConfigComplexType[] getModuleState(
    ) {
        int size = this._moduleStateList.size();
        // Snapshot array in list order; the element objects are shared with the list.
        ModuleDataConfigComplexType[] mArray = new ModuleDataConfigComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ModuleDataConfigComplexType) this._moduleStateList.get(index);
        }
        return mArray;
    }

    /**
     * Method getModuleStateCount.
     * 
     * @return the size of this collection
     */
    public int getModuleStateCount(
    ) {
        return this._moduleStateList.size();
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public TimeSeriesConfigComplexType getTimeSeries(
            final int index)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _timeSeriesList.size()) {
            // Any out-of-range index ends in IndexOutOfBoundsException, from this check or from
            // the list.
            throw new IndexOutOfBoundsException();
        }

        return (TimeSeriesConfigComplexType) _timeSeriesList.get(index);
    }

    /**
     * Method getTimeSeries.Returns the contents of the collection
     * in an Array.
     * 
     * 
     * @return this collection as an Array
     */
    public TimeSeriesConfigComplexType[] getTimeSeries(
    ) {
        int size = this._timeSeriesList.size();
        // Snapshot array in list order; the element objects are shared with the list.
        TimeSeriesConfigComplexType[] mArray = new TimeSeriesConfigComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (TimeSeriesConfigComplexType) this._timeSeriesList.get(index);
        }
        return mArray;
    }

    /**
     * Method getTimeSeriesCount.
     * 
     * @return the size of this collection
     */
    public int getTimeSeriesCount(
    ) {
        return this._timeSeriesList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Only ValidationException becomes false; other exceptions from validate propagate.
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
        // The marshaller can validate before writing, so an invalid instance may throw
        // ValidationException here.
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
            throws java.io.IOException, org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeModuleDataSet.
     * 
     * @param vModuleDataSet
     * @return true if the object was removed from the collection.
     */
    public boolean removeModuleDataSet(
            final nl.ixvodex.fews.castor.ModuleDataConfigComplexType vModuleDataSet) {
        // Removes only the first element equal to the argument, compared with equals. Returns
        // false and leaves the list unchanged if there is no match.
        boolean removed = _moduleDataSetList.remove(vModuleDataSet);
        return removed;
    }

    /**
     * Method removeModuleParameterSet.
     * 
     * @param vModuleParameterSet
     * @return true if the object was removed from the collection.
     */
    public boolean removeModuleParameterSet(
            final nl.ixvodex.fews.castor.ModuleDataConfigComplexType vModuleParameterSet) {
        // Removes only the first equal element; returns false if none matches.
        boolean removed = _moduleParameterSetList.remove(vModuleParameterSet);
        return removed;
    }

    /**
     * Method removeModuleState.
     * 
     * @param vModuleState
     * @return true if the object was removed from the collection.
     */
    public boolean removeModuleState(
            final nl.ixvodex.fews.castor.ModuleDataConfigComplexType vModuleState) {
        // Removes only the first equal element; returns false if none matches.
        boolean removed = _moduleStateList.remove(vModuleState);
        return removed;
    }

    /**
     * Method removeTimeSeries.
     * 
     * @param vTimeSeries
     * @return true if the object was removed from the collection.
     */
    public boolean removeTimeSeries(
            final nl.ixvodex.fews.castor.TimeSeriesConfigComplexType vTimeSeries) {
        // Removes only the first equal element; returns false if none matches.
        boolean removed = _timeSeriesList.remove(vTimeSeries);
        return removed;
    }

    /**
     * Sets the value of field 'general'.
     * 
     * @param general the value of field 'general'.
     */
    public void setGeneral(
            final GeneralConfigComplexType general) {
        this._general = general;
    }

    /**
     * 
     * 
     * @param index
     * @param vModuleDataSet
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setModuleDataSet(
            final int index,
            final nl.ixvodex.fews.castor.ModuleDataConfigComplexType vModuleDataSet)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _moduleDataSetList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces an existing slot and never grows the list, so appending needs addModuleDataSet.
        _moduleDataSetList.set(index, vModuleDataSet);
    }

    /**
     * 
     * 
     * @param moduleDataSetArray
     */
    public void setModuleDataSet(
            final nl.ixvodex.fews.castor.ModuleDataConfigComplexType[] moduleDataSetArray) {
        //-- copy array
        _moduleDataSetList.clear();

        // The list is cleared before the array is read. A null array therefore throws
        // NullPointerException and leaves the list empty. Null entries inside the array are copied
        // as they are.
        for (int i = 0; i < moduleDataSetArray.length; i++) {
            this._moduleDataSetList.add(moduleDataSetArray[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vModuleParameterSet
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setModuleParameterSet(
            final int index,
            final nl.ixvodex.fews.castor.ModuleDataConfigComplexType vModuleParameterSet)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _moduleParameterSetList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces an existing slot only; the list does not grow.
        _moduleParameterSetList.set(index, vModuleParameterSet);
    }

    /**
     * 
     * 
     * @param moduleParameterSetArray
     */
    public void setModuleParameterSet(
            final nl.ixvodex.fews.castor.ModuleDataConfigComplexType[] moduleParameterSetArray) {
        //-- copy array
        _moduleParameterSetList.clear();

        // The list is already cleared at this point, so a null array leaves it empty before
        // NullPointerException is thrown. Elements are copied in array order.
        for (int i = 0; i < moduleParameterSetArray.length; i++) {
            this._moduleParameterSetList.add(moduleParameterSetArray[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vModuleState
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setModuleState(
            final int index,
            final nl.ixvodex.fews.castor.ModuleDataConfigComplexType vModuleState)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _moduleStateList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces an existing slot only; the list does not grow.
        _moduleStateList.set(index, vModuleState);
    }

    /**
     * 
     * 
     * @param moduleStateArray
     */
    public void setModuleState(
            final nl.ixvodex.fews.castor.ModuleDataConfigComplexType[] moduleStateArray) {
        //-- copy array
        _moduleStateList.clear();

        // The list is already cleared, so a null array leaves it empty before NullPointerException
        // is thrown. Elements are copied in array order.
        for (int i = 0; i < moduleStateArray.length; i++) {
            this._moduleStateList.add(moduleStateArray[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vTimeSeries
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setTimeSeries(
            final int index,
            final nl.ixvodex.fews.castor.TimeSeriesConfigComplexType vTimeSeries)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _timeSeriesList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces an existing slot only; the list does not grow.
        _timeSeriesList.set(index, vTimeSeries);
    }

    /**
     * 
     * 
     * @param timeSeriesArray
     */
    public void setTimeSeries(
            final nl.ixvodex.fews.castor.TimeSeriesConfigComplexType[] timeSeriesArray) {
        //-- copy array
        _timeSeriesList.clear();

        // The list is already cleared, so a null array leaves it empty before NullPointerException
        // is thrown. Elements are copied in array order.
        for (int i = 0; i < timeSeriesArray.length; i++) {
            this._timeSeriesList.add(timeSeriesArray[i]);
        }
    }

    /**
     * Method unmarshalPiServiceConfigComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.PiServiceConfigComplexType
     */
    public static nl.ixvodex.fews.castor.PiServiceConfigComplexType unmarshalPiServiceConfigComplexType(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast depends on the unmarshaller returning the requested class; malformed XML raises
        // MarshalException.
        return (nl.ixvodex.fews.castor.PiServiceConfigComplexType)
                org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor
                        .PiServiceConfigComplexType.class,
                        reader);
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
        // A new Validator on each call keeps validation free of shared state.
        validator.validate(this);
    }

}
