package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * group of dictionary files
 */
@SuppressWarnings({"unchecked", "ALL"})
public class DictionaryFilesType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _dictionaryFileList;


      //----------------/
     //- Constructors -/
    //----------------/

    public DictionaryFilesType() {
        super();
        _dictionaryFileList = new ArrayList<>();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     *
     * @param vDictionaryFile
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addDictionaryFile(final DictionaryFile vDictionaryFile)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Null and duplicate files are accepted, and this overload does not
        // throw the declared exception.
        _dictionaryFileList.add(vDictionaryFile);
    }

    /**
     * 
     *
     * @param index
     * @param vDictionaryFile
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addDictionaryFile(final int index, final DictionaryFile vDictionaryFile)
    throws java.lang.IndexOutOfBoundsException {
        // Valid positions run from 0 to the current size. For example, with two files, index 2
        // appends and index 3 is rejected by ArrayList.
        _dictionaryFileList.add(index, vDictionaryFile);
    }

    /**
     * Method clearDictionaryFile
     */
    public void clearDictionaryFile() {
        _dictionaryFileList.clear();
    }

    /**
     * Method enumerateDictionaryFile
     */
    public java.util.Enumeration enumerateDictionaryFile() {
        // Enumerates the live list; changing it during enumeration can make the iterator throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_dictionaryFileList.iterator());
    }

    /**
     * Method getDictionaryFile
     *
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public DictionaryFile getDictionaryFile(final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _dictionaryFileList.size())) {
            throw new IndexOutOfBoundsException();
        }

        // The list has no element type, so this cast depends on only DictionaryFile values having
        // been stored.
        return (DictionaryFile) _dictionaryFileList.get(index);
    }

    /**
     * Method getDictionaryFile
     */
    public DictionaryFile[] getDictionaryFile() {
        final int size = _dictionaryFileList.size();
        // Returns a new array each call; an empty list gives a zero-length array.
        final DictionaryFile[] mArray = new DictionaryFile[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (DictionaryFile) _dictionaryFileList.get(index);
        }
        return mArray;
    }

    /**
     * Method getDictionaryFileCount
     */
    public int getDictionaryFileCount() {
        return _dictionaryFileList.size();
    }

    /**
     * Method isValid
     */
    public boolean isValid() {
        try {
            // A ValidationException yields false; other exceptions pass through.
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
     * Method removeDictionaryFile
     *
     * @param vDictionaryFile
     */
    public boolean removeDictionaryFile(final DictionaryFile vDictionaryFile) {
        // Removes only the first equal file and returns false when none matches.
        return _dictionaryFileList.remove(vDictionaryFile);
    }

    /**
     * 
     *
     * @param index
     * @param vDictionaryFile
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setDictionaryFile(final int index, final DictionaryFile vDictionaryFile)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _dictionaryFileList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the file at index; count stays the same.
        _dictionaryFileList.set(index, vDictionaryFile);
    }

    /**
     * 
     *
     * @param vDictionaryFileArray
     */
    public void setDictionaryFile(final DictionaryFile[] vDictionaryFileArray) {
        //-- copy array
        _dictionaryFileList.clear();

        // The old files are already gone here, so a null array throws NullPointerException after
        // the list has been emptied.
        for (int i = 0; i < vDictionaryFileArray.length; i++) {
            // Only references are copied; the array can be reused afterwards without affecting the
            // list.
            _dictionaryFileList.add(vDictionaryFileArray[i]);
        }
    }

    /**
     * Method unmarshalDictionaryFilesType
     *
     * @param reader
     */
    public static DictionaryFilesType unmarshalDictionaryFilesType(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (DictionaryFilesType) Unmarshaller.unmarshal(DictionaryFilesType.class, reader);
    }

    /**
     * Method validate
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // Uses a fresh Validator per call.
        validator.validate(this);
    }

}
