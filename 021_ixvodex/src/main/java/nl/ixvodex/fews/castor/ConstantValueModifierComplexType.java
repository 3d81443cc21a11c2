package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * 
 * 			Base type for modifiers of time series data.  It is possible to perform modifications ont imported, forecast or calculated time series. Variables added in this type can
 * be used in the modules display and these variables will be filled in with
 * the appropriate values.
 * 			
 * 				The available variables for use in the display are;
 * 				<table border="1">
 * 					<tr><th>VARIABLE</th><th>DESCRIPTION</th><th>default</th></tr>
 * 					<tr><td>MIN_VALUE</td><td>The lower bound for the modifier's value.</td><td>no bound</td></tr>
 * 					<tr><td>MAX_VALUE</td><td>The upper bound for the modifier's value.</td><td>no bound</td></tr>
 * 					<tr><td>TIME_STEP_UNIT</td><td>The time unit (hour, day, minute, ...) for the
 * modifier's value.</td><td>undefined</td></tr>
 * 					<tr><td>TIME_STEP_UNIT_MULTIPLIER</td><td>The time unit multiplier, e.g.  for a time
 * unit of hour, a multiplier of 3 means the values are every 3 hours.</td><td>1</td></tr>
 * 				</table>
 * 				When using a constant value modifier any following value modifiers will not apply because a constant value overrules them.
 *         
 */
public class ConstantValueModifierComplexType extends nl.ixvodex.fews.castor.ModifierBaseComplexType
implements java.io.Serializable {


      //--------------------------/
     //           Fields         /
    //--------------------------/

    private java.util.ArrayList _timeSeriesList;

    /**
     * The soft and hard limits stay null until set. This class does not check one against the
     * other.
     */
    private nl.ixvodex.fews.castor.SoftLimitsComplexType _softLimits;

    private nl.ixvodex.fews.castor.HardLimitsComplexType _hardLimits;

    /**
     * The default start and end times stay null until set. There is no fallback value here.
     */
    private nl.ixvodex.fews.castor.types.DefaultStartTimeEnumStringType _defaultStartTime;

    private nl.ixvodex.fews.castor.types.DefaultEndTimeEnumStringType _defaultEndTime;

    /**
     * Stays 0.0 until set. Because of that, getDefaultValue returns 0.0 both for an explicit 0.0
     * and for no value at all, and only the flag below tells them apart.
     */
    private float _defaultValue;

    /**
     * keeps track of state for field: _defaultValue
     */
    private boolean _has_defaultValue;


      //----------------/
     //- Constructors -/
    //----------------/
    public ConstantValueModifierComplexType() {
        super();
        // The base class constructor runs first, and then this class creates its own list, so the
        // list is never null.
        this._timeSeriesList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /** 
     * 
     * 
     * @param vTimeSeries
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTimeSeries(
            nl.ixvodex.fews.castor.TimeSeriesFilterComplexType vTimeSeries)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at index size(). Duplicates and null are stored as given.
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
            int index,
            nl.ixvodex.fews.castor.TimeSeriesFilterComplexType vTimeSeries)
    throws java.lang.IndexOutOfBoundsException {
        // ArrayList accepts 0 to size() inclusive and shifts later entries up by one. For example,
        // inserting at 1 into [a, b] gives [a, new, b].
        _timeSeriesList.add(index, vTimeSeries);
    }

    public void clearTimeSeries() {
        _timeSeriesList.clear();
    }

    /** 
     * Method enumerateTimeSeries.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.TimeSeriesFilterComplexType elements
     */
    public java.util.Enumeration enumerateTimeSeries(
    ) {
        // Wraps the list's live iterator. Changing the list while the enumeration is in use makes
        // ArrayList's fail-fast iterator throw ConcurrentModificationException.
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
     * Returns the value of field 'defaultValue'.
     * 
     * @return the value of field 'DefaultValue'.
     */
    public float getDefaultValue(
    ) {
        // Read hasDefaultValue first, since 0.0 here may mean that no value was given.
        return this._defaultValue;
    }

    /** 
     * Returns the value of field 'hardLimits'.
     * 
     * @return the value of field 'HardLimits'.
     */
    public nl.ixvodex.fews.castor.HardLimitsComplexType getHardLimits(
    ) {
        return this._hardLimits;
    }

    /** 
     * Returns the value of field 'softLimits'.
     * 
     * @return the value of field 'SoftLimits'.
     */
    public nl.ixvodex.fews.castor.SoftLimitsComplexType getSoftLimits(
    ) {
        return this._softLimits;
    }

    /** 
     * Method getTimeSeries.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.TimeSeriesFilterComplexType
     * at the given index
     */
    public nl.ixvodex.fews.castor.TimeSeriesFilterComplexType getTimeSeries(
            int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _timeSeriesList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        // The cast holds because only the typed methods of this class put elements into the
        // private list.
        return (nl.ixvodex.fews.castor.TimeSeriesFilterComplexType) _timeSeriesList.get(index);
    }

    /** 
     * Method getTimeSeries.Returns the contents of the collection
     * in an Array.  <p>Note:  Just in case the collection
     * contents are changing in another thread, we pass a
     * 0-length Array of the correct type into the API call. 
     * This way we <i>know</i> that the Array returned is of
     * exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.TimeSeriesFilterComplexType[] getTimeSeries(
    ) {
        nl.ixvodex.fews.castor.TimeSeriesFilterComplexType[] array = new nl.ixvodex.fews.castor.TimeSeriesFilterComplexType[0];
        // The zero-length array only fixes the element type. ArrayList returns a new array of
        // exactly size() entries, so changing it leaves the list alone, though the filters are
        // shared. An empty list returns the passed array itself.
        return (nl.ixvodex.fews.castor.TimeSeriesFilterComplexType[]) this._timeSeriesList.toArray(array);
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
     * Method hasDefaultValue.
     * 
     * @return true if at least one DefaultValue has been added
     */
    public boolean hasDefaultValue(
    ) {
        // Only setDefaultValue raises this flag, and nothing in this class lowers it again.
        return this._has_defaultValue;
    }

    /** 
     * Method isValid.
     * 
     * @return true if this object is valid according to the
     * schema
     */
    @Override
    public boolean isValid(
    ) {
        try {
            // Calls this class's own validate override, so the check covers this subclass. Only
            // ValidationException becomes false.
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
            java.io.Writer out)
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
    @Override
    public void marshal(
            org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /** 
     * Method removeTimeSeries.
     * 
     * @param vTimeSeries
     * @return true if the object was removed from the collection.
     */
    public boolean removeTimeSeries(
            nl.ixvodex.fews.castor.TimeSeriesFilterComplexType vTimeSeries) {
        // Removes only the first element that is equal by equals(), so a later duplicate stays in
        // the list.
        boolean removed = _timeSeriesList.remove(vTimeSeries);
        return removed;
    }

    /** 
     * Sets the value of field 'defaultEndTime'.
     * 
     * @param defaultEndTime the value of field 'defaultEndTime'.
     */
    public void setDefaultEndTime(
            nl.ixvodex.fews.castor.types.DefaultEndTimeEnumStringType defaultEndTime) {
        this._defaultEndTime = defaultEndTime;
    }

    /** 
     * Sets the value of field 'defaultStartTime'.
     * 
     * @param defaultStartTime the value of field 'defaultStartTime'
     */
    public void setDefaultStartTime(
            nl.ixvodex.fews.castor.types.DefaultStartTimeEnumStringType defaultStartTime) {
        this._defaultStartTime = defaultStartTime;
    }

    /** 
     * Sets the value of field 'defaultValue'.
     * 
     * @param defaultValue the value of field 'defaultValue'.
     */
    public void setDefaultValue(
            float defaultValue) {
        this._defaultValue = defaultValue;
        // The flag is raised together with the value, so setting 0.0 still counts as a given
        // default.
        this._has_defaultValue = true;
    }

    /** 
     * Sets the value of field 'hardLimits'.
     * 
     * @param hardLimits the value of field 'hardLimits'.
     */
    public void setHardLimits(
            nl.ixvodex.fews.castor.HardLimitsComplexType hardLimits) {
        this._hardLimits = hardLimits;
    }

    /** 
     * Sets the value of field 'softLimits'.
     * 
     * @param softLimits the value of field 'softLimits'.
     */
    public void setSoftLimits(
            nl.ixvodex.fews.castor.SoftLimitsComplexType softLimits) {
        this._softLimits = softLimits;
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
            int index,
            nl.ixvodex.fews.castor.TimeSeriesFilterComplexType vTimeSeries)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _timeSeriesList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry in place, so the list size never changes here.
        _timeSeriesList.set(index, vTimeSeries);
    }

    /** 
     * 
     * 
     * @param timeSeriesArray
     */
    public void setTimeSeries(
            nl.ixvodex.fews.castor.TimeSeriesFilterComplexType[] timeSeriesArray) {
        //-- copy array
        _timeSeriesList.clear();
        
        // The list is cleared before this loop, so a null array throws NullPointerException after
        // the old filters are already gone. Entries are added by reference, in array order.
        for (int i = 0; i < timeSeriesArray.length; i++) {
            _timeSeriesList.add(timeSeriesArray[i]);
        }
    }

    /** 
     * Method unmarshalConstantValueModifierComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ConstantValueModifierComplexType
     */
    public static nl.ixvodex.fews.castor.ConstantValueModifierComplexType unmarshalConstantValueModifierComplexType(
            java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Passing the subclass tells Castor to build this type rather than the base modifier, so
        // the cast matches what it returns.
        return (nl.ixvodex.fews.castor.ConstantValueModifierComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ConstantValueModifierComplexType.class, reader);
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
        // Creates a new Validator on each call and checks this object against the rules Castor
        // holds for this subclass.
        validator.validate(this);
    }

}
