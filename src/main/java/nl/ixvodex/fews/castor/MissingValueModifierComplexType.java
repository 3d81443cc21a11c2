package nl.ixvodex.fews.castor;

import java.io.Serializable;
import java.util.ArrayList;

import nl.ixvodex.fews.castor.types.DefaultEndTimeEnumStringType;
import nl.ixvodex.fews.castor.types.DefaultStartTimeEnumStringType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class MissingValueModifierComplexType.
 */
public class MissingValueModifierComplexType extends nl.ixvodex.fews.castor.TimeSeriesModifierBaseComplexType implements Serializable {
	private PeriodModifierDatesGroup _periodModifierDatesGroup;



      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Internal list storage
     */
    private ArrayList _timeSeriesList = new ArrayList();

    /**
     * Field _defaultStartTime
     */
    private DefaultStartTimeEnumStringType _defaultStartTime;

    /**
     * Field _defaultEndTime
     */
    private DefaultEndTimeEnumStringType _defaultEndTime;

    /**
     * Field _resolveInWorkflow
     */
    private boolean _resolveInWorkflow;

    /**
     * Field _has_resolveInWorkflow
     */
    private boolean _has_resolveInWorkflow;

    /**
     * Field _resolveInPlots
     */
    private boolean _resolveInPlots;

    /**
     * Field _has_resolveInPlots
     */
    private boolean _has_resolveInPlots;


      //----------------/
     //- Constructors -/
    //----------------/

    public MissingValueModifierComplexType() {
        // Starts with an empty time series list, no default start or end time, and both resolve
        // flags unset.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Appends a time series filter to the collection.
     * 
     * @param vTimeSeries
     */
    public void addTimeSeries(
            final nl.ixvodex.fews.castor.TimeSeriesFilterComplexType vTimeSeries)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end of the list; duplicates and null entries are kept exactly as given.
        _timeSeriesList.add(vTimeSeries);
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
            final nl.ixvodex.fews.castor.TimeSeriesFilterComplexType vTimeSeries)
    throws java.lang.IndexOutOfBoundsException {
        // Valid positions run from 0 to the current size inclusive, and later entries shift one
        // place right. Any other index makes ArrayList throw IndexOutOfBoundsException.
        _timeSeriesList.add(index, vTimeSeries);
    }

    /**
     * Method clearTimeSeries.
     */
    public void clearTimeSeries() {
        _timeSeriesList.clear();
    }

    /**
     * Method enumerateTimeSeries.
     * 
     * @return an Enumeration over all java.lang.Object elements
     */
    public java.util.Enumeration enumerateTimeSeries(
    ) {
        // The enumeration walks the live list, so adding or removing entries while enumerating
        // makes the next step throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_timeSeriesList.iterator());
    }

    /**
     * Returns the value of field 'defaultEndTime'.
     * 
     * @return the value of field 'DefaultEndTime'.
     */
    public nl.ixvodex.fews.castor.types.DefaultEndTimeEnumStringType getDefaultEndTime(
    ) {
        return this._defaultEndTime;
    }

    /**
     * Returns the value of field 'defaultStartTime'.
     * 
     * @return the value of field 'DefaultStartTime'.
     */
    public nl.ixvodex.fews.castor.types.DefaultStartTimeEnumStringType getDefaultStartTime(
    ) {
        return this._defaultStartTime;
    }

    /**
     * Returns the value of field 'resolveInPlots'.
     * 
     * @return the value of field 'ResolveInPlots'.
     */
    public boolean getResolveInPlots(
    ) {
        // Returns false both when never set and when set to false; use hasResolveInPlots to tell
        // these apart.
        return this._resolveInPlots;
    }

    /**
     * Returns the value of field 'resolveInWorkflow'.
     * 
     * @return the value of field 'ResolveInWorkflow'.
     */
    public boolean getResolveInWorkflow(
    ) {
        // Returns false both when never set and when set to false; use hasResolveInWorkflow to
        // tell these apart.
        return this._resolveInWorkflow;
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.TimeSeriesFilterComplexType getTimeSeries(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _timeSeriesList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (nl.ixvodex.fews.castor.TimeSeriesFilterComplexType) _timeSeriesList.get(index);
    }

    /**
     * Method getTimeSeries.Returns the contents of the collection
     * in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.TimeSeriesFilterComplexType[] getTimeSeries(
    ) {
        // Builds a new array on each call, so writing into the array does not change this object,
        // but the filter objects are shared. An empty list gives a zero-length array, never null.
        int size = _timeSeriesList.size();
        nl.ixvodex.fews.castor.TimeSeriesFilterComplexType[] mArray = new nl.ixvodex.fews.castor.TimeSeriesFilterComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.TimeSeriesFilterComplexType) _timeSeriesList.get(index);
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
        return _timeSeriesList.size();
    }

    /**
     * Method hasResolveInPlots.
     * 
     * @return true if resolveInPlots has been set
     */
    public boolean hasResolveInPlots(
    ) {
        // Once set, this stays true, because no method here resets it, not even setting the value
        // to false.
        return this._has_resolveInPlots;
    }

    /**
     * Method hasResolveInWorkflow.
     * 
     * @return true if resolveInWorkflow has been set
     */
    public boolean hasResolveInWorkflow(
    ) {
        return this._has_resolveInWorkflow;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    @Override
    public boolean isValid(
    ) {
        try {
            // Any validation failure becomes false and the reason is dropped; call validate
            // directly to get the message.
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
    @Override
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor looks up this class's descriptor to write the XML, and a ValidationException
        // means nothing valid was written.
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
    @Override
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeTimeSeries.
     * 
     * @param vTimeSeries
     * @return true if the object was removed from the collection.
     */
    public boolean removeTimeSeries(
            final nl.ixvodex.fews.castor.TimeSeriesFilterComplexType vTimeSeries) {
        // Removes only the first entry equal to the argument; further duplicates stay. Returns
        // false and leaves the list unchanged when there is no match.
        boolean removed = _timeSeriesList.remove(vTimeSeries);
        return removed;
    }

    /**
     * Sets the value of field 'defaultEndTime'.
     * 
     * @param defaultEndTime the value of field 'defaultEndTime'.
     */
    public void setDefaultEndTime(
            final nl.ixvodex.fews.castor.types.DefaultEndTimeEnumStringType defaultEndTime
    ) {
        this._defaultEndTime = defaultEndTime;
    }

    /**
     * Sets the value of field 'defaultStartTime'.
     * 
     * @param defaultStartTime the value of field 'defaultStartTime'.
     */
    public void setDefaultStartTime(
            final nl.ixvodex.fews.castor.types.DefaultStartTimeEnumStringType defaultStartTime
    ) {
        this._defaultStartTime = defaultStartTime;
    }

    /**
     * Sets the value of field 'resolveInPlots'.
     * 
     * @param resolveInPlots the value of field 'resolveInPlots'.
     */
    public void setResolveInPlots(
            final boolean resolveInPlots
    ) {
        this._resolveInPlots = resolveInPlots;
        // Records that the value is present, so the descriptor writes it and the required check
        // passes even for false.
        this._has_resolveInPlots = true;
    }

    /**
     * Sets the value of field 'resolveInWorkflow'.
     * 
     * @param resolveInWorkflow the value of field
     * 'resolveInWorkflow'.
     */
    public void setResolveInWorkflow(
            final boolean resolveInWorkflow
    ) {
        this._resolveInWorkflow = resolveInWorkflow;
        // Records that the value is present, so the descriptor writes it and the required check
        // passes even for false.
        this._has_resolveInWorkflow = true;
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
            final nl.ixvodex.fews.castor.TimeSeriesFilterComplexType vTimeSeries)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _timeSeriesList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        _timeSeriesList.set(index, vTimeSeries);
    }

    /**
     * Replaces the collection with the contents of the given array.
     * 
     * @param timeSeriesArray
     */
    public void setTimeSeries(
            final nl.ixvodex.fews.castor.TimeSeriesFilterComplexType[] timeSeriesArray) {
        //-- copy array
        _timeSeriesList.clear();
        
        // The list is cleared before copying, so a null array throws NullPointerException and
        // leaves the list empty. Null elements are copied in as they are.
        for (int i = 0; i < timeSeriesArray.length; i++) {
            _timeSeriesList.add(timeSeriesArray[i]);
        }
    }

    /**
     * Method unmarshalMissingValueModifierComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.MissingValueModifierComplexType
     */
    public static nl.ixvodex.fews.castor.MissingValueModifierComplexType unmarshalMissingValueModifierComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because the unmarshaller is asked for exactly this class.
        return (nl.ixvodex.fews.castor.MissingValueModifierComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.MissingValueModifierComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    @Override
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // Each call uses a new Validator, which checks this object against its descriptor,
        // including the required default start and end times and both resolve flags.
        validator.validate(this);
    }


	public PeriodModifierDatesGroup getPeriodModifierDatesGroup() {
		return this._periodModifierDatesGroup;
	}

	public void setPeriodModifierDatesGroup(final PeriodModifierDatesGroup periodModifierDatesGroup) {
		this._periodModifierDatesGroup = periodModifierDatesGroup;
	}

}
