/*
 * Models one export run: an optional general section, an optional metadata section and an ordered
 * list of TimeSeriesSetComplexType entries, with XML conversion through Castor. The two sections
 * are single references that start as null and are stored and returned exactly as given. The set
 * list starts empty and changes only through the add, set, remove and clear methods, which share
 * one backing list. TimeSeriesExportRun keeps a list of these objects, and the marshal, unmarshal
 * and validate methods pass the object to Castor's Marshaller, Unmarshaller and Validator.
 */
package nl.ixvodex.fews.castor;

public class TimeSeriesExportRunComplexType implements java.io.Serializable {


    /**
     * Null until setGeneral is called. getGeneral returns the same reference that was set, without
     * copying, so changes made through it are seen here.
     */
    private TimeSeriesExportGeneralComplexType _general;


    /**
     * Null until setMetadata is called, and shared by reference with whoever set it, just like the
     * general section.
     */
    private TimeSeriesExportMetadataComplexType _metadata;


    /**
     * Backing list for the time series sets. It is made in the constructor and only cleared, never
     * reassigned, so the list methods never meet a null list.
     */
    private java.util.ArrayList _timeSeriesSetList;


    public TimeSeriesExportRunComplexType()
    {
        super();
        _timeSeriesSetList = new java.util.ArrayList();
    }


    public void addTimeSeriesSet(final TimeSeriesSetComplexType vTimeSeriesSet)
    throws java.lang.IndexOutOfBoundsException
    {
        _timeSeriesSetList.add(vTimeSeriesSet);
    }


    public void addTimeSeriesSet(final int index, final TimeSeriesSetComplexType vTimeSeriesSet)
    throws java.lang.IndexOutOfBoundsException
    {
        // Inserts at index and shifts later sets right. ArrayList allows 0 <= index <= size, so
        // with 3 sets index 3 appends and index 4 throws IndexOutOfBoundsException.
        _timeSeriesSetList.add(index, vTimeSeriesSet);
    }


    public void clearTimeSeriesSet()
    {
        _timeSeriesSetList.clear();
    }


    public java.util.Enumeration enumerateTimeSeriesSet()
    {
        // Enumerates through a live iterator, not a copy; adding or removing sets during
        // enumeration may cause ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_timeSeriesSetList.iterator());
    }


    public TimeSeriesExportGeneralComplexType getGeneral()
    {
        return _general;
    }


    public TimeSeriesExportMetadataComplexType getMetadata()
    {
        return _metadata;
    }


    public TimeSeriesSetComplexType getTimeSeriesSet(final int index)
    throws java.lang.IndexOutOfBoundsException
    {

        if ((index < 0) || (index > _timeSeriesSetList.size()))
        {
            throw new IndexOutOfBoundsException();
        }

        return (TimeSeriesSetComplexType) _timeSeriesSetList.get(index);
    }


    public TimeSeriesSetComplexType[] getTimeSeriesSet()
    {
        // Builds a new array sized to the list, so an empty list yields a zero-length array. The
        // caller can change the array freely, though the set objects in it are shared with the
        // list.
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


    public boolean isValid()
    {

        try
        {
            // A failed validation is reported as false instead of being thrown.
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


    public boolean removeTimeSeriesSet(final TimeSeriesSetComplexType vTimeSeriesSet)
    {
        // Removes the first set that equals() the argument and returns whether anything was
        // removed; duplicates beyond the first remain.
        final boolean removed = _timeSeriesSetList.remove(vTimeSeriesSet);
        return removed;
    }


    public void setGeneral(final TimeSeriesExportGeneralComplexType general)
    {
        this._general = general;
    }


    public void setMetadata(final TimeSeriesExportMetadataComplexType metadata)
    {
        this._metadata = metadata;
    }


    public void setTimeSeriesSet(final int index, final TimeSeriesSetComplexType vTimeSeriesSet)
    throws java.lang.IndexOutOfBoundsException
    {

        if ((index < 0) || (index > _timeSeriesSetList.size()))
        {
            throw new IndexOutOfBoundsException();
        }

        _timeSeriesSetList.set(index, vTimeSeriesSet);
    }


    public void setTimeSeriesSet(final TimeSeriesSetComplexType[] timeSeriesSetArray)
    {

        // The old content is dropped before copying, so after the call the list matches the array
        // in order. A null array throws NullPointerException only after the clear has already run.
        _timeSeriesSetList.clear();

        for (int i = 0; i < timeSeriesSetArray.length; i++)
        {
            _timeSeriesSetList.add(timeSeriesSetArray[i]);
        }
    }


    public static TimeSeriesExportRunComplexType unmarshalTimeSeriesExportRunComplexType(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Creates a new instance from the XML in reader, or throws MarshalException or
        // ValidationException when reading or checking fails.
        return (TimeSeriesExportRunComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(TimeSeriesExportRunComplexType.class, reader);
    }


    public void validate()
    throws org.exolab.castor.xml.ValidationException
    {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // Throws ValidationException on a failed check and returns normally otherwise.
        validator.validate(this);
    }

}
