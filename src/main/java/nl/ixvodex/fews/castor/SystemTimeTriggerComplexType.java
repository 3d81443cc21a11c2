package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Scheduler trigger based on time series sets.
 * 
 */
public class SystemTimeTriggerComplexType implements java.io.Serializable {
    /**
     * External and simulated forecast series sets live in two independent lists. The same instance
     * may sit in both lists, or appear twice in one.
     */
    private java.util.ArrayList _externalForecastTimeSeriesList;

    private java.util.ArrayList _simulatedForecastTimeSeriesList;

    /**
     * Both lists start empty and are never reassigned afterwards, so they are never null.
     */
    public SystemTimeTriggerComplexType() {
        super();
        this._externalForecastTimeSeriesList = new ArrayList();
        this._simulatedForecastTimeSeriesList = new ArrayList();
    }

    public void addExternalForecastTimeSeries(final nl.ixvodex.fews.castor.TimeSeriesSetComplexType vTimeSeriesSetComplexType)
            throws java.lang.IndexOutOfBoundsException {
        // Appends to the external list only. Null and duplicates are kept.
        this._externalForecastTimeSeriesList.add(vTimeSeriesSetComplexType);
    }

    /**
     * 
     * 
     * @param index
     * @param vTimeSeriesSetComplexType
     * @throws java.lang.IndexOutOfBoundsException
     *             if the index goes outside the array
     */
    public void addExternalForecastTimeSeries(final int index, final nl.ixvodex.fews.castor.TimeSeriesSetComplexType vTimeSeriesSetComplexType)
            throws java.lang.IndexOutOfBoundsException {
        // The index may run from 0 to size inclusive, with size appending. Later entries shift
        // right, and other indexes make ArrayList throw IndexOutOfBoundsException.
        this._externalForecastTimeSeriesList.add(index, vTimeSeriesSetComplexType);
    }

    public void addSimulatedForecastTimeSeries(final nl.ixvodex.fews.castor.TimeSeriesSetComplexType vTimeSeriesSetComplexType)
            throws java.lang.IndexOutOfBoundsException {
        this._simulatedForecastTimeSeriesList.add(vTimeSeriesSetComplexType);
    }

    /**
     * 
     * 
     * @param index
     * @param vTimeSeriesSetComplexType
     * @throws java.lang.IndexOutOfBoundsException
     *             if the index goes outside the array
     */
    public void addSimulatedForecastTimeSeries(final int index, final nl.ixvodex.fews.castor.TimeSeriesSetComplexType vTimeSeriesSetComplexType)
            throws java.lang.IndexOutOfBoundsException {
        // Same index rule as the external list, applied to the simulated list only.
        this._simulatedForecastTimeSeriesList.add(index, vTimeSeriesSetComplexType);
    }

    public void clearExternalForecastTimeSeries() {
        // Clears only the external list. The simulated list is unaffected.
        this._externalForecastTimeSeriesList.clear();
    }

    public void clearSimulatedForecastTimeSeries() {
        this._simulatedForecastTimeSeriesList.clear();
    }

    /**
     * Method enumerateExternalForecastTimeSeries
     * 
     * @return an Enumeration over all
     *         nl.ixvodex.fews.castor.TimeSeriesSetComplexType elements
     */
    public java.util.Enumeration enumerateExternalForecastTimeSeries() {
        // Live iterator over the external list. Adding or removing during the walk makes ArrayList
        // throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._externalForecastTimeSeriesList.iterator());
    }

    /**
     * Method enumerateSimulatedForecastTimeSeries
     * 
     * @return an Enumeration over all
     *         nl.ixvodex.fews.castor.TimeSeriesSetComplexType elements
     */
    public java.util.Enumeration enumerateSimulatedForecastTimeSeries() {
        return new org.exolab.castor.util.IteratorEnumeration(this._simulatedForecastTimeSeriesList.iterator());
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException
     *             if the index goes outside the array
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getExternalForecastTimeSeries(final int index) throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > this._externalForecastTimeSeriesList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // The cast holds because only TimeSeriesSetComplexType-typed methods fill this list.
        return (nl.ixvodex.fews.castor.TimeSeriesSetComplexType) _externalForecastTimeSeriesList.get(index);
    }

    /**
     * Method getExternalForecastTimeSeries
     * 
     * Returns the contents of the collection in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] getExternalForecastTimeSeries() {
        // Copies into a new array per call. The TimeSeriesSetComplexType objects themselves are
        // shared, not copied.
        final int size = this._externalForecastTimeSeriesList.size();
        final nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] mArray = new nl.ixvodex.fews.castor.TimeSeriesSetComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.TimeSeriesSetComplexType) this._externalForecastTimeSeriesList.get(index);
        }
        return mArray;
    }

    /**
     * Method getExternalForecastTimeSeriesCount
     * 
     * @return the size of this collection
     */
    public int getExternalForecastTimeSeriesCount() {
        // Counts duplicates and null entries as well.
        return this._externalForecastTimeSeriesList.size();
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException
     *             if the index goes outside the array
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getSimulatedForecastTimeSeries(final int index) throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > this._simulatedForecastTimeSeriesList.size())) {
            throw new IndexOutOfBoundsException();
        }
        return (nl.ixvodex.fews.castor.TimeSeriesSetComplexType) _simulatedForecastTimeSeriesList.get(index);
    }

    /**
     * Method getSimulatedForecastTimeSeries
     * 
     * Returns the contents of the collection in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] getSimulatedForecastTimeSeries() {
        final int size = this._simulatedForecastTimeSeriesList.size();
        final nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] mArray = new nl.ixvodex.fews.castor.TimeSeriesSetComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.TimeSeriesSetComplexType) this._simulatedForecastTimeSeriesList.get(index);
        }
        return mArray;
    }

    /**
     * Method getSimulatedForecastTimeSeriesCount
     * 
     * @return the size of this collection
     */
    public int getSimulatedForecastTimeSeriesCount() {
        return this._simulatedForecastTimeSeriesList.size();
    }

    /**
     * Only ValidationException maps to false. Runtime exceptions from validation reach the caller.
     */
    public boolean isValid() {
        try {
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
     * @throws org.exolab.castor.xml.MarshalException
     *             if object is null or if any SAXException is thrown during
     *             marshaling
     * @throws org.exolab.castor.xml.ValidationException
     *             if this object is an invalid instance according to the
     *             schema
     */
    public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException
     *             if an IOException occurs during marshaling
     * @throws org.exolab.castor.xml.ValidationException
     *             if this object is an invalid instance according to the
     *             schema
     * @throws org.exolab.castor.xml.MarshalException
     *             if object is null or if any SAXException is thrown during
     *             marshaling
     */
    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeExternalForecastTimeSeries
     * 
     * @param vTimeSeriesSetComplexType
     * @return true if the object was removed from the collection.
     */
    public boolean removeExternalForecastTimeSeries(final nl.ixvodex.fews.castor.TimeSeriesSetComplexType vTimeSeriesSetComplexType) {
        // Drops only the first entry matched by equals from the external list and returns false
        // when none matched.
        boolean removed = _externalForecastTimeSeriesList.remove(vTimeSeriesSetComplexType);
        return removed;
    }

    /**
     * Method removeSimulatedForecastTimeSeries
     * 
     * @param vTimeSeriesSetComplexType
     * @return true if the object was removed from the collection.
     */
    public boolean removeSimulatedForecastTimeSeries(final nl.ixvodex.fews.castor.TimeSeriesSetComplexType vTimeSeriesSetComplexType) {
        boolean removed = _simulatedForecastTimeSeriesList.remove(vTimeSeriesSetComplexType);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vTimeSeriesSetComplexType
     * @throws java.lang.IndexOutOfBoundsException
     *             if the index goes outside the array
     */
    public void setExternalForecastTimeSeries(final int index, final nl.ixvodex.fews.castor.TimeSeriesSetComplexType vTimeSeriesSetComplexType)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > this._externalForecastTimeSeriesList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces an existing entry. It never appends, even for an index equal to the size.
        this._externalForecastTimeSeriesList.set(index, vTimeSeriesSetComplexType);
    }

    /**
     * Replaces the external list's content in array order. A null array empties the list before
     * NullPointerException is thrown.
     */
    public void setExternalForecastTimeSeries(final nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] vTimeSeriesSetComplexTypeArray) {
        // -- copy array
        _externalForecastTimeSeriesList.clear();
        for (int i = 0; i < vTimeSeriesSetComplexTypeArray.length; i++) {
            this._externalForecastTimeSeriesList.add(vTimeSeriesSetComplexTypeArray[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vTimeSeriesSetComplexType
     * @throws java.lang.IndexOutOfBoundsException
     *             if the index goes outside the array
     */
    public void setSimulatedForecastTimeSeries(final int index, final nl.ixvodex.fews.castor.TimeSeriesSetComplexType vTimeSeriesSetComplexType)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > this._simulatedForecastTimeSeriesList.size())) {
            throw new IndexOutOfBoundsException();
        }
        this._simulatedForecastTimeSeriesList.set(index, vTimeSeriesSetComplexType);
    }

    /**
     * Same replace-all rule for the simulated list. The external list is left as it was.
     */
    public void setSimulatedForecastTimeSeries(final nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] vTimeSeriesSetComplexTypeArray) {
        // -- copy array
        _simulatedForecastTimeSeriesList.clear();
        for (int i = 0; i < vTimeSeriesSetComplexTypeArray.length; i++) {
            this._simulatedForecastTimeSeriesList.add(vTimeSeriesSetComplexTypeArray[i]);
        }
    }

    /**
     * Method unmarshalSystemTimeTriggerComplexType
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException
     *             if object is null or if any SAXException is thrown during
     *             marshaling
     * @throws org.exolab.castor.xml.ValidationException
     *             if this object is an invalid instance according to the
     *             schema
     * @return the unmarshaled
     *         nl.ixvodex.fews.castor.SystemTimeTriggerComplexType
     */
    public static nl.ixvodex.fews.castor.SystemTimeTriggerComplexType unmarshalSystemTimeTriggerComplexType(final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Reads a new instance from reader, and the cast relies on Unmarshaller honouring the
        // requested class.
        return (nl.ixvodex.fews.castor.SystemTimeTriggerComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.SystemTimeTriggerComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException
     *             if this object is an invalid instance according to the
     *             schema
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A new Validator per call, so repeated validation shares no state.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
