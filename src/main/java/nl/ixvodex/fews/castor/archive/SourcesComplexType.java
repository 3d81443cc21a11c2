/*
 * Holds the contents of a sources element as two ordered lists: plain source entries and mapped
 * source entries. Each list is filled through add methods or replaced wholesale from an array, and
 * read back by index, as an array copy or as an Enumeration. Castor reaches the lists through the
 * getters and adders registered in SourcesComplexTypeDescriptor, both when marshalling to XML and
 * when unmarshalling from a Reader. validate and isValid check an instance against that
 * descriptor's rules, for example that at least one source entry exists.
 */
package nl.ixvodex.fews.castor.archive;

public class SourcesComplexType
implements java.io.Serializable
{
    /**
     * Order is kept as added and becomes the element order when written. Duplicates and null
     * entries are accepted by the list.
     */
    private java.util.ArrayList<nl.ixvodex.fews.castor.archive.SourceComplexType> _sourceList;

    /**
     * Kept separately from _sourceList, so the two kinds of entries never mix in one list.
     */
    private java.util.ArrayList<nl.ixvodex.fews.castor.archive.MappedSourceComplexType> _mappedSourceList;

    public SourcesComplexType() {
        super();
        _sourceList = new java.util.ArrayList<nl.ixvodex.fews.castor.archive.SourceComplexType>();
        _mappedSourceList = new java.util.ArrayList<nl.ixvodex.fews.castor.archive.MappedSourceComplexType>();
    }

    public void addMappedSource(
            final nl.ixvodex.fews.castor.archive.MappedSourceComplexType vMappedSource)
            throws java.lang.IndexOutOfBoundsException
    {
        // Appends at the end. Castor calls this once per mappedSource element while reading XML.
        _mappedSourceList.add(vMappedSource);
    }

    public void addMappedSource(
            final int index,
            final nl.ixvodex.fews.castor.archive.MappedSourceComplexType vMappedSource)
            throws java.lang.IndexOutOfBoundsException
    {
        // Inserts at the index and shifts later entries right. ArrayList rejects an index below 0
        // or above the current size.
        _mappedSourceList.add(index, vMappedSource);
    }

    public void addSource(
            final nl.ixvodex.fews.castor.archive.SourceComplexType vSource)
            throws java.lang.IndexOutOfBoundsException
    {
        _sourceList.add(vSource);
    }

    public void addSource(
            final int index,
            final nl.ixvodex.fews.castor.archive.SourceComplexType vSource)
            throws java.lang.IndexOutOfBoundsException
    {
        _sourceList.add(index, vSource);
    }

    public void clearMappedSource()
    {
        _mappedSourceList.clear();
    }

    public void clearSource()
    {
        _sourceList.clear();
    }

    public java.util.Enumeration<? extends nl.ixvodex.fews.castor.archive.MappedSourceComplexType> enumerateMappedSource()
    {
        // The Enumeration walks the live list, so changing the list while enumerating can make the
        // iterator fail.
        return new org.exolab.castor.util.IteratorEnumeration(_mappedSourceList.iterator());
    }

    public java.util.Enumeration<? extends nl.ixvodex.fews.castor.archive.SourceComplexType> enumerateSource()
    {
        return new org.exolab.castor.util.IteratorEnumeration(_sourceList.iterator());
    }

    public nl.ixvodex.fews.castor.archive.MappedSourceComplexType getMappedSource(
            final int index)
            throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > _mappedSourceList.size())
        {
            throw new IndexOutOfBoundsException();
        }

        // A negative index is rejected before the list is read, with an IndexOutOfBoundsException
        // that carries no message.
        return _mappedSourceList.get(index);
    }

    public nl.ixvodex.fews.castor.archive.MappedSourceComplexType[] getMappedSource()
    {
        int size = _mappedSourceList.size();
        // Builds a new array of the current size each call. Changing the array leaves the list
        // untouched, but the elements are the same objects.
        nl.ixvodex.fews.castor.archive.MappedSourceComplexType[] mArray = new nl.ixvodex.fews.castor.archive.MappedSourceComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = _mappedSourceList.get(index);
        }
        return mArray;
    }

    public int getMappedSourceCount()
    {
        return _mappedSourceList.size();
    }

    public nl.ixvodex.fews.castor.archive.SourceComplexType getSource(
            final int index)
            throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > _sourceList.size())
        {
            throw new IndexOutOfBoundsException();
        }

        return _sourceList.get(index);
    }

    public nl.ixvodex.fews.castor.archive.SourceComplexType[] getSource()
    {
        int size = _sourceList.size();
        nl.ixvodex.fews.castor.archive.SourceComplexType[] mArray = new nl.ixvodex.fews.castor.archive.SourceComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = _sourceList.get(index);
        }
        return mArray;
    }

    public int getSourceCount()
    {
        return _sourceList.size();
    }

    /**
     * Turns a ValidationException into false. Any other runtime error still propagates.
     */
    public boolean isValid()
    {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(
            final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor looks up the descriptor for this class and writes the object as XML to the
        // writer.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(
            final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    public boolean removeMappedSource(
            final nl.ixvodex.fews.castor.archive.MappedSourceComplexType vMappedSource)
    {
        // ArrayList.remove matches by equals and drops only the first match, so one duplicate
        // stays behind and false means no match.
        boolean removed = _mappedSourceList.remove(vMappedSource);
        return removed;
    }

    public boolean removeSource(
            final nl.ixvodex.fews.castor.archive.SourceComplexType vSource)
    {
        boolean removed = _sourceList.remove(vSource);
        return removed;
    }

    public void setMappedSource(
            final int index,
            final nl.ixvodex.fews.castor.archive.MappedSourceComplexType vMappedSource)
            throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > _mappedSourceList.size())
        {
            throw new IndexOutOfBoundsException();
        }

        // Replaces the entry in place, so the list size does not change.
        _mappedSourceList.set(index, vMappedSource);
    }

    public void setMappedSource(
            final nl.ixvodex.fews.castor.archive.MappedSourceComplexType[] mappedSourceArray)
    {
        //-- copy array
        _mappedSourceList.clear();

        for (int i = 0; i < mappedSourceArray.length; i++) {
            _mappedSourceList.add(mappedSourceArray[i]);
        }
    }

    public void setSource(
            final int index,
            final nl.ixvodex.fews.castor.archive.SourceComplexType vSource)
            throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > _sourceList.size())
        {
            throw new IndexOutOfBoundsException();
        }

        _sourceList.set(index, vSource);
    }

    public void setSource(
            final nl.ixvodex.fews.castor.archive.SourceComplexType[] sourceArray)
    {
        //-- copy array
        _sourceList.clear();

        for (int i = 0; i < sourceArray.length; i++) {
            _sourceList.add(sourceArray[i]);
        }
    }

    public static nl.ixvodex.fews.castor.archive.SourcesComplexType unmarshalSourcesComplexType(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor builds a new instance from the XML using the registered descriptor. The cast
        // holds because the class is passed in.
        return (nl.ixvodex.fews.castor.archive.SourcesComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.archive.SourcesComplexType.class, reader);
    }

    public void validate()
            throws org.exolab.castor.xml.ValidationException
    {
        // Creates a fresh Validator on each call. It applies the descriptor rules, such as the
        // minimum of one source entry.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
