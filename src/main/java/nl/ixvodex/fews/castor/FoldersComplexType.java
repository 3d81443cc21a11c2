package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Class FoldersComplexType.
 */
@SuppressWarnings("unused")
public class FoldersComplexType implements Serializable {


    //--------------------------/
    //- Instance Variables
    //--------------------------/

    private ArrayList _folderList;


    //----------------/
    //- Constructors -/
    //----------------/

    public FoldersComplexType() {
        super();
        // The list is created here and never replaced, so it is never null; an empty collection
        // has a count of 0.
        _folderList = new ArrayList();
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vFolder
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addFolder(final FolderComplexType vFolder)
            throws IndexOutOfBoundsException {
        // Appends at the end, which keeps document order when folders are added one by one during
        // unmarshalling.
        _folderList.add(vFolder);
    }

    /**
     * 
     * 
     * @param index
     * @param vFolder
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addFolder(final int index, final FolderComplexType vFolder)
            throws IndexOutOfBoundsException {
        // ArrayList.add throws IndexOutOfBoundsException unless 0 <= index <= size. An index equal
        // to size appends.
        _folderList.add(index, vFolder);
    }

    /**
     * Method clearFolder.
     */
    public void clearFolder() {
        _folderList.clear();
    }

    /**
     * Method enumerateFolder.
     *
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.FolderComplexType elements
     */
    public Enumeration enumerateFolder() {
        // The enumeration reads the live list. Changing the list while enumerating makes the
        // ArrayList iterator throw ConcurrentModificationException.
        return new IteratorEnumeration(_folderList.iterator());
    }

    /**
     * Method getFolder.
     *
     * @param index
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.FolderComplexType
     * at the given index
     */
    public FolderComplexType getFolder(final int index)
            throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _folderList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (FolderComplexType) _folderList.get(index);
    }

    /**
     * Method getFolder.Returns the contents of the collection in an Array.
     *
     * @return this collection as an Array
     */
    public FolderComplexType[] getFolder() {
        // Returns a new array, so changing its slots does not change the list. The folder objects
        // themselves are shared.
        int size = _folderList.size();
        FolderComplexType[] mArray = new FolderComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (FolderComplexType) _folderList.get(index);
        }
        return mArray;
    }

    /**
     * Method getFolderCount.
     *
     * @return the size of this collection
     */
    public int getFolderCount() {
        return _folderList.size();
    }

    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws MarshalException if object is null or if any
     * SAXException is thrown during marshaling
     * @throws ValidationException if this object is an invalid
     * instance according to the schema
     */
    public void marshal(final Writer out)
            throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws IOException if an IOException occurs during
     * marshaling
     * @throws ValidationException if this object is an invalid
     * instance according to the schema
     * @throws MarshalException if object is null or if any
     * SAXException is thrown during marshaling
     */
    public void marshal(final ContentHandler handler)
            throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeFolder.
     *
     * @param vFolder
     * @return true if the object was removed from the collection.
     */
    public boolean removeFolder(final FolderComplexType vFolder) {
        // FolderComplexType does not override equals, so only the same instance is removed, and
        // only its first occurrence. Returns false if it is not in the list.
        return _folderList.remove(vFolder);
    }

    /**
     * 
     * 
     * @param index
     * @param vFolder
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setFolder(final int index, final FolderComplexType vFolder)
            throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _folderList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the element at index; the list size does not change.
        _folderList.set(index, vFolder);
    }

    /**
     * 
     * 
     * @param vFolderArray
     */
    public void setFolder(final FolderComplexType[] vFolderArray) {
        //-- copy array
        _folderList.clear();

        // The list is cleared before copying. A null array therefore throws NullPointerException
        // here and leaves the list empty. Null elements are copied as they are.
        for (FolderComplexType aVFolderArray : vFolderArray) {
            _folderList.add(aVFolderArray);
        }
    }

    /**
     * Method unmarshalFoldersComplexType.
     *
     * @param reader
     * @throws MarshalException if object is null or if any
     * SAXException is thrown during marshaling
     * @throws ValidationException if this object is an invalid
     * instance according to the schema
     * @return the unmarshaled nl.ixvodex.fews.castor.FoldersComplexType
     */
    @SuppressWarnings("UnusedDeclaration")
    public static FoldersComplexType unmarshalFoldersComplexType(
            final Reader reader)
            throws MarshalException, ValidationException {
        return (FoldersComplexType) Unmarshaller.unmarshal(FoldersComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws ValidationException if this object is an invalid
     * instance according to the schema
     */
    public void validate()
            throws ValidationException {
        // Checks the rules in FoldersComplexTypeDescriptor, which require at least one folder.
        Validator validator = new Validator();
        validator.validate(this);
    }

}
