/*
 * Holds an ordered list of TimeSeriesImportRunComplexType entries and converts the whole object to
 * and from XML with Castor. All entry methods (add, set, remove, clear, get, enumerate) work on
 * one shared list, whose order is insertion order unless an index is given. Marshalling and
 * unmarshalling go through Castor's static Marshaller and Unmarshaller, and validate hands the
 * object to a Castor Validator, which isValid wraps to give a boolean instead of an exception.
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

public class TimeSeriesImportRun implements Serializable
{
    /**
     * Raw list behind every _import method; elements are cast to TimeSeriesImportRunComplexType
     * when read, and the add methods accept null entries like any ArrayList.
     */
    private ArrayList _importList = new ArrayList();

    public TimeSeriesImportRun()
    {
        super();
    }

    public void add_import(final TimeSeriesImportRunComplexType vImport) throws IndexOutOfBoundsException
    {
        _importList.add(vImport);
    }

    /**
     * Inserts at index and shifts later entries right; an index equal to the current size appends,
     * e.g. on [a, b] index 1 gives [a, x, b] and index 2 gives [a, b, x].
     */
    public void add_import(final int index, final TimeSeriesImportRunComplexType vImport) throws IndexOutOfBoundsException
    {
        _importList.add(index, vImport);
    }

    public void clear_import()
    {
        _importList.clear();
    }

    /**
     * Wraps the live list's iterator rather than a copy, so the list should not be changed while
     * the enumeration is in use.
     */
    public Enumeration enumerate_import()
    {
        return new IteratorEnumeration(_importList.iterator());
    }

    public TimeSeriesImportRunComplexType get_import(final int index) throws IndexOutOfBoundsException
    {
        if (index < 0 || index > _importList.size())
        {
            throw new IndexOutOfBoundsException();
        }
        return (TimeSeriesImportRunComplexType) _importList.get(index);
    }

    /**
     * Copies references into a fresh array sized to the current count, so resizing or refilling
     * the array never affects the list, though the entries themselves are shared; an empty list
     * yields a zero-length array.
     */
    public TimeSeriesImportRunComplexType[] get_import()
    {
        final int size = _importList.size();
        final TimeSeriesImportRunComplexType[] vImports = new TimeSeriesImportRunComplexType[size];
        for (int index = 0; index < size; index++)
        {
            vImports[index] = (TimeSeriesImportRunComplexType) _importList.get(index);
        }
        return vImports;
    }

    public int get_importCount()
    {
        return _importList.size();
    }

    /**
     * Only ValidationException becomes false; any other exception thrown during validation still
     * propagates to the caller.
     */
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
     * Removes only the first entry equal to vImport by equals, shifting later ones left, and
     * returns false with the list unchanged when none matches.
     */
    public boolean remove_import(final TimeSeriesImportRunComplexType vImport)
    {
        final boolean removed = _importList.remove(vImport);
        return removed;
    }

    public void set_import(final int index, final TimeSeriesImportRunComplexType vImport) throws IndexOutOfBoundsException
    {
        if (index < 0 || index > _importList.size())
        {
            throw new IndexOutOfBoundsException();
        }
        _importList.set(index, vImport);
    }

    /**
     * Replaces the contents in array order; because the list is cleared before the loop, a null
     * array leaves it empty and then throws NullPointerException.
     */
    public void set_import(final TimeSeriesImportRunComplexType[] vImportArray)
    {
        //-- copy array
        _importList.clear();

        for (int i = 0; i < vImportArray.length; i++)
        {
            _importList.add(vImportArray[i]);
        }
    }

    /**
     * Builds a new instance from the XML read through reader by Castor and casts the result; the
     * declared Castor exceptions pass straight to the caller.
     */
    public static TimeSeriesImportRun unmarshalTimeSeriesImportRun(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        return (TimeSeriesImportRun) Unmarshaller.unmarshal(TimeSeriesImportRun.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException
    {
        final Validator validator = new Validator();
        validator.validate(this);
    }
}
