/*
 * Holds the alternative ways an import run selects its series: a list of time-series sets, a list
 * of location id strings, a location set id, an annotation location set id and an optional
 * temporary flag, all moved to and from XML with Castor. Both lists follow the add, get, count,
 * enumerate, remove, set and clear pattern over raw ArrayLists. The string ids are plain
 * references, while the temporary flag pairs its value with a has-flag so callers can tell an
 * unset attribute from false. Validation, marshalling and unmarshalling defer to Castor.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

public class TimeSeriesImportRunComplexTypeChoice implements Serializable
{
    private ArrayList _timeSeriesSetList = new ArrayList();

    /**
     * Value of the optional attribute; starts false and keeps its last value after
     * deleteTemporary, so it is only meaningful while hasTemporary is true.
     */
    private boolean _temporary;

    /**
     * internal (used to figure out if optional attributes have been set)
     */
    private boolean _has_temporary;
    /**
     * Raw list of location id strings, cast to String on read; duplicates and null entries are
     * accepted.
     */
    private ArrayList _locationIdList = new ArrayList();
    /**
     * Plain reference, null until setLocationSetId is called.
     */
    private String _locationSetId;

    private String _annotationLocationSetId;

    public TimeSeriesImportRunComplexTypeChoice()
    {
        super();
    }

    public void addLocationId(final String vLocationId) throws IndexOutOfBoundsException
    {
        _locationIdList.add(vLocationId);
    }

    public void addLocationId(final int index, final String vLocationId) throws IndexOutOfBoundsException
    {
        _locationIdList.add(index, vLocationId);
    }

    public void addTimeSeriesSet(final TimeSeriesSetComplexType vTimeSeriesSet) throws IndexOutOfBoundsException
    {
        _timeSeriesSetList.add(vTimeSeriesSet);
    }

    public void addTimeSeriesSet(final int index, final TimeSeriesSetComplexType vTimeSeriesSet) throws IndexOutOfBoundsException
    {
        _timeSeriesSetList.add(index, vTimeSeriesSet);
    }

    public void clearLocationId()
    {
        _locationIdList.clear();
    }

    public void clearTimeSeriesSet()
    {
        _timeSeriesSetList.clear();
    }

    /**
     * Clears only the has-flag; _temporary keeps its value, so after setTemporary(true) then
     * deleteTemporary, getTemporary still returns true while hasTemporary returns false.
     */
    public void deleteTemporary()
    {
        this._has_temporary = false;
    }

    public Enumeration enumerateLocationId()
    {
        return new IteratorEnumeration(_locationIdList.iterator());
    }

    public Enumeration enumerateTimeSeriesSet()
    {
        return new IteratorEnumeration(_timeSeriesSetList.iterator());
    }

    public String getAnnotationLocationSetId()
    {
        return _annotationLocationSetId;
    }

    public String getLocationId(final int index) throws IndexOutOfBoundsException
    {
        if (index < 0 || index > _locationIdList.size())
        {
            throw new IndexOutOfBoundsException();
        }
        return (String) _locationIdList.get(index);
    }

    /**
     * Fresh String array in list order; the strings are shared but the array is new on every call.
     */
    public String[] getLocationId()
    {
        final int size = _locationIdList.size();
        final String[] mArray = new String[size];
        for (int index = 0; index < size; index++)
        {
            mArray[index] = (String) _locationIdList.get(index);
        }
        return mArray;
    }

    public int getLocationIdCount()
    {
        return _locationIdList.size();
    }

    public String getLocationSetId()
    {
        return _locationSetId;
    }

    /**
     * Returns the stored value whether or not it was ever set, which is false before any
     * setTemporary call.
     */
    public boolean getTemporary()
    {
        return this._temporary;
    }

    public TimeSeriesSetComplexType getTimeSeriesSet(final int index) throws IndexOutOfBoundsException
    {
        if (index < 0 || index > _timeSeriesSetList.size())
        {
            throw new IndexOutOfBoundsException();
        }
        return (TimeSeriesSetComplexType) _timeSeriesSetList.get(index);
    }

    public TimeSeriesSetComplexType[] getTimeSeriesSet()
    {
        final int size = _timeSeriesSetList.size();
        final TimeSeriesSetComplexType[] mArray = new TimeSeriesSetComplexType[size];
        for (int index = 0; index < size; index++)
        {
            mArray[index] = (TimeSeriesSetComplexType) _timeSeriesSetList.get(index);
        }
        return mArray;
    }

    public int getTimeSeriesSetCount()
    {
        return _timeSeriesSetList.size();
    }

    /**
     * True only after setTemporary and until the next deleteTemporary.
     */
    public boolean hasTemporary()
    {
        return this._has_temporary;
    }

    public boolean isValid()
    {
        try
        {
            validate();
        }
        catch (final ValidationException vex)
        {
            return false;
        }
        return true;
    }

    public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    }

    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    /**
     * Removes the first id equal by String.equals; returns false and leaves the list unchanged
     * when none matches.
     */
    public boolean removeLocationId(final String vLocationId)
    {
        final boolean removed = _locationIdList.remove(vLocationId);
        return removed;
    }

    public boolean removeTimeSeriesSet(final TimeSeriesSetComplexType vTimeSeriesSet)
    {
        final boolean removed = _timeSeriesSetList.remove(vTimeSeriesSet);
        return removed;
    }

    public void setAnnotationLocationSetId(final String vAnnotationLocationSetId)
    {
        _annotationLocationSetId = vAnnotationLocationSetId;
    }

    public void setLocationId(final int index, final String vLocationId) throws IndexOutOfBoundsException
    {
        if (index < 0 || index > _locationIdList.size())
        {
            throw new IndexOutOfBoundsException();
        }
        _locationIdList.set(index, vLocationId);
    }

    /**
     * Clears, then copies ids in array order; a null array leaves the list empty before throwing
     * NullPointerException.
     */
    public void setLocationId(final String[] vLocationIdArray)
    {
        //-- copy array
        _locationIdList.clear();

        for (int i = 0; i < vLocationIdArray.length; i++)
        {
            _locationIdList.add(vLocationIdArray[i]);
        }
    }

    public void setLocationSetId(final String vLocationSetId)
    {
        _locationSetId = vLocationSetId;
    }

    /**
     * Sets both the value and the has-flag, so even setTemporary(false) counts as set and
     * hasTemporary becomes true.
     */
    public void setTemporary(final boolean vTemporary)
    {
        this._temporary = vTemporary;
        this._has_temporary = true;
    }

    public void setTimeSeriesSet(final int index, final TimeSeriesSetComplexType vTimeSeriesSet) throws IndexOutOfBoundsException
    {
        if (index < 0 || index > _timeSeriesSetList.size())
        {
            throw new IndexOutOfBoundsException();
        }
        _timeSeriesSetList.set(index, vTimeSeriesSet);
    }

    public void setTimeSeriesSet(final TimeSeriesSetComplexType[] vTimeSeriesSetArray)
    {
        //-- copy array
        _timeSeriesSetList.clear();

        for (int i = 0; i < vTimeSeriesSetArray.length; i++)
        {
            _timeSeriesSetList.add(vTimeSeriesSetArray[i]);
        }
    }

    /**
     * Reads XML from reader through Castor into a new instance and casts the result; the declared
     * Castor exceptions pass to the caller.
     */
    public static TimeSeriesImportRunComplexTypeChoice unmarshalTimeSeriesImportRunComplexTypeChoice(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        return (TimeSeriesImportRunComplexTypeChoice) Unmarshaller.unmarshal(TimeSeriesImportRunComplexTypeChoice.class, reader);
    }

    /**
     * Uses a new Castor Validator on each call; failures are thrown as ValidationException, which
     * isValid turns into false.
     */
    public void validate() throws org.exolab.castor.xml.ValidationException
    {
        final Validator validator = new Validator();
        validator.validate(this);
    }
}
