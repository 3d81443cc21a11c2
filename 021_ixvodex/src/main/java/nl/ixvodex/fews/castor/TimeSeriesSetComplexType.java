/*
 * Holds one time-series set as a plain Java bean that Castor reads from and writes to XML. A
 * single-valued child sits in a reference field, where null means absent. The four numeric
 * children each pair a primitive with a _has_ flag, because a primitive cannot be null. Qualifier
 * IDs are the one repeated child, kept in an ordered list that the add, get, set, remove and
 * enumerate methods all share. Four nested choice objects hold groups of related children. The
 * marshal, unmarshal and validate methods hand the whole object to Castor.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.TimeSeriesReadWriteModeEnumStringType;
import nl.ixvodex.fews.castor.types.TimeSeriesTypeEnumStringType;
import nl.ixvodex.fews.castor.types.TimeSeriesValueTypeEnumStringType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class TimeSeriesSetComplexType implements java.io.Serializable {
    private String _description;

    private TimeSeriesSetComplexTypeChoice _timeSeriesSetComplexTypeChoice;

    private TimeSeriesValueTypeEnumStringType _valueType;

    private String _parameterId;

    /**
     * Starts empty rather than null, so the count and array getters return 0 and a zero-length
     * array before any add; order is kept and duplicates are allowed.
     */
    private java.util.ArrayList _qualifierIdList = new java.util.ArrayList<String>();

    private TimeSeriesSetComplexTypeChoice2 _timeSeriesSetComplexTypeChoice2;

    private TimeSeriesTypeEnumStringType _timeSeriesType;

    private TimeStepComplexType _timeStep;

    private RelativePeriodComplexType _aggregationPeriod;

    private TimeSpanComplexType _cycle;

    private TimeSeriesSetComplexTypeChoice3 _timeSeriesSetComplexTypeChoice3;

    private TimeSpanComplexType _externalForecastMaxAge;

    private TimeStepComplexType _externalForecastTimeCardinalTimeStep;

    private TimeSeriesReadWriteModeEnumStringType _readWriteMode;

    /**
     * The flag records whether a level was ever set, since 0 is also a legal int; setSynchLevel
     * raises it and deleteSynchLevel lowers it without touching the stored number.
     */
    private int _synchLevel;    private boolean _has_synchLevel;

    private TimeSpanComplexType _expiryTime;

    private TimeShiftComplexType _delay;

    /**
     * Same presence pattern as synchLevel: after deleteMultiplier, getMultiplier still returns the
     * last value stored, so callers should check hasMultiplier first.
     */
    private float _multiplier;    private boolean _has_multiplier;

    private float _divider;    private boolean _has_divider;

    private float _incrementer;    private boolean _has_incrementer;

    private String _ensembleId;

    private TimeSeriesSetComplexTypeChoice4 _timeSeriesSetComplexTypeChoice4;


      public TimeSeriesSetComplexType() {
          super();
      } 

    /**
     * Appends at the end of the list; ArrayList accepts null and repeated IDs, so neither is
     * rejected here.
     */
    public void addQualifierId(
            final java.lang.String vQualifierId)
            throws java.lang.IndexOutOfBoundsException {
        _qualifierIdList.add(vQualifierId);
    } 

    /**
     * Inserts at index and shifts later IDs one place right; ArrayList throws
     * IndexOutOfBoundsException for an index below 0 or above the count, for example index 3 on a
     * list of 2.
     */
    public void addQualifierId(
            final int index,
            final java.lang.String vQualifierId)
            throws java.lang.IndexOutOfBoundsException {
        _qualifierIdList.add(index, vQualifierId);
    } 

    public void clearQualifierId() {
        _qualifierIdList.clear();
    } 

    /**
     * Clears only the presence flag; the stored float keeps its old value until setDivider
     * overwrites it.
     */
    public void deleteDivider()
    {
        this._has_divider= false;
    } 

    public void deleteIncrementer()
    {
        this._has_incrementer= false;
    } 

    public void deleteMultiplier()
    {
        this._has_multiplier= false;
    } 

    public void deleteSynchLevel()
    {
        this._has_synchLevel= false;
    } 

    /**
     * Wraps a live iterator over the list, so adding or removing IDs while the enumeration is in
     * use makes ArrayList's fail-fast iterator throw ConcurrentModificationException on its next
     * step.
     */
    public java.util.Enumeration enumerateQualifierId()
    {
        return new org.exolab.castor.util.IteratorEnumeration(_qualifierIdList.iterator());
    } 

    public RelativePeriodComplexType getAggregationPeriod()
    {
        return this._aggregationPeriod;
    } 

    public TimeSpanComplexType getCycle()
    {
        return this._cycle;
    } 

    public TimeShiftComplexType getDelay()
    {
        return this._delay;
    } 

    public java.lang.String getDescription()
    {
        return this._description;
    } 

    /**
     * Returns 0.0f if no divider was ever set; hasDivider tells that apart from a real zero.
     */
    public float getDivider()
    {
        return this._divider;
    } 

    public java.lang.String getEnsembleId()
    {
        return this._ensembleId;
    } 

    public TimeSpanComplexType getExpiryTime()
    {
        return this._expiryTime;
    } 

    public TimeSpanComplexType getExternalForecastMaxAge()
    {
        return this._externalForecastMaxAge;
    } 

    public TimeStepComplexType getExternalForecastTimeCardinalTimeStep()
    {
        return this._externalForecastTimeCardinalTimeStep;
    } 

    public float getIncrementer()
    {
        return this._incrementer;
    } 

    public float getMultiplier()
    {
        return this._multiplier;
    } 

    public java.lang.String getParameterId()
    {
        return this._parameterId;
    } 

    /**
     * The guard rejects a negative index or one greater than the count before the list is read.
     */
    public java.lang.String getQualifierId(
            final int index)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _qualifierIdList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (String) _qualifierIdList.get(index);
    } 

    /**
     * Copies into a fresh array sized to the current count, so writing to the returned array does
     * not change the list.
     */
    public java.lang.String[] getQualifierId()
    {
        int size = _qualifierIdList.size();
        java.lang.String[] mArray = new java.lang.String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (java.lang.String) _qualifierIdList.get(index);
        }
        return mArray;
    } 

    public int getQualifierIdCount()
    {
        return this._qualifierIdList.size();
    } 

    public TimeSeriesReadWriteModeEnumStringType getReadWriteMode()
    {
        return this._readWriteMode;
    } 

    public int getSynchLevel()
    {
        return this._synchLevel;
    } 

    public TimeSeriesSetComplexTypeChoice getTimeSeriesSetComplexTypeChoice()
    {
        return this._timeSeriesSetComplexTypeChoice;
    } 

    public TimeSeriesSetComplexTypeChoice2 getTimeSeriesSetComplexTypeChoice2()
    {
        return this._timeSeriesSetComplexTypeChoice2;
    } 

    public TimeSeriesSetComplexTypeChoice3 getTimeSeriesSetComplexTypeChoice3()
    {
        return this._timeSeriesSetComplexTypeChoice3;
    } 

    public TimeSeriesSetComplexTypeChoice4 getTimeSeriesSetComplexTypeChoice4()
    {
        return this._timeSeriesSetComplexTypeChoice4;
    } 

    public TimeSeriesTypeEnumStringType getTimeSeriesType()
    {
        return this._timeSeriesType;
    } 

    public TimeStepComplexType getTimeStep()
    {
        return this._timeStep;
    } 

    public TimeSeriesValueTypeEnumStringType getValueType()
    {
        return this._valueType;
    } 

    public boolean hasDivider()
    {
        return this._has_divider;
    } 

    public boolean hasIncrementer()
    {
        return this._has_incrementer;
    } 

    public boolean hasMultiplier()
    {
        return this._has_multiplier;
    } 

    public boolean hasSynchLevel()
    {
        return this._has_synchLevel;
    } 

    /**
     * Turns the validation outcome into a boolean: any ValidationException from validate gives
     * false, and its message is dropped.
     */
    public boolean isValid()
    {
        try {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } 

    /**
     * Castor's static Marshaller writes this object as XML text to the writer; the throws clause
     * passes on Castor's marshalling and validation failures to the caller.
     */
    public void marshal(
            final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    } 

    /**
     * Same as the Writer form, but the XML goes out as SAX events to the handler rather than as
     * text.
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    } 

    /**
     * Removes only the first entry equal to the argument by equals and reports whether one was
     * found; any later duplicates stay in the list.
     */
    public boolean removeQualifierId(
            final java.lang.String vQualifierId)
    {
        boolean removed = _qualifierIdList.remove(vQualifierId);
        return removed;
    } 

    public void setAggregationPeriod(
            final RelativePeriodComplexType aggregationPeriod)
    {
        this._aggregationPeriod = aggregationPeriod;
    } 

    public void setCycle(
            final TimeSpanComplexType cycle)
    {
        this._cycle = cycle;
    } 

    public void setDelay(
            final TimeShiftComplexType delay)
    {
        this._delay = delay;
    } 

    public void setDescription(
            final java.lang.String description)
    {
        this._description = description;
    } 

    /**
     * Stores the value and raises the presence flag, so hasDivider returns true from here until
     * deleteDivider is called.
     */
    public void setDivider(
            final float divider)
    {
        this._divider = divider;
        this._has_divider = true;
    } 

    public void setEnsembleId(
            final java.lang.String ensembleId)
    {
        this._ensembleId = ensembleId;
    } 

    public void setExpiryTime(
            final TimeSpanComplexType expiryTime)
    {
        this._expiryTime = expiryTime;
    } 

    public void setExternalForecastMaxAge(
            final TimeSpanComplexType externalForecastMaxAge)
    {
        this._externalForecastMaxAge = externalForecastMaxAge;
    } 

    public void setExternalForecastTimeCardinalTimeStep(
            final TimeStepComplexType externalForecastTimeCardinalTimeStep)
    {
        this._externalForecastTimeCardinalTimeStep = externalForecastTimeCardinalTimeStep;
    } 

    public void setIncrementer(
            final float incrementer)
    {
        this._incrementer = incrementer;
        this._has_incrementer = true;
    } 

    public void setMultiplier(
            final float multiplier)
    {
        this._multiplier = multiplier;
        this._has_multiplier = true;
    } 

    public void setParameterId(
            final java.lang.String parameterId)
    {
        this._parameterId = parameterId;
    } 

    /**
     * Overwrites the ID at index without changing the count; the guard rejects a negative index or
     * one greater than the count before the list is touched.
     */
    public void setQualifierId(
            final int index,
            final java.lang.String vQualifierId)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _qualifierIdList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _qualifierIdList.set(index, vQualifierId);
    } 

    /**
     * Replaces the whole list with the array's entries in order; the list is cleared first, so a
     * zero-length array leaves it empty, and a null array fails on length after the old IDs are
     * already gone.
     */
    public void setQualifierId(
            final java.lang.String[] qualifierIdArray)
    {
        //-- copy array
        _qualifierIdList.clear();
        for (int i = 0; i < qualifierIdArray.length; i++) {
            _qualifierIdList.add(qualifierIdArray[i]);
        }
    } 

    public void setReadWriteMode(
            final TimeSeriesReadWriteModeEnumStringType readWriteMode)
    {
        this._readWriteMode = readWriteMode;
    } 

    public void setSynchLevel(
            final int synchLevel)
    {
        this._synchLevel = synchLevel;
        this._has_synchLevel = true;
    } 

    public void setTimeSeriesSetComplexTypeChoice(
            final TimeSeriesSetComplexTypeChoice timeSeriesSetComplexTypeChoice)
    {
        this._timeSeriesSetComplexTypeChoice = timeSeriesSetComplexTypeChoice;
    } 

    public void setTimeSeriesSetComplexTypeChoice2(
            final TimeSeriesSetComplexTypeChoice2 timeSeriesSetComplexTypeChoice2)
    {
        this._timeSeriesSetComplexTypeChoice2 = timeSeriesSetComplexTypeChoice2;
    } 

    public void setTimeSeriesSetComplexTypeChoice3(
            final TimeSeriesSetComplexTypeChoice3 timeSeriesSetComplexTypeChoice3)
    {
        this._timeSeriesSetComplexTypeChoice3 = timeSeriesSetComplexTypeChoice3;
    } 

    public void setTimeSeriesSetComplexTypeChoice4(
            final TimeSeriesSetComplexTypeChoice4 timeSeriesSetComplexTypeChoice4)
    {
        this._timeSeriesSetComplexTypeChoice4 = timeSeriesSetComplexTypeChoice4;
    } 

    public void setTimeSeriesType(
            final TimeSeriesTypeEnumStringType timeSeriesType)
    {
        this._timeSeriesType = timeSeriesType;
    } 

    public void setTimeStep(
            final TimeStepComplexType timeStep)
    {
        this._timeStep = timeStep;
    } 

    public void setValueType(
            final TimeSeriesValueTypeEnumStringType valueType)
    {
        this._valueType = valueType;
    } 

    /**
     * Builds a new instance from the XML on the reader through Castor's Unmarshaller, then casts
     * the result to this class.
     */
    public static nl.ixvodex.fews.castor.TimeSeriesSetComplexType unmarshalTimeSeriesSetComplexType(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.TimeSeriesSetComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TimeSeriesSetComplexType.class, reader);
    } 

    /**
     * A new Castor Validator is made on each call and checks this object, throwing
     * ValidationException if it breaks a rule.
     */
    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    } 

}
