package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Dictionary
 */
@SuppressWarnings({"unchecked", "ALL"})
public class DictionaryType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _entryList;


      //----------------/
     //- Constructors -/
    //----------------/

    public DictionaryType() {
        super();
        _entryList = new ArrayList<>();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     *
     * @param vEntry
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addEntry(final DictionaryEntryType vEntry)
    throws java.lang.IndexOutOfBoundsException {
        // Appends. Null and duplicate entries are both stored, and this overload does not throw
        // the declared exception.
        _entryList.add(vEntry);
    }

    /**
     * 
     *
     * @param index
     * @param vEntry
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addEntry(final int index, final DictionaryEntryType vEntry)
    throws java.lang.IndexOutOfBoundsException {
        // Shifts entries at and after index one place right. ArrayList rejects a negative index or
        // one above the size.
        _entryList.add(index, vEntry);
    }

    /**
     * Method clearEntry
     */
    public void clearEntry() {
        _entryList.clear();
    }

    /**
     * Method enumerateEntry
     */
    public java.util.Enumeration enumerateEntry() {
        // Enumerates the live list, so adding or removing entries meanwhile can fail with
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_entryList.iterator());
    }

    /**
     * Method getEntry
     *
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public DictionaryEntryType getEntry(final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _entryList.size())) {
            throw new IndexOutOfBoundsException();
        }

        // The cast depends on the list holding only DictionaryEntryType, which the add and set
        // methods ensure.
        return (DictionaryEntryType) _entryList.get(index);
    }

    /**
     * Method getEntry
     */
    public DictionaryEntryType[] getEntry() {
        final int size = _entryList.size();
        // A new array per call; changing it leaves the list as it was.
        final DictionaryEntryType[] mArray = new DictionaryEntryType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (DictionaryEntryType) _entryList.get(index);
        }
        return mArray;
    }

    /**
     * Method getEntryCount
     */
    public int getEntryCount() {
        return _entryList.size();
    }

    /**
     * Method isValid
     */
    public boolean isValid() {
        try {
            // Returns false on a ValidationException; other exceptions propagate.
            validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal
     *
     * @param out
     */
    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
     *
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeEntry
     *
     * @param vEntry
     */
    public boolean removeEntry(final DictionaryEntryType vEntry) {
        // Removes the first entry equal to the argument; duplicates after it remain.
        return _entryList.remove(vEntry);
    }

    /**
     * 
     *
     * @param index
     * @param vEntry
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setEntry(final int index, final DictionaryEntryType vEntry)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _entryList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry at index; the count is unchanged.
        _entryList.set(index, vEntry);
    }

    /**
     * 
     *
     * @param vEntryArray
     */
    public void setEntry(final DictionaryEntryType[] vEntryArray) {
        //-- copy array
        _entryList.clear();

        // The entries were cleared just before, so a null array throws NullPointerException and
        // leaves an empty dictionary.
        for (int i = 0; i < vEntryArray.length; i++) {
            _entryList.add(vEntryArray[i]);
        }
    }

    /**
     * Method unmarshalDictionaryType
     *
     * @param reader
     */
    public static DictionaryType unmarshalDictionaryType(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (DictionaryType) Unmarshaller.unmarshal(DictionaryType.class, reader);
    }

    /**
     * Method validate
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // Each call builds its own Validator and checks this dictionary.
        validator.validate(this);
    }

}
