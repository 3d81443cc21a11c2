/*
 * Holds the settings of a time series filter as separate fields: parameter id, qualifier ids, time
 * series type, value type, time step, aggregation period, ensemble id and cycle. Two choice
 * objects carry the module instance selection and the location selection. Each single-valued field
 * is a plain reference that starts null and is stored and returned as given. Qualifier ids are the
 * only repeated value, kept in one ordered ArrayList that the add, set, remove and clear methods
 * share. A TimeSeriesFilterGroup field sits alongside with its own getter and setter, and Castor's
 * Marshaller, Unmarshaller and Validator convert and check the whole object.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.TimeSeriesTypeEnumStringType;
import nl.ixvodex.fews.castor.types.TimeSeriesValueTypeEnumStringType;

public class TimeSeriesFilterComplexType implements java.io.Serializable {
    /**
     * Stored apart from the individual fields below, and nothing in this class copies values
     * between them. A group set here is therefore not reflected by getParameterId or the other
     * getters, and the reverse also holds.
     */
    private nl.ixvodex.fews.castor.TimeSeriesFilterGroup _timeSeriesFilterGroup;



    /**
     * Holds the module instance selection, a set id plus a list of ids as in
     * TimeSeriesFilterComplexTypeChoice. It stays null until setTimeSeriesFilterComplexTypeChoice
     * is called.
     */
    private TimeSeriesFilterComplexTypeChoice _timeSeriesFilterComplexTypeChoice;


    /**
     * Holds the location selection, a location set id plus a list of location ids as in
     * TimeSeriesFilterComplexTypeChoice2. It is null until set.
     */
    private TimeSeriesFilterComplexTypeChoice2 _timeSeriesFilterComplexTypeChoice2;


    /**
     * Plain string reference, null until setParameterId; empty strings are stored as given, with
     * no checks at this level.
     */
    private String _parameterId;


    /**
     * The only list-valued field. It is created in the constructor and never reassigned, so it is
     * never null, and duplicate ids are kept because a plain ArrayList is used.
     */
    private java.util.ArrayList _qualifierIdList;


    /**
     * Held as an instance of the enumeration type from the types package; null means the value has
     * not been set.
     */
    private TimeSeriesTypeEnumStringType _timeSeriesType;


    /**
     * Same treatment as the time series type: an enumeration instance, or null when absent.
     */
    private TimeSeriesValueTypeEnumStringType _valueType;


    private TimeStepComplexType _timeStep;


    /**
     * A nested object held by reference, so later changes to the object passed to
     * setAggregationPeriod show through getAggregationPeriod.
     */
    private RelativePeriodComplexType _aggregationPeriod;


    private String _ensembleId;


    private TimeSpanComplexType _cycle;


    public TimeSeriesFilterComplexType()
    {
        super();
        _qualifierIdList = new java.util.ArrayList();
    }


    public void addQualifierId(final java.lang.String vQualifierId)
    throws java.lang.IndexOutOfBoundsException
    {
        _qualifierIdList.add(vQualifierId);
    }


    public void addQualifierId(final int index, final java.lang.String vQualifierId)
    throws java.lang.IndexOutOfBoundsException
    {
        // Inserts at index and shifts later ids right; with 2 ids, index 2 appends and index 3
        // makes ArrayList throw IndexOutOfBoundsException.
        _qualifierIdList.add(index, vQualifierId);
    }


    public void clearQualifierId()
    {
        _qualifierIdList.clear();
    }


    public java.util.Enumeration enumerateQualifierId()
    {
        // The enumeration reads the live list, so editing qualifier ids while it is in use may
        // throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_qualifierIdList.iterator());
    }


    public RelativePeriodComplexType getAggregationPeriod()
    {
        return _aggregationPeriod;
    }


    public TimeSpanComplexType getCycle()
    {
        return _cycle;
    }


    public String getEnsembleId()
    {
        return _ensembleId;
    }


    public String getParameterId()
    {
        return _parameterId;
    }


    public java.lang.String getQualifierId(final int index)
    throws java.lang.IndexOutOfBoundsException
    {

        if ((index < 0) || (index > _qualifierIdList.size()))
        {
            throw new IndexOutOfBoundsException();
        }

        return (java.lang.String) _qualifierIdList.get(index);
    }


    public java.lang.String[] getQualifierId()
    {
        // Copies into a new array of the current size. Because Strings cannot be changed, the
        // result is fully independent of the list, and an empty list gives a zero-length array.
        final int size = _qualifierIdList.size();
        final java.lang.String[] mArray = new java.lang.String[size];

        for (int index = 0; index < size; index++)
        {
            mArray[index] = (java.lang.String) _qualifierIdList.get(index);
        }

        return mArray;
    }


    public int getQualifierIdCount()
    {
        return _qualifierIdList.size();
    }


    public TimeSeriesFilterComplexTypeChoice getTimeSeriesFilterComplexTypeChoice()
    {
        return _timeSeriesFilterComplexTypeChoice;
    }


    public TimeSeriesFilterComplexTypeChoice2 getTimeSeriesFilterComplexTypeChoice2()
    {
        return _timeSeriesFilterComplexTypeChoice2;
    }


    public TimeSeriesTypeEnumStringType getTimeSeriesType()
    {
        return _timeSeriesType;
    }


    public TimeStepComplexType getTimeStep()
    {
        return _timeStep;
    }


    public TimeSeriesValueTypeEnumStringType getValueType()
    {
        return _valueType;
    }


    public boolean isValid()
    {

        try
        {
            // Turns any ValidationException from validate into false, so callers can test without
            // catching.
            this.validate();
        }
        catch (final org.exolab.castor.xml.ValidationException vex)
        {
            return false;
        }

        return true;
    }


    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }


    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }


    public boolean removeQualifierId(final java.lang.String vQualifierId)
    {
        // Matches by String.equals, so any string with the same characters is removed, not only
        // the same instance. Only the first match goes, and the result tells whether one was
        // found.
        final boolean removed = _qualifierIdList.remove(vQualifierId);
        return removed;
    }


    public void setAggregationPeriod(final RelativePeriodComplexType aggregationPeriod)
    {
        this._aggregationPeriod = aggregationPeriod;
    }


    public void setCycle(final TimeSpanComplexType cycle)
    {
        this._cycle = cycle;
    }


    public void setEnsembleId(final String ensembleId)
    {
        this._ensembleId = ensembleId;
    }


    public void setParameterId(final String parameterId)
    {
        this._parameterId = parameterId;
    }


    public void setQualifierId(final int index, final java.lang.String vQualifierId)
    throws java.lang.IndexOutOfBoundsException
    {

        if ((index < 0) || (index > _qualifierIdList.size()))
        {
            throw new IndexOutOfBoundsException();
        }

        _qualifierIdList.set(index, vQualifierId);
    }


    public void setQualifierId(final java.lang.String[] qualifierIdArray)
    {

        // Clears before copying, so the array becomes the complete new list in its order. A null
        // array throws NullPointerException after the old ids are already gone.
        _qualifierIdList.clear();

        for (int i = 0; i < qualifierIdArray.length; i++)
        {
            _qualifierIdList.add(qualifierIdArray[i]);
        }
    }


    public void setTimeSeriesFilterComplexTypeChoice(final TimeSeriesFilterComplexTypeChoice timeSeriesFilterComplexTypeChoice)
    {
        this._timeSeriesFilterComplexTypeChoice = timeSeriesFilterComplexTypeChoice;
    }


    public void setTimeSeriesFilterComplexTypeChoice2(final TimeSeriesFilterComplexTypeChoice2 timeSeriesFilterComplexTypeChoice2)
    {
        this._timeSeriesFilterComplexTypeChoice2 = timeSeriesFilterComplexTypeChoice2;
    }


    public void setTimeSeriesType(final TimeSeriesTypeEnumStringType timeSeriesType)
    {
        this._timeSeriesType = timeSeriesType;
    }


    public void setTimeStep(final TimeStepComplexType timeStep)
    {
        this._timeStep = timeStep;
    }


    public void setValueType(final TimeSeriesValueTypeEnumStringType valueType)
    {
        this._valueType = valueType;
    }


    public static TimeSeriesFilterComplexType unmarshalTimeSeriesFilterComplexType(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Reads XML from reader into a new filter, or throws MarshalException or
        // ValidationException when reading or checking fails.
        return (TimeSeriesFilterComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(TimeSeriesFilterComplexType.class, reader);
    }


    public void validate()
    throws org.exolab.castor.xml.ValidationException
    {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // Returns normally on success; any failed check surfaces as ValidationException, which
        // isValid catches.
        validator.validate(this);
    }

    /**
     * Returns the value of field 'timeSeriesFilterGroup'. The
     * field 'timeSeriesFilterGroup' has the following description:
     * Timeseries Filter properties
     * 
     * 
     * @return the value of field 'TimeSeriesFilterGroup'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesFilterGroup getTimeSeriesFilterGroup(
    ) {
        return this._timeSeriesFilterGroup;
    }

    /**
     * Sets the value of field 'timeSeriesFilterGroup'. The field
     * 'timeSeriesFilterGroup' has the following description:
     * Timeseries Filter properties
     * 
     * 
     * @param timeSeriesFilterGroup the value of field
     * 'timeSeriesFilterGroup'.
     */
    public void setTimeSeriesFilterGroup(
            final nl.ixvodex.fews.castor.TimeSeriesFilterGroup timeSeriesFilterGroup) {
        this._timeSeriesFilterGroup = timeSeriesFilterGroup;
    }

}
