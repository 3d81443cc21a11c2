/*
 * Holds a Castor-bound XML value made of a version string, a description, a default filter id and
 * two ordered lists, one of FilterComplexType entries and one of FilterTimeSeriesSetsComplexType
 * entries. Each list has the same set of accessors: add at the end or at an index, read one entry
 * or all of them as a typed array, replace one or all, remove, clear and count. The constructor
 * creates both lists and no method replaces them, so enumerations and later calls all work on the
 * same two lists. marshal, unmarshalFiltersComplexType, validate and isValid hand the whole object
 * to Castor's Marshaller, Unmarshaller and Validator.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;
import java.util.Enumeration;

public class FiltersComplexType implements java.io.Serializable
{
    /**
     * The field starts as "1.1", and the constructor sets it again through setVersion; setVersion
     * accepts any string, including null.
     */
    private String _version = "1.1";

    private String _description;

    private String _defaultFilterId;

    /**
     * This is a raw list. Entries only enter through the typed add and set methods, so the casts
     * in the getters hold.
     */
    private ArrayList _timeSeriesSetsList;

    private ArrayList _filterList;

    public FiltersComplexType()
    {
        super();
        setVersion("1.1");
        // Both lists start empty, so the counts start at 0 and the array getters return
        // zero-length arrays rather than null.
        this._timeSeriesSetsList = new ArrayList();
        this._filterList = new ArrayList();
    }

    public void addFilter(FilterComplexType vFilter)
        throws IndexOutOfBoundsException
    {
        // Appends at the end. ArrayList accepts null, so a null entry is kept and later appears as
        // a null slot in getFilter().
        this._filterList.add(vFilter);
    }

    public void addFilter(int index, FilterComplexType vFilter)
        throws IndexOutOfBoundsException
    {
        // Inserts and shifts later entries right. For example, adding c at index 1 of [a, b] gives
        // [a, c, b]. ArrayList throws IndexOutOfBoundsException for an index below 0 or above the
        // count.
        this._filterList.add(index, vFilter);
    }

    public void addTimeSeriesSets(FilterTimeSeriesSetsComplexType vTimeSeriesSets)
        throws IndexOutOfBoundsException
    {
        this._timeSeriesSetsList.add(vTimeSeriesSets);
    }

    public void addTimeSeriesSets(int index, FilterTimeSeriesSetsComplexType vTimeSeriesSets)
        throws IndexOutOfBoundsException
    {
        this._timeSeriesSetsList.add(index, vTimeSeriesSets);
    }

    public void clearFilter()
    {
        this._filterList.clear();
    }

    public void clearTimeSeriesSets()
    {
        this._timeSeriesSetsList.clear();
    }

    public Enumeration enumerateFilter()
    {
        // Wraps the live list iterator. If the list changes during enumeration, the next step
        // throws ConcurrentModificationException, because ArrayList iterators are fail-fast.
        return (new org.exolab.castor.util.IteratorEnumeration(this._filterList.iterator()));
    }

    public Enumeration enumerateTimeSeriesSets()
    {
        return (new org.exolab.castor.util.IteratorEnumeration(this._timeSeriesSetsList.iterator()));
    }

    public java.lang.String getDefaultFilterId()
    {
        return this._defaultFilterId;
    }

    public java.lang.String getDescription()
    {
        return this._description;
    }


    /**
     * The explicit check or ArrayList.get throws IndexOutOfBoundsException for any index outside 0
     * to count-1.
     */
    public FilterComplexType getFilter(int index)
        throws IndexOutOfBoundsException
    {
        // check bounds for index
        if ((index < 0) || (index > this._filterList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (FilterComplexType) _filterList.get(index);
    }


    /**
     * Copies into a new array of exactly the current size. Later list changes do not alter the
     * returned array, although its elements are the same objects.
     */
    public FilterComplexType[] getFilter()
    {
        int size = this._filterList.size();
        FilterComplexType[] mArray = new FilterComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (FilterComplexType) this._filterList.get(index);
        }
        return mArray;
    }

    public int getFilterCount()
    {
        return this._filterList.size();
    }


    public FilterTimeSeriesSetsComplexType getTimeSeriesSets(int index)
        throws IndexOutOfBoundsException
    {
        // check bounds for index
        if ((index < 0) || (index > this._timeSeriesSetsList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (FilterTimeSeriesSetsComplexType) _timeSeriesSetsList.get(index);
    }

    public FilterTimeSeriesSetsComplexType[] getTimeSeriesSets()
    {
        int size = this._timeSeriesSetsList.size();
        FilterTimeSeriesSetsComplexType[] mArray = new FilterTimeSeriesSetsComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (FilterTimeSeriesSetsComplexType) this._timeSeriesSetsList.get(index);
        }
        return mArray;
    }

    public int getTimeSeriesSetsCount()
    {
        return this._timeSeriesSetsList.size();
    }

    public java.lang.String getVersion()
    {
        return this._version;
    }

    /**
     * Turns a ValidationException from validate into false. Any other runtime exception still
     * propagates.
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

    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    public boolean removeFilter(FilterComplexType vFilter)
    {
        // Removes only the first entry equal to vFilter under equals(), and returns false if there
        // is none.
        boolean removed = _filterList.remove(vFilter);
        return removed;
    }

    public boolean removeTimeSeriesSets(FilterTimeSeriesSetsComplexType vTimeSeriesSets)
    {
        boolean removed = _timeSeriesSetsList.remove(vTimeSeriesSets);
        return removed;
    }

    public void setDefaultFilterId(java.lang.String defaultFilterId)
    {
        this._defaultFilterId = defaultFilterId;
    }

    public void setDescription(java.lang.String description)
    {
        this._description = description;
    }

    public void setFilter(int index, FilterComplexType vFilter)
        throws IndexOutOfBoundsException
    {
        // check bounds for index
        if ((index < 0) || (index > this._filterList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place, so the count stays the same.
        this._filterList.set(index, vFilter);
    }

    public void setFilter(FilterComplexType[] vFilterArray)
    {
        //-- copy array
        _filterList.clear();

        for (int i = 0; i < vFilterArray.length; i++) {
                this._filterList.add(vFilterArray[i]);
        }
    }


    public void setTimeSeriesSets(int index, FilterTimeSeriesSetsComplexType vTimeSeriesSets)
        throws IndexOutOfBoundsException
    {
        // check bounds for index
        if ((index < 0) || (index > this._timeSeriesSetsList.size())) {
            throw new IndexOutOfBoundsException();
        }
        this._timeSeriesSetsList.set(index, vTimeSeriesSets);
    }

    public void setTimeSeriesSets(FilterTimeSeriesSetsComplexType[] vTimeSeriesSetsArray)
    {
        //-- copy array
        _timeSeriesSetsList.clear();

        for (int i = 0; i < vTimeSeriesSetsArray.length; i++) {
                this._timeSeriesSetsList.add(vTimeSeriesSetsArray[i]);
        }
    }

    public void setVersion(java.lang.String version)
    {
        this._version = version;
    }

    public static nl.ixvodex.fews.castor.FiltersComplexType unmarshalFiltersComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Builds a new instance from the XML in reader. The cast holds because this class is
        // passed to Castor as the target type.
        return (nl.ixvodex.fews.castor.FiltersComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.FiltersComplexType.class, reader);
    }

    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // A fresh Validator is built on every call. Any rule breach surfaces as
        // ValidationException, which isValid turns into false.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
