package nl.ixvodex.fews.castor;

import java.io.Serializable;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Definition for the construction of the burn in curve. The
 * construction of the burn in curve is done using a set of
 * historic time series. This element defines the time series to
 * be used for the burn in of the initial state file.
 */
public class BurnInProfileComplexType implements Serializable
{
    /**
     * The length is an object reference, so null already marks it as unset and no _has_ flag is
     * needed.
     */
    private nl.ixvodex.fews.castor.TimeSpanComplexType _length;
    /**
     * Created eagerly and never replaced, so it is never null. The casts in the getters rely on
     * only BurnInProfileTimeSeriesComplexType values being added.
     */
    private java.util.ArrayList _timeSeriesList = new java.util.ArrayList<>();


      //----------------/
     //- Constructors -/
    //----------------/

    /**
     * Default constructor
     */
    public BurnInProfileComplexType()
    {
        super();
    } //-- nl.ixvodex.fews.castor.BurnInProfileComplexType()


      //-----------/
     //- Methods -/
    //-----------/


    public void addTimeSeries(nl.ixvodex.fews.castor.BurnInProfileTimeSeriesComplexType vTimeSeries)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends to the end. Duplicates and null are accepted without any check.
        _timeSeriesList.add(vTimeSeries);
    } //-- void addTimeSeries(nl.ixvodex.fews.castor.BurnInProfileTimeSeriesComplexType)

    public void addTimeSeries(int index, nl.ixvodex.fews.castor.BurnInProfileTimeSeriesComplexType vTimeSeries)
        throws java.lang.IndexOutOfBoundsException
    {
        // ArrayList throws IndexOutOfBoundsException for an index below 0 or above the size. Later
        // series shift up by one.
        _timeSeriesList.add(index, vTimeSeries);
    } //-- void addTimeSeries(int, nl.ixvodex.fews.castor.BurnInProfileTimeSeriesComplexType)

    public void clearTimeSeries()
    {
        _timeSeriesList.clear();
    } //-- void clearTimeSeries()

    public java.util.Enumeration enumerateTimeSeries()
    {
        // Wraps a live iterator. Changing the list while enumerating makes it throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_timeSeriesList.iterator());
    } //-- java.util.Enumeration enumerateTimeSeries()

    /**
     * Returns the value of field 'length'. The field 'length' has
     * the following description: The duration of the burn in
     * period.
     * 
     * @return the value of field 'Length'.
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getLength()
    {
        return this._length;
    } //-- nl.ixvodex.fews.castor.TimeSpanComplexType getLength()

    public nl.ixvodex.fews.castor.BurnInProfileTimeSeriesComplexType getTimeSeries(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _timeSeriesList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.BurnInProfileTimeSeriesComplexType) _timeSeriesList.get(index);
    } //-- nl.ixvodex.fews.castor.BurnInProfileTimeSeriesComplexType getTimeSeries(int)

    public nl.ixvodex.fews.castor.BurnInProfileTimeSeriesComplexType[] getTimeSeries()
    {
        // Copies into a new array on every call. The series objects are shared, not copied.
        int size = _timeSeriesList.size();
        nl.ixvodex.fews.castor.BurnInProfileTimeSeriesComplexType[] mArray = new nl.ixvodex.fews.castor.BurnInProfileTimeSeriesComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.BurnInProfileTimeSeriesComplexType) _timeSeriesList.get(index);
        }
        return mArray;
    } //-- nl.ixvodex.fews.castor.BurnInProfileTimeSeriesComplexType[] getTimeSeries()

    public int getTimeSeriesCount()
    {
        return _timeSeriesList.size();
    } //-- int getTimeSeriesCount()

    public boolean isValid()
    {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid()

    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer)

    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler)

    public boolean removeTimeSeries(nl.ixvodex.fews.castor.BurnInProfileTimeSeriesComplexType vTimeSeries)
    {
        // Matches using equals and removes only the first match. Returns false when the series is
        // absent.
        boolean removed = _timeSeriesList.remove(vTimeSeries);
        return removed;
    } //-- boolean removeTimeSeries(nl.ixvodex.fews.castor.BurnInProfileTimeSeriesComplexType)

    /**
     * Sets the value of field 'length'. The field 'length' has the
     * following description: The duration of the burn in period.
     * 
     * @param length the value of field 'length'.
     */
    public void setLength(nl.ixvodex.fews.castor.TimeSpanComplexType length)
    {
        this._length = length;
    } //-- void setLength(nl.ixvodex.fews.castor.TimeSpanComplexType)

    public void setTimeSeries(int index, nl.ixvodex.fews.castor.BurnInProfileTimeSeriesComplexType vTimeSeries)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _timeSeriesList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the element in place without changing the list size.
        _timeSeriesList.set(index, vTimeSeries);
    } //-- void setTimeSeries(int, nl.ixvodex.fews.castor.BurnInProfileTimeSeriesComplexType)

    /**
     * Replaces the whole list. A null array throws NullPointerException after the clear, which
     * leaves the list empty.
     */
    public void setTimeSeries(nl.ixvodex.fews.castor.BurnInProfileTimeSeriesComplexType[] timeSeriesArray)
    {
        //-- copy array
        _timeSeriesList.clear();

        for (int i = 0; i < timeSeriesArray.length; i++) {
            _timeSeriesList.add(timeSeriesArray[i]);
        }
    } //-- void setTimeSeries(nl.ixvodex.fews.castor.BurnInProfileTimeSeriesComplexType[])

    /**
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.BurnInProfileComplexType
     */
    public static nl.ixvodex.fews.castor.BurnInProfileComplexType unmarshalBurnInProfileComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The cast holds for any successful call because the requested class is this class.
        return (nl.ixvodex.fews.castor.BurnInProfileComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.BurnInProfileComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.BurnInProfileComplexType unmarshalBurnInProfileComplexType(java.io.Reader)

    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        Validator validator = new Validator();
        validator.validate(this);
    } //-- void validate()

}
