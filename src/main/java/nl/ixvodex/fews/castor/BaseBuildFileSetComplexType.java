package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Class BaseBuildFileSetComplexType.
 */
public class BaseBuildFileSetComplexType implements java.io.Serializable {


      //----------------/
     //- Constructors -/
    //----------------/

    public BaseBuildFileSetComplexType() {
        super();
        // The file list starts empty. The descriptor requires at least one file, so a new instance
        // fails validation until a file is added.
        this._fileList = new ArrayList();
    } //-- nl.ixvodex.fews.castor.BaseBuildFileSetComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    public void addFile(
            final nl.ixvodex.fews.castor.BaseBuildFileComplexType vFile)
    throws java.lang.IndexOutOfBoundsException {
        // Appends a file at the end. Null and duplicate entries are accepted, and the same path
        // may appear twice.
        this._fileList.add(vFile);
    } //-- void addFile(nl.ixvodex.fews.castor.BaseBuildFileComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vFile
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addFile(
            final int index,
            final nl.ixvodex.fews.castor.BaseBuildFileComplexType vFile)
    throws java.lang.IndexOutOfBoundsException {
        // ArrayList requires 0 <= index <= size. An index equal to the size appends. Order matters
        // because the descriptor treats the content as a sequence.
        this._fileList.add(index, vFile);
    } //-- void addFile(int, nl.ixvodex.fews.castor.BaseBuildFileComplexType) 

    /**
     * Method clearFile.
     */
    public void clearFile(
    ) {
        // Leaves the set empty, which then fails the minOccurs 1 rule on validation.
        this._fileList.clear();
    } //-- void clearFile() 

    /**
     * Method enumerateFile.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.BaseBuildFileComplexType elements
     */
    public java.util.Enumeration enumerateFile(
    ) {
        // Walks the live list through its own iterator, not a copy.
        return new org.exolab.castor.util.IteratorEnumeration(this._fileList.iterator());
    } //-- java.util.Enumeration enumerateFile() 

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.BaseBuildFileComplexType at the
     * given index
     */
    public nl.ixvodex.fews.castor.BaseBuildFileComplexType getFile(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._fileList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Every adder and setter here takes a BaseBuildFileComplexType, which keeps this cast
        // valid.
        return (nl.ixvodex.fews.castor.BaseBuildFileComplexType) _fileList.get(index);
    } //-- nl.ixvodex.fews.castor.BaseBuildFileComplexType getFile(int) 

    /**
     * Method getFile.Returns the contents of the collection in an
     * Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.BaseBuildFileComplexType[] getFile(
    ) {
        // The descriptor's list handler reads the files through this getter. It returns a new
        // array each call, with shared elements.
        int size = this._fileList.size();
        nl.ixvodex.fews.castor.BaseBuildFileComplexType[] mArray = new nl.ixvodex.fews.castor.BaseBuildFileComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.BaseBuildFileComplexType) _fileList.get(index);
        }
        return mArray;
    } //-- nl.ixvodex.fews.castor.BaseBuildFileComplexType[] getFile() 

    /**
     * Method getFileCount.
     * 
     * @return the size of this collection
     */
    public int getFileCount(
    ) {
        return this._fileList.size();
    } //-- int getFileCount() 

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // An empty file list, or a file missing a required attribute, both give false here.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method removeFile.
     * 
     * @param vFile
     * @return true if the object was removed from the collection.
     */
    public boolean removeFile(
            final nl.ixvodex.fews.castor.BaseBuildFileComplexType vFile) {
        // Removes the first equal entry only. Removing the last file leaves the set invalid.
        boolean removed = _fileList.remove(vFile);
        return removed;
    } //-- boolean removeFile(nl.ixvodex.fews.castor.BaseBuildFileComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vFile
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setFile(
            final int index,
            final nl.ixvodex.fews.castor.BaseBuildFileComplexType vFile)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._fileList.size()) {
            throw new IndexOutOfBoundsException();
        }

        this._fileList.set(index, vFile);
    } //-- void setFile(int, nl.ixvodex.fews.castor.BaseBuildFileComplexType) 

    public void setFile(
            final nl.ixvodex.fews.castor.BaseBuildFileComplexType[] fileArray) {
        //-- copy array
        _fileList.clear();

        // Clears and then copies the array in order. A zero-length array leaves the set empty and
        // invalid. A null array throws after the clear.
        for (int i = 0; i < fileArray.length; i++) {
            this._fileList.add(fileArray[i]);
        }
    } //-- void setFile(nl.ixvodex.fews.castor.BaseBuildFileComplexType[]) 

    /**
     * Method unmarshalBaseBuildFileSetComplexType.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.BaseBuildFileSetComplexType
     */
    public static nl.ixvodex.fews.castor.BaseBuildFileSetComplexType unmarshalBaseBuildFileSetComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Reads one instance from the reader. A document with no file element gives a
        // ValidationException.
        return (nl.ixvodex.fews.castor.BaseBuildFileSetComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.BaseBuildFileSetComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.BaseBuildFileSetComplexType unmarshalBaseBuildFileSetComplexType(java.io.Reader) 

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A fresh Validator on each call. It checks the minOccurs 1 rule on the file list.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 


      //-----------/
     //- Members -/
    //-----------/

    /**
     * Field _fileList
     */
    private java.util.ArrayList _fileList;


}
