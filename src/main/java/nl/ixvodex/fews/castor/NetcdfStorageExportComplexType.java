package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
* Class NetcdfStorageExportComplexType.
*/
public class NetcdfStorageExportComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The file path pattern of the netcdf storage files.
     */
    private java.lang.String _filePathPattern;

    /**
     * The attribute ids the netcdf storage files are matched against.
     */
    private java.util.ArrayList _matchingAttributeIdList;


      //----------------/
     //- Constructors -/
    //----------------/

    public NetcdfStorageExportComplexType() {
        super();
        // The list is created here so the add, get, count and remove methods work on a fresh
        // instance without a null check. It stays empty until ids are added.
        this._matchingAttributeIdList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addMatchingAttributeId(java.lang.String vMatchingAttributeId)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends at the end. Duplicates and null are stored as given because the list does no
        // checking. Unmarshalling fills the list through this method, one element at a time in
        // document order.
        this._matchingAttributeIdList.add(vMatchingAttributeId);
    }

    /**
     * Inserts before the element at index and shifts the rest right. The index may range from 0 to
     * the current size; outside that range ArrayList throws IndexOutOfBoundsException.
     */
    public void addMatchingAttributeId(int index, java.lang.String vMatchingAttributeId)
        throws java.lang.IndexOutOfBoundsException
    {
        this._matchingAttributeIdList.add(index, vMatchingAttributeId);
    }

    public void clearMatchingAttributeId()
    {
        this._matchingAttributeIdList.clear();
    }

    /**
     * Method enumerateMatchingAttributeId.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration enumerateMatchingAttributeId()
    {
        // The enumeration reads the live list. Adding or removing ids while it is in use makes the
        // underlying ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._matchingAttributeIdList.iterator());
    }

    /**
     * Returns the value of field 'filePathPattern'.
     * 
     * @return the value of field 'FilePathPattern'.
     */
    public java.lang.String getFilePathPattern()
    {
        return this._filePathPattern;
    }

    /**
     * Method getMatchingAttributeId.
     * 
     * @param index
     * @return the value of the attributeId at the given index
     */
    public java.lang.String getMatchingAttributeId(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index >= this._matchingAttributeIdList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (java.lang.String) _matchingAttributeIdList.get(index);
    }

    /**
     * Method getMatchingAttributeId.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getMatchingAttributeId()
    {
        // Builds a new array on each call, so changing the returned array does not change this
        // object. An empty list gives a zero-length array, never null.
        int size = this._matchingAttributeIdList.size();
        java.lang.String[] mArray = new java.lang.String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (java.lang.String) this._matchingAttributeIdList.get(index);
        }
        return mArray;
    }

    /**
     * Method getMatchingAttributeIdCount.
     * 
     * @return the size of this collection
     */
    public int getMatchingAttributeIdCount()
    {
        return this._matchingAttributeIdList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        // Turns a ValidationException into false, and the reason for the failure is lost. Call
        // validate() directly when the message is needed.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The Marshaller checks the object against its descriptor rules, so an invalid instance
        // raises ValidationException instead of being written.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeMatchingAttributeId.
     * 
     * @param vMatchingAttributeId
     * @return true if the object was removed from the collection.
     */
    public boolean removeMatchingAttributeId(java.lang.String vMatchingAttributeId)
    {
        // Removes only the first element equal to the argument. Further duplicates stay in the
        // list.
        boolean removed = _matchingAttributeIdList.remove(vMatchingAttributeId);
        return removed;
    }

    /**
     * Sets the value of field 'filePathPattern'.
     * 
     * @param filePathPattern the value of field 'filePathPattern'.
     */
    public void setFilePathPattern(java.lang.String filePathPattern)
    {
        this._filePathPattern = filePathPattern;
    }

    public void setMatchingAttributeId(int index, java.lang.String vMatchingAttributeId)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index >= this._matchingAttributeIdList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Replaces the element at index and never grows the list.
        this._matchingAttributeIdList.set(index, vMatchingAttributeId);
    }

    public void setMatchingAttributeId(java.lang.String[] vMatchingAttributeIdArray)
    {
        //-- copy array
        _matchingAttributeIdList.clear();

        // The list is cleared before the array is read, so a null array leaves the list empty when
        // the NullPointerException is thrown. Elements are copied by reference, and later changes
        // to the array do not reach the list.
        for (int i = 0; i < vMatchingAttributeIdArray.length; i++) {
                this._matchingAttributeIdList.add(vMatchingAttributeIdArray[i]);
        }
    }

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.NetcdfStorageExportComplexType
     */
    public static nl.ixvodex.fews.castor.NetcdfStorageExportComplexType unmarshalNetcdfStorageExportComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        return (nl.ixvodex.fews.castor.NetcdfStorageExportComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.NetcdfStorageExportComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // Checks this object against its descriptor. filePathPattern must be at least one
        // character long, and the list must hold at least one id.
        validator.validate(this);
    }

}
