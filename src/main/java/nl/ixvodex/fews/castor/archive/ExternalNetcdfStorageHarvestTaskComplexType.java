package nl.ixvodex.fews.castor.archive;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class ExternalNetcdfStorageHarvestTaskComplexType.
 */
public class ExternalNetcdfStorageHarvestTaskComplexType implements java.io.Serializable {
    
    
    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/
    
    /**
     * The id of this configuration.
     */
    private String _id;
    
    /**
     * The list of netcdf storage ids which will be harvested.
     */
    private ArrayList _netcdfStorageIdList;
    
    /**
     * Indicator to delete obsolete records.
     */
    private boolean _deleteObsoleteRecords = true;
    
    /**
     * keeps track of state for field: _deleteObsoleteRecords
     */
    private boolean _has_deleteObsoleteRecords;
    
    
    //----------------/
    //- Constructors -/
    //----------------/
    
    public ExternalNetcdfStorageHarvestTaskComplexType() {
        super();
        // The id list starts empty rather than null, so the count and array methods work before
        // any ids are added.
        _netcdfStorageIdList = new ArrayList();
    }
    
    
    //-----------/
    //- Methods -/
    //-----------/
    
    /**
     * 
     * 
     * @param vNetcdfStorageId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addNetcdfStorageId(final String vNetcdfStorageId)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Duplicate and null ids are accepted.
        _netcdfStorageIdList.add(vNetcdfStorageId);
    }
    
    /**
     * 
     * 
     * @param index
     * @param vNetcdfStorageId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addNetcdfStorageId(final int index, final String vNetcdfStorageId)
    throws java.lang.IndexOutOfBoundsException {
        // Inserts and shifts later ids up by one. The index may equal the size; otherwise the list
        // throws IndexOutOfBoundsException.
        _netcdfStorageIdList.add(index, vNetcdfStorageId);
    }
    
    /**
     * Method clearNetcdfStorageId
     */
    public void clearNetcdfStorageId() {
        _netcdfStorageIdList.clear();
    }
    
    /**
     * Method deleteDeleteObsoleteRecords
     */
    public void deleteDeleteObsoleteRecords() {
        // Clears only the presence flag; the stored value is kept. Example: after
        // setDeleteObsoleteRecords(false) and then this call, hasDeleteObsoleteRecords() is false
        // but getDeleteObsoleteRecords() still returns false, not the initial true.
        this._has_deleteObsoleteRecords= false;
    }
    
    /**
     * Method enumerateNetcdfStorageId
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration enumerateNetcdfStorageId() {
        return new org.exolab.castor.util.IteratorEnumeration(_netcdfStorageIdList.iterator());
    }
    
    /**
     * Returns the value of field 'deleteObsoleteRecords'.  The
     * field 'deleteObsoleteRecords' has the following description:
     * Indicator to delete obsolete records.
     * 
     * @return the value of field 'DeleteObsoleteRecords'.
     */
    public boolean getDeleteObsoleteRecords() {
        // Returns the initial true when the field was never set. Use hasDeleteObsoleteRecords() to
        // tell a default from an explicit value.
        return this._deleteObsoleteRecords;
    }
    
    /**
     * Returns the value of field 'id'. The field 'id' has the
     * following description: The id of this configuration.
     * 
     * @return the value of field 'Id'.
     */
    public String getId() {
        return this._id;
    }
    
    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the String at the given index
     */
    public String getNetcdfStorageId(final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _netcdfStorageIdList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        // The cast holds because ids only enter the list through String-typed methods.
        return (String) _netcdfStorageIdList.get(index);
    }
    
    /**
     * Method getNetcdfStorageId
     * 
     * @return this collection as an Array
     */
    public String[] getNetcdfStorageId() {
        // Returns a new array each call, so changing it does not alter the list.
        int size = _netcdfStorageIdList.size();
        String[] mArray = new String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (String) _netcdfStorageIdList.get(index);
        }
        return mArray;
    }
    
    /**
     * Method getNetcdfStorageIdCount
     * 
     * @return the size of this collection
     */
    public int getNetcdfStorageIdCount() {
        return _netcdfStorageIdList.size();
    }
    
    /**
     * Method hasDeleteObsoleteRecords
     * 
     * @return true if the field deleteObsoleteRecords has been set
     */
    public boolean hasDeleteObsoleteRecords() {
        return this._has_deleteObsoleteRecords;
    }
    
    /**
     * Method isValid
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Any ValidationException becomes false and its message is discarded.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }
    
    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }
    
    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }
    
    /**
     * 
     * 
     * @param vNetcdfStorageId
     * @return true if the object was removed from the collection.
     */
    public boolean removeNetcdfStorageId(final String vNetcdfStorageId) {
        // Removes only the first id equal to the argument, compared with String.equals and so
        // case-sensitive. Returns false when none matches.
        boolean removed = _netcdfStorageIdList.remove(vNetcdfStorageId);
        return removed;
    }
    
    /**
     * Sets the value of field 'deleteObsoleteRecords'. The field
     * 'deleteObsoleteRecords' has the following description:
     * Indicator to delete obsolete records.
     * 
     * @param deleteObsoleteRecords the value of field
     * 'deleteObsoleteRecords'.
     */
    public void setDeleteObsoleteRecords(final boolean deleteObsoleteRecords) {
        // Sets the value and the presence flag together, so an explicit true is distinguishable
        // from the initial default.
        this._deleteObsoleteRecords = deleteObsoleteRecords;
        this._has_deleteObsoleteRecords = true;
    }
    
    /**
     * Sets the value of field 'id'. The field 'id' has the
     * following description: The id of this configuration.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(final String id) {
        this._id = id;
    }
    
    /**
     * 
     * 
     * @param index
     * @param vNetcdfStorageId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setNetcdfStorageId(final int index, final String vNetcdfStorageId)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _netcdfStorageIdList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces an id in place without shifting the others.
        _netcdfStorageIdList.set(index, vNetcdfStorageId);
    }
    
    /**
     * 
     * 
     * @param vNetcdfStorageIdArray
     */
    public void setNetcdfStorageId(final String[] vNetcdfStorageIdArray) {
        //-- copy array
        _netcdfStorageIdList.clear();
        
        // The list is cleared before copying, so the array replaces all previous ids. A null array
        // throws NullPointerException after the clear, leaving the list empty.
        for (int i = 0; i < vNetcdfStorageIdArray.length; i++) {
            _netcdfStorageIdList.add(vNetcdfStorageIdArray[i]);
        }
    }
    
    /**
     * Method unmarshalExternalNetcdfStorageHarvestTaskComplexType
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.archive.ExternalNetcdfStorageHarvestTaskComplexType
     */
    public static nl.ixvodex.fews.castor.archive.ExternalNetcdfStorageHarvestTaskComplexType unmarshalExternalNetcdfStorageHarvestTaskComplexType(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.archive.ExternalNetcdfStorageHarvestTaskComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.archive.ExternalNetcdfStorageHarvestTaskComplexType.class, reader);
    }
    
    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator is created per call, so validating holds no state between calls.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
    
}
