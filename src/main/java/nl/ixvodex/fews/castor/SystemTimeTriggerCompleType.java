package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class SystemTimeTriggerCompleType.
 */
public class SystemTimeTriggerCompleType implements java.io.Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Configuration of an external forecast time series 
     */
    private java.util.ArrayList _externalForecastTimeSeriesList;

    /**
     * Configuration of a simulated forecast time series 
     */
    private java.util.ArrayList _simulatedForecastTimeSeriesList;


    //----------------/
    //- Constructors -/
    //----------------/

    public SystemTimeTriggerCompleType() {
        super();
        // Both lists exist from construction on. The count getters therefore return 0, the array
        // getters return empty arrays, and the descriptor can append while unmarshalling without a
        // null check.
        _externalForecastTimeSeriesList = new ArrayList<TimeSeriesSetComplexType>();
        _simulatedForecastTimeSeriesList = new ArrayList<TimeSeriesSetComplexType>();
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vExternalForecastTimeSeries
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addExternalForecastTimeSeries(
            final TimeSeriesSetComplexType vExternalForecastTimeSeries)
    throws IndexOutOfBoundsException {
        // Appends at the end, and null and duplicate entries are accepted. Unmarshalling calls
        // this once per element, so the list keeps document order.
        _externalForecastTimeSeriesList.add(vExternalForecastTimeSeries);
    }

    /**
     * 
     * 
     * @param index
     * @param vExternalForecastTimeSeries
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addExternalForecastTimeSeries(
            final int index,
            final TimeSeriesSetComplexType vExternalForecastTimeSeries)
    throws IndexOutOfBoundsException {
        // ArrayList accepts index 0 through the current size, inclusive. Size appends, anything
        // else throws IndexOutOfBoundsException, and later elements shift up by one.
        _externalForecastTimeSeriesList.add(index, vExternalForecastTimeSeries);
    }

    /**
     * 
     * 
     * @param vSimulatedForecastTimeSeries
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addSimulatedForecastTimeSeries(
            final TimeSeriesSetComplexType vSimulatedForecastTimeSeries)
    throws IndexOutOfBoundsException {
        _simulatedForecastTimeSeriesList.add(vSimulatedForecastTimeSeries);
    }

    /**
     * 
     * 
     * @param index
     * @param vSimulatedForecastTimeSeries
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addSimulatedForecastTimeSeries(
            final int index,
            final TimeSeriesSetComplexType vSimulatedForecastTimeSeries)
    throws IndexOutOfBoundsException {
        // Same index rule as the external insert: 0 through size, with later elements shifting up.
        _simulatedForecastTimeSeriesList.add(index, vSimulatedForecastTimeSeries);
    }

    /**
     * Method clearExternalForecastTimeSeries.
     */
    public void clearExternalForecastTimeSeries() {
        _externalForecastTimeSeriesList.clear();
    }

    /**
     * Method clearSimulatedForecastTimeSeries.
     */
    public void clearSimulatedForecastTimeSeries() {
        _simulatedForecastTimeSeriesList.clear();
    }

    /**
     * Method enumerateExternalForecastTimeSeries.Returns an enumeration of all the
     * <tt>TimeSeriesSetComplexType</tt> elements
     * 
     * @return an Enumeration over all
     * <tt>TimeSeriesSetComplexType</tt> elements
     */
    @SuppressWarnings("unchecked")
    public java.util.Enumeration enumerateExternalForecastTimeSeries(
    ) {
        // Walks the live list rather than a copy, so adding or removing entries while enumerating
        // makes the ArrayList iterator fail.
        return new org.exolab.castor.util.IteratorEnumeration(_externalForecastTimeSeriesList.iterator());
    }

    /**
     * Method enumerateSimulatedForecastTimeSeries.Returns an enumeration of all the
     * <tt>TimeSeriesSetComplexType</tt> elements
     * 
     * @return an Enumeration over all
     * <tt>TimeSeriesSetComplexType</tt> elements
     */
    @SuppressWarnings("unchecked")
    public java.util.Enumeration enumerateSimulatedForecastTimeSeries(
    ) {
        return new org.exolab.castor.util.IteratorEnumeration(_simulatedForecastTimeSeriesList.iterator());
    }

    /**
     * Method getExternalForecastTimeSeries.
     * 
     * @param index
     * @return the value of the
     * <tt>TimeSeriesSetComplexType</tt> at the given index
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public TimeSeriesSetComplexType getExternalForecastTimeSeries(
            final int index)
    throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _externalForecastTimeSeriesList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (TimeSeriesSetComplexType) _externalForecastTimeSeriesList.get(index);
    }

    /**
     * Method getExternalForecastTimeSeries.Returns the contents of the collection in an Array.  
     * 
     * @return this collection as an Array
     */
    public TimeSeriesSetComplexType[] getExternalForecastTimeSeries(
    ) {
        final int size = _externalForecastTimeSeriesList.size();
        final TimeSeriesSetComplexType[] mArray = new TimeSeriesSetComplexType[size];

        for (int index = 0; index < size; index++) {
            // A new array is built on each call, so writing into it does not change the list, but
            // its elements are the same objects held here. An empty list gives a zero-length
            // array, never null.
            mArray[index] = (TimeSeriesSetComplexType) _externalForecastTimeSeriesList.get(index);
        }

        return mArray;
    }

    /**
     * Method getExternalForecastTimeSeriesCount.
     * 
     * @return the size of this collection
     */
    public int getExternalForecastTimeSeriesCount(
    ) {
        return _externalForecastTimeSeriesList.size();
    }

    /**
     * Method getSimulatedForecastTimeSeries.
     * 
     * @param index
     * @return the value of the
     * <tt>TimeSeriesSetComplexType</tt> at the given index
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public TimeSeriesSetComplexType getSimulatedForecastTimeSeries(
            final int index)
    throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _simulatedForecastTimeSeriesList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (TimeSeriesSetComplexType) _simulatedForecastTimeSeriesList.get(index);
    }

    /**
     * Method getSimulatedForecastTimeSeries.Returns the contents of the collection in an Array.  
     * 
     * @return this collection as an Array
     */
    public TimeSeriesSetComplexType[] getSimulatedForecastTimeSeries(
    ) {
        final int size = _simulatedForecastTimeSeriesList.size();
        final TimeSeriesSetComplexType[] mArray = new TimeSeriesSetComplexType[size];

        for (int index = 0; index < size; index++) {
            // Fresh array per call, with the same sharing rule as the external getter. Zero
            // elements give a zero-length array.
            mArray[index] = (TimeSeriesSetComplexType) _simulatedForecastTimeSeriesList.get(index);
        }

        return mArray;
    }

    /**
     * Method getSimulatedForecastTimeSeriesCount.
     * 
     * @return the size of this collection
     */
    public int getSimulatedForecastTimeSeriesCount(
    ) {
        return _simulatedForecastTimeSeriesList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Only ValidationException is turned into false. Any other exception thrown during
            // validation still propagates.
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
        // Castor takes the element names, namespace and order from
        // SystemTimeTriggerCompleTypeDescriptor, which writes external series before simulated
        // ones.
        Marshaller.marshal(this, out);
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
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeExternalForecastTimeSeries.
     * 
     * @param vExternalForecastTimeSeries
     * @return true if the object was removed from the collection.
     */
    public boolean removeExternalForecastTimeSeries(
            final TimeSeriesSetComplexType vExternalForecastTimeSeries) {
        // ArrayList.remove uses equals and drops only the first match, so any further duplicates
        // stay. Returns false when nothing matched.
        boolean removed = _externalForecastTimeSeriesList.remove(vExternalForecastTimeSeries);
        return removed;
    }

    /**
     * Method removeSimulatedForecastTimeSeries.
     * 
     * @param vSimulatedForecastTimeSeries
     * @return true if the object was removed from the collection.
     */
    public boolean removeSimulatedForecastTimeSeries(
            final TimeSeriesSetComplexType vSimulatedForecastTimeSeries) {
        boolean removed = _simulatedForecastTimeSeriesList.remove(vSimulatedForecastTimeSeries);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vExternalForecastTimeSeries
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setExternalForecastTimeSeries(
            final int index,
            final TimeSeriesSetComplexType vExternalForecastTimeSeries)
    throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _externalForecastTimeSeriesList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _externalForecastTimeSeriesList.set(index, vExternalForecastTimeSeries);
    }

    /**
     * 
     * 
     * @param externalForecastTimeSeriesArray
     */
    public void setExternalForecastTimeSeries(
            final TimeSeriesSetComplexType[] externalForecastTimeSeriesArray) {
        //-- copy array
        _externalForecastTimeSeriesList.clear();

        // A null array throws NullPointerException here, after the list has already been cleared,
        // so the previous contents are gone.
        for (int i = 0; i < externalForecastTimeSeriesArray.length; i++) {
                // The array is copied slot by slot into the list, so later changes to the caller's
                // array do not reach this object. The elements themselves are shared, not cloned.
                _externalForecastTimeSeriesList.add(externalForecastTimeSeriesArray[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vSimulatedForecastTimeSeries
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setSimulatedForecastTimeSeries(
            final int index,
            final TimeSeriesSetComplexType vSimulatedForecastTimeSeries)
    throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _simulatedForecastTimeSeriesList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _simulatedForecastTimeSeriesList.set(index, vSimulatedForecastTimeSeries);
    }

    /**
     * 
     * 
     * @param simulatedForecastTimeSeriesArray
     */
    public void setSimulatedForecastTimeSeries(
            final TimeSeriesSetComplexType[] simulatedForecastTimeSeriesArray) {
        //-- copy array
        _simulatedForecastTimeSeriesList.clear();

        for (int i = 0; i < simulatedForecastTimeSeriesArray.length; i++) {
                // Same copy rule as the external list: array slots are copied and elements are
                // shared. A null array fails only after the clear above.
                _simulatedForecastTimeSeriesList.add(simulatedForecastTimeSeriesArray[i]);
        }
    }

    /**
     * Method unmarshalSystemTimeTriggerCompleType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled SystemTimeTriggerCompleType
     */
    public static nl.ixvodex.fews.castor.SystemTimeTriggerCompleType unmarshalSystemTimeTriggerCompleType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Each external or simulated element read is appended through the add methods, so both
        // lists come back in document order.
        return (nl.ixvodex.fews.castor.SystemTimeTriggerCompleType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.SystemTimeTriggerCompleType.class, reader);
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
        // A new Validator is built per call. Its field rules come from the descriptor, where both
        // lists have a minimum of zero, so an object with two empty lists validates.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
