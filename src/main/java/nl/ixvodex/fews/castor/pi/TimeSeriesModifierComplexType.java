package nl.ixvodex.fews.castor.pi;

import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Time series modifier: a time series set with a list of time values.
 */
public class TimeSeriesModifierComplexType implements Serializable
{
    /**
     * Required element: the descriptor sets a minimum of one occurrence, so validate() fails while
     * this is null.
     */
    private ArchiveTimeSeriesSetComplexType _timeSeriesSet;

    /**
     * Holds the time values in document order. The list is raw, so only the typed add and set
     * methods keep its entries TimeValueComplexType.
     */
    private ArrayList _timeValueList;

    public TimeSeriesModifierComplexType()
    {
        super();
        // Starts empty rather than null so the list accessors need no null check. An empty list
        // still fails validation, which requires at least one time value.
        _timeValueList = new ArrayList();
    }

    /**
     * 
     * 
     * @param vTimeValue
     */
    public void addTimeValue(TimeValueComplexType vTimeValue)
            throws java.lang.IndexOutOfBoundsException
    {
        _timeValueList.add(vTimeValue);
    }

    /**
     * 
     * 
     * @param index
     * @param vTimeValue
     * @throws java.lang.IndexOutOfBoundsException
     *             if the index given is outside the bounds of
     *         the collection
     */
    public void addTimeValue(int index, TimeValueComplexType vTimeValue)
            throws java.lang.IndexOutOfBoundsException
    {
        // ArrayList.add accepts an index equal to the size, which appends at the end. Any larger
        // or negative index throws.
        _timeValueList.add(index, vTimeValue);
    }

    public void clearTimeValue()
    {
        _timeValueList.clear();
    }

    public java.util.Enumeration enumerateTimeValue()
    {
        // This wraps the list's live iterator, so the list should not change while the enumeration
        // is in use.
        return new org.exolab.castor.util.IteratorEnumeration(_timeValueList.iterator());
    }

    /**
     * Returns the value of field 'timeSeriesSet'.
     * 
     * @return the value of field 'TimeSeriesSet'.
     */
    public ArchiveTimeSeriesSetComplexType getTimeSeriesSet()
    {
        return this._timeSeriesSet;
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException
     *             if the index given is outside the bounds of
     *         the collection
     */
    public TimeValueComplexType getTimeValue(int index)
            throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > _timeValueList.size())
        {
            throw new IndexOutOfBoundsException();
        }

        // Between this check and ArrayList.get, any index outside 0 to size-1 ends in
        // IndexOutOfBoundsException.
        return (TimeValueComplexType) _timeValueList.get(index);
    }

    /**
     * 
     * 
     * @return TimeValue
     */
    public TimeValueComplexType[] getTimeValue()
    {
        // Each call copies into a new array, so changing the array leaves the list alone. The
        // entries themselves are shared, not copied.
        int size = _timeValueList.size();
        TimeValueComplexType[] mArray = new TimeValueComplexType[size];

        for (int index = 0; index < size; index++)
        {
            mArray[index] = (TimeValueComplexType) _timeValueList.get(index);
        }

        return mArray;
    }

    /**
     * 
     * 
     * @return int
     */
    public int getTimeValueCount()
    {
        return _timeValueList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        try
        {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex)
        {
            // Only a ValidationException counts as invalid. Any other exception from validation
            // propagates.
            return false;
        }

        return true;
    }

    /**
     * Method marshal.
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException
     *             if object is null or if any SAXException is
     *         thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException
     *             if this object is an invalid instance
     *         according to the schema
     */
    public void marshal(Writer out)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException
    {
        // Castor uses the matching descriptor class, which fixes element names, their order and
        // which fields are required.
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     * @throws java.io.IOException
     *             if an IOException occurs during marshaling
     * @throws org.exolab.castor.xml.ValidationException
     *             if this object is an invalid instance
     *         according to the schema
     * @throws org.exolab.castor.xml.MarshalException
     *             if object is null or if any SAXException is
     *         thrown during marshaling
     */
    public void marshal(ContentHandler handler)
            throws java.io.IOException,
            org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    /**
     * 
     * 
     * @param vTimeValue
     * @return true if the object was removed from the
     *         collection.
     */
    public boolean removeTimeValue(TimeValueComplexType vTimeValue)
    {
        // Removes only the first entry that matches by equals(), and returns false when none
        // matches.
        return _timeValueList.remove(vTimeValue);
    }

    /**
     * Sets the value of field 'timeSeriesSet'.
     * 
     * @param timeSeriesSet the value of field 'timeSeriesSet'.
     */
    public void setTimeSeriesSet(ArchiveTimeSeriesSetComplexType timeSeriesSet)
    {
        this._timeSeriesSet = timeSeriesSet;
    }

    /**
     * 
     * 
     * @param index
     * @param vTimeValue
     * @throws java.lang.IndexOutOfBoundsException
     *             if the index given is outside the bounds of
     *         the collection
     */
    public void setTimeValue(int index, TimeValueComplexType vTimeValue)
            throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > _timeValueList.size())
        {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place and keeps the list size. ArrayList.set throws for an index equal to
        // the size.
        _timeValueList.set(index, vTimeValue);
    }

    /**
     * 
     * 
     * @param vTimeValueArray
     */
    public void setTimeValue(TimeValueComplexType[] vTimeValueArray)
    {
        // -- copy array
        _timeValueList.clear();

        // The list is cleared before copying, so a null array throws NullPointerException here and
        // leaves the list empty. Null entries are copied as they are.
        for (int i = 0; i < vTimeValueArray.length; i++)
        {
            _timeValueList.add(vTimeValueArray[i]);
        }
    }

    /**
     * Method unmarshalTimeSeriesModifierComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException
     *             if object is null or if any SAXException is
     *         thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException
     *             if this object is an invalid instance
     *         according to the schema
     * @return the unmarshaled
     *         nl.ixvodex.fews.castor.pi.TimeSeriesModifierComplexType
     */
    public static TimeSeriesModifierComplexType unmarshalTimeSeriesModifierComplexType(
            Reader reader)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException
    {
        // The cast holds because Castor returns an instance of the class passed in.
        return (TimeSeriesModifierComplexType) Unmarshaller.unmarshal(
            TimeSeriesModifierComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException
     *             if this object is an invalid instance
     *         according to the schema
     */
    public void validate() throws org.exolab.castor.xml.ValidationException
    {
        Validator validator = new Validator();
        // A new Validator on each call applies the descriptor's field validators, such as the
        // minimum of one time value.
        validator.validate(this);
    }
}
