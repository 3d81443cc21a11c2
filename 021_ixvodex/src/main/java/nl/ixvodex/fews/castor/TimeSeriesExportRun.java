/*
 * Holds an ordered, growable list of TimeSeriesExportRunComplexType entries and converts it to and
 * from XML with Castor's Marshaller, Unmarshaller and Validator. Every accessor, whether by index,
 * by value or in bulk, works on the one backing list, so entries keep the order in which they were
 * inserted. The marshal methods and validate hand the whole object to Castor, and isValid turns a
 * validation failure into false rather than an exception.
 */
package nl.ixvodex.fews.castor;

public class TimeSeriesExportRun implements java.io.Serializable {


    /**
     * Backing store for the export entries. It is created empty in the constructor and only ever
     * cleared, never reassigned, so it is never null. The list is raw, so the element type rests
     * on callers and on the casts in the getters.
     */
    private java.util.ArrayList _exportList;


    public TimeSeriesExportRun()
    {
        super();
        _exportList = new java.util.ArrayList();
    }


    public void addExport(final TimeSeriesExportRunComplexType vExport)
    throws java.lang.IndexOutOfBoundsException
    {
        _exportList.add(vExport);
    }


    public void addExport(final int index, final TimeSeriesExportRunComplexType vExport)
    throws java.lang.IndexOutOfBoundsException
    {
        // Inserts at the given position and shifts later entries one place right. ArrayList
        // accepts 0 <= index <= size: with 2 entries, index 2 appends and index 3 throws
        // IndexOutOfBoundsException.
        _exportList.add(index, vExport);
    }


    public void clearExport()
    {
        _exportList.clear();
    }


    public java.util.Enumeration enumerateExport()
    {
        // Wraps a live iterator over the list rather than a snapshot. If the list is changed while
        // the enumeration is in use, ArrayList's fail-fast iterator may throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_exportList.iterator());
    }


    public TimeSeriesExportRunComplexType getExport(final int index)
    throws java.lang.IndexOutOfBoundsException
    {

        if ((index < 0) || (index > _exportList.size()))
        {
            throw new IndexOutOfBoundsException();
        }

        return (TimeSeriesExportRunComplexType) _exportList.get(index);
    }


    public TimeSeriesExportRunComplexType[] getExport()
    {
        // Copies the references into a fresh array of exactly the current size, so an empty list
        // gives an empty array, not null. Changing the array does not affect the list, but the
        // entries themselves are shared with it.
        final int size = _exportList.size();
        final TimeSeriesExportRunComplexType[] mArray = new TimeSeriesExportRunComplexType[size];

        for (int index = 0; index < size; index++)
        {
            mArray[index] = (TimeSeriesExportRunComplexType) _exportList.get(index);
        }

        return mArray;
    }


    public int getExportCount()
    {
        return _exportList.size();
    }


    public boolean isValid()
    {

        try
        {
            // Any ValidationException from validate ends as false; a passing check falls through
            // to return true.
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


    public boolean removeExport(final TimeSeriesExportRunComplexType vExport)
    {
        // Removes only the first entry that equals() the argument and reports whether one was
        // found; later duplicates stay in the list.
        final boolean removed = _exportList.remove(vExport);
        return removed;
    }


    public void setExport(final int index, final TimeSeriesExportRunComplexType vExport)
    throws java.lang.IndexOutOfBoundsException
    {

        if ((index < 0) || (index > _exportList.size()))
        {
            throw new IndexOutOfBoundsException();
        }

        _exportList.set(index, vExport);
    }


    public void setExport(final TimeSeriesExportRunComplexType[] exportArray)
    {

        // Clearing first means the array fully defines the new content. A null array throws
        // NullPointerException at the length check, after the list has already been emptied.
        _exportList.clear();

        for (int i = 0; i < exportArray.length; i++)
        {
            _exportList.add(exportArray[i]);
        }
    }


    public static TimeSeriesExportRun unmarshalTimeSeriesExportRun(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Reads XML from reader into a new instance; Castor throws MarshalException for unreadable
        // input and ValidationException when the content fails its checks.
        return (TimeSeriesExportRun) org.exolab.castor.xml.Unmarshaller.unmarshal(TimeSeriesExportRun.class, reader);
    }


    public void validate()
    throws org.exolab.castor.xml.ValidationException
    {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // Returns normally when the object passes Castor's checks and throws ValidationException
        // otherwise; isValid relies on this exception.
        validator.validate(this);
    }

}
