package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Class IdMapFilesComplexType.
 */
public class IdMapFilesComplexType implements java.io.Serializable {


      //----------------/
     //- Constructors -/
    //----------------/

    public IdMapFilesComplexType() {
        super();
        // Created once here and never replaced; every accessor relies on it being non-null.
        _idMapFileList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addIdMapFile.
     * 
     * @param vIdMapFile
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addIdMapFile(
            final ConfigFileComplexType vIdMapFile)
    throws java.lang.IndexOutOfBoundsException {
        // Appends; null and duplicate entries are stored as given.
        _idMapFileList.add(vIdMapFile);
    } //-- void addIdMapFile(nl.ixvodex.fews.castor.ConfigFileComplexType) 

    /**
     * Method addIdMapFile.
     * 
     * @param index
     * @param vIdMapFile
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addIdMapFile(
            final int index,
            final ConfigFileComplexType vIdMapFile)
    throws java.lang.IndexOutOfBoundsException {
        // Valid insert positions are 0 to size inclusive; later entries move one place right.
        _idMapFileList.add(index, vIdMapFile);
    } //-- void addIdMapFile(int, nl.ixvodex.fews.castor.ConfigFileComplexType) 

    /**
     * Method clearIdMapFile.
     */
    public void clearIdMapFile(
    ) {
        // Empties the list in place; the same list object is kept.
        _idMapFileList.clear();
    } //-- void clearIdMapFile() 

    /**
     * Method enumerateIdMapFile.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.ConfigFileComplexType elements
     */
    public java.util.Enumeration enumerateIdMapFile(
    ) {
        // Backed by the live list; changing it during enumeration makes the iterator throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_idMapFileList.iterator());
    } //-- java.util.Enumeration enumerateIdMapFile() 

    /**
     * Method getIdMapFile.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.ConfigFileComplexType at the given
     * index
     */
    public ConfigFileComplexType getIdMapFile(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _idMapFileList.size()) {
            // Negative indexes stop here before reaching the list.
            throw new IndexOutOfBoundsException();
        }

        // The cast holds only while entries arrive through the typed add and set methods.
        return (ConfigFileComplexType) _idMapFileList.get(index);
    } //-- nl.ixvodex.fews.castor.ConfigFileComplexType getIdMapFile(int) 

    /**
     * Method getIdMapFile.Returns the contents of the collection
     * in an Array.
     * 
     * @return this collection as an Array
     */
    public ConfigFileComplexType[] getIdMapFile(
    ) {
        // Copies into a new array each time; the entries are shared, not copied. An empty list
        // yields a zero-length array rather than null.
        int size = this._idMapFileList.size();
        ConfigFileComplexType[] array = new ConfigFileComplexType[size];
        for (int index = 0; index < size; index++) {
            array[index] = (ConfigFileComplexType) this._idMapFileList.get(index);
        }
        return array;
    } //-- nl.ixvodex.fews.castor.ConfigFileComplexType[] getIdMapFile() 

    /**
     * Method getIdMapFileCount.
     * 
     * @return the size of this collection
     */
    public int getIdMapFileCount(
    ) {
        // Null entries are counted like any other.
        return this._idMapFileList.size();
    } //-- int getIdMapFileCount() 

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Turns only ValidationException into false; other exceptions are not caught.
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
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
        // The declared ValidationException allows an invalid object to be refused instead of
        // written.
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
     * Method removeIdMapFile.
     * 
     * @param vIdMapFile
     * @return true if the object was removed from the collection.
     */
    public boolean removeIdMapFile(
            final ConfigFileComplexType vIdMapFile) {
        // Matches by equals and removes only the first match; returns false and changes nothing
        // when there is none.
        boolean removed = _idMapFileList.remove(vIdMapFile);
        return removed;
    } //-- boolean removeIdMapFile(nl.ixvodex.fews.castor.ConfigFileComplexType) 

    /**
     * Method setIdMapFile.
     * 
     * @param index
     * @param vIdMapFile
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setIdMapFile(
            final int index,
            final ConfigFileComplexType vIdMapFile)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _idMapFileList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Overwrites the entry at that position without changing the size.
        _idMapFileList.set(index, vIdMapFile);
    } //-- void setIdMapFile(int, nl.ixvodex.fews.castor.ConfigFileComplexType) 

    /**
     * Method setIdMapFile.
     * 
     * @param idMapFileArray
     */
    public void setIdMapFile(
            final ConfigFileComplexType[] idMapFileArray) {
        //-- copy array
        _idMapFileList.clear();

        // Clearing comes before the array is read, so a null array throws NullPointerException and
        // leaves the list empty; array order is kept.
        for (int i = 0; i < idMapFileArray.length; i++) {
            this._idMapFileList.add(idMapFileArray[i]);
        }
    } //-- void setIdMapFile(nl.ixvodex.fews.castor.ConfigFileComplexType[]) 

    /**
     * Method unmarshalIdMapFilesComplexType.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.IdMapFilesComplexType
     */
    public static nl.ixvodex.fews.castor.IdMapFilesComplexType unmarshalIdMapFilesComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Static factory; the cast holds because this class is passed as the target.
        return (nl.ixvodex.fews.castor.IdMapFilesComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.IdMapFilesComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.IdMapFilesComplexType unmarshalIdMapFilesComplexType(java.io.Reader) 

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // Fresh Validator on every call; nothing is kept between validations.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

      //-----------/
     //- Members -/
    //-----------/

    /**
     * Field _idMapFileList
     */
    private ArrayList _idMapFileList;


}
