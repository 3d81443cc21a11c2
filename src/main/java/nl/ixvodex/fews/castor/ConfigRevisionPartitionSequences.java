package nl.ixvodex.fews.castor;

/**
 * This is an ordered list of ConfigRevisionPartitionSequence entries. Its descriptor requires at
 * least one entry, so a freshly constructed instance fails validate.
 */
public class ConfigRevisionPartitionSequences implements java.io.Serializable {

    /**
     * This is a raw list. Every add path takes a ConfigRevisionPartitionSequence, so the casts on
     * read hold, but null elements can still be stored.
     */
    private java.util.ArrayList _entryList;
    
    // -----------------------------------------------------------/
    // ----- Constructors ----------------------------------------/
    // -----------------------------------------------------------/

    public ConfigRevisionPartitionSequences()
    {
        super();
        _entryList = new java.util.ArrayList<>();
    } //-- nl.ixvodex.fews.castor.ConfigRevisionPartitionSequences()

    // -----------------------------------------------------------/
    // ----- Methods ---------------------------------------------/
    // -----------------------------------------------------------/

    /**
     * 
     * 
     * @param vEntry
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addEntry(final nl.ixvodex.fews.castor.ConfigRevisionPartitionSequence vEntry)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends to the end of the list. Duplicates and null are accepted.
        _entryList.add(vEntry);
    } //-- void addEntry(nl.ixvodex.fews.castor.ConfigRevisionPartitionSequence) 

    /**
     * 
     * 
     * @param index
     * @param vEntry
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addEntry(final int index, final nl.ixvodex.fews.castor.ConfigRevisionPartitionSequence vEntry)
        throws java.lang.IndexOutOfBoundsException
    {
        // Inserts at index and shifts later entries right. ArrayList accepts 0 through size, where
        // size appends, and throws IndexOutOfBoundsException for anything else.
        _entryList.add(index, vEntry);
    } //-- void addEntry(int, nl.ixvodex.fews.castor.ConfigRevisionPartitionSequence) 

    /**
     * Method clearEntry
     * 
     */
    public void clearEntry()
    {
        _entryList.clear();
    } //-- void clearEntry() 

    /**
     * Method enumerateEntry
     * 
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration enumerateEntry()
    {
        // This wraps a live iterator. Changing the list while enumerating makes the next step
        // throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_entryList.iterator());
    } //-- java.util.Enumeration enumerateEntry() 

    /**
     * Method getEntry
     * 
     * 
     * @param index
     * @return the value of the nl.ixvodex.fews.castor.ConfigRevisionPartitionSequence at the given index
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.ConfigRevisionPartitionSequence getEntry(final int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _entryList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.ConfigRevisionPartitionSequence) _entryList.get(index);
    } //-- nl.ixvodex.fews.castor.ConfigRevisionPartitionSequence getEntry(int) 

    /**
     * Method getEntry
     * 
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ConfigRevisionPartitionSequence[] getEntry()
    {
        // Each call builds a new array, so writing into it leaves the list unchanged, although the
        // entries themselves are shared. An empty list gives a zero-length array. Castor also uses
        // this getter when marshalling.
        int size = _entryList.size();
        nl.ixvodex.fews.castor.ConfigRevisionPartitionSequence[] mArray = new nl.ixvodex.fews.castor.ConfigRevisionPartitionSequence[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.ConfigRevisionPartitionSequence) _entryList.get(index);
        }
        return mArray;
    } //-- nl.ixvodex.fews.castor.ConfigRevisionPartitionSequence[] getEntry() 

    /**
     * Method getEntryCount
     * 
     * 
     * @return the size of this collection
     */
    public int getEntryCount()
    {
        // Zero is a possible result, but that state fails validation.
        return _entryList.size();
    } //-- int getEntryCount() 

    /**
     * Method isValid
     * 
     * 
     * @return true if this object passes validation
     */
    public boolean isValid()
    {
        try {
            this.validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal
     * 
	 * @param out
     */
    public void marshal(final java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     * 
	 * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * 
     * 
     * @param vEntry
     * @return true if the object was removed from the collection.
     */
    public boolean removeEntry(final nl.ixvodex.fews.castor.ConfigRevisionPartitionSequence vEntry)
    {
        // Only the first match is removed. ConfigRevisionPartitionSequence does not override
        // equals, so the match is by identity and an equal-looking copy is not removed.
        boolean removed = _entryList.remove(vEntry);
        return removed;
    } //-- boolean removeEntry(nl.ixvodex.fews.castor.ConfigRevisionPartitionSequence) 

    /**
     * 
     * 
     * @param index
     * @param vEntry
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setEntry(final int index, final nl.ixvodex.fews.castor.ConfigRevisionPartitionSequence vEntry)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _entryList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry in place and never grows the list.
        _entryList.set(index, vEntry);
    } //-- void setEntry(int, nl.ixvodex.fews.castor.ConfigRevisionPartitionSequence) 

    /**
     * 
     * 
     * @param entryArray
     */
    public void setEntry(final nl.ixvodex.fews.castor.ConfigRevisionPartitionSequence[] entryArray)
    {
        //-- copy array
        _entryList.clear();

        // The list was cleared above before the array length is read. A null array therefore
        // leaves the list empty and then throws NullPointerException. Passing the result of
        // getEntry() is fine because that array is already a copy.
        for (int i = 0; i < entryArray.length; i++) {
            _entryList.add(entryArray[i]);
        }
    } //-- void setEntry(nl.ixvodex.fews.castor.ConfigRevisionPartitionSequence[]) 

    /**
     * Method unmarshalConfigRevisionPartitionSequences
     * 
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ConfigRevisionPartitionSequences
     */
    public static nl.ixvodex.fews.castor.ConfigRevisionPartitionSequences unmarshalConfigRevisionPartitionSequences(final java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Unmarshalling fills the list through addEntry, with one call per entry element, in
        // document order.
        return (nl.ixvodex.fews.castor.ConfigRevisionPartitionSequences) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ConfigRevisionPartitionSequences.class, reader);
    } //-- nl.ixvodex.fews.castor.ConfigRevisionPartitionSequences unmarshalConfigRevisionPartitionSequences(java.io.Reader) 

    /**
     * Method validate
     * 
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // Validation fails for an empty list because of minOccurs 1 on entry.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
