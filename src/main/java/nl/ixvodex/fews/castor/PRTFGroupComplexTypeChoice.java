package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class PRTFGroupComplexTypeChoice.
 */
public class PRTFGroupComplexTypeChoice implements java.io.Serializable {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _locationIdList;

    /**
     * Held alongside _locationIdList. No setter here clears the other, so both can be set at once.
     */
    private java.lang.String _locationSetId;


    //----------------/
    //- Constructors -/
    //----------------/

    public PRTFGroupComplexTypeChoice() {
        super();
        // Created eagerly so the count starts at 0. _locationSetId stays null until set.
        _locationIdList = new ArrayList();
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vLocationId
     * @throws java.lang.IndexOutOfBoundsException if the
     * index given is outside the bounds of the collection
     */
    public void addLocationId(
            final java.lang.String vLocationId)
    throws java.lang.IndexOutOfBoundsException {
        // Appends the ID string. Null and repeated IDs are stored as given.
        _locationIdList.add(vLocationId);
    }

    /**
     * 
     * 
     * @param index
     * @param vLocationId
     * @throws java.lang.IndexOutOfBoundsException if the
     * index given is outside the bounds of the collection
     */
    public void addLocationId(
            final int index,
            final java.lang.String vLocationId)
    throws java.lang.IndexOutOfBoundsException {
        // Index 0 to size inclusive is accepted, with size meaning append. Later IDs shift up by
        // one.
        _locationIdList.add(index, vLocationId);
    }

    /**
     * Method clearLocationId.
     */
    public void clearLocationId() {
        _locationIdList.clear();
    }

    /**
     * Method enumerateLocationId.
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateLocationId() {
        // Walks the live list. Changing it during enumeration raises
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_locationIdList.iterator());
    }

    /**
     * Method getLocationId.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the
     * index given is outside the bounds of the collection
     * @return String
     */
    public java.lang.String getLocationId(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _locationIdList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Index == size passes the check above and is rejected by ArrayList.get. Only 0 to size-1
        // return an ID.
        return (java.lang.String) _locationIdList.get(index);
    }

    /**
     * Method getLocationId.Returns the contents of the collection
     * in an Array.
     * 
     * @return String
     */
    public java.lang.String[] getLocationId() {
        // A new array on every call, so changes to it do not affect the list. An empty list gives
        // a zero-length array.
        final int size = _locationIdList.size();
        final java.lang.String[] mArray = new java.lang.String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (java.lang.String) _locationIdList.get(index);
        }
        return mArray;
    }

    /**
     * Method getLocationIdCount.
     * 
     * @return int
     */
    public int getLocationIdCount() {
        return _locationIdList.size();
    }

    /**
     * Returns the value of field 'locationSetId'.
     * 
     * @return String
     * @return the value of field 'locationSetId'.
     */
    public java.lang.String getLocationSetId() {
        return this._locationSetId;
    }

    /**
     * Method isValid.
     * 
     * @return boolean
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeLocationId.
     * 
     * @param vLocationId
     * @return boolean
     */
    public boolean removeLocationId(
            final java.lang.String vLocationId) {
        // String equality compares content, so any equal ID string matches, but only the first
        // occurrence is removed. Returns false when the ID is absent.
        boolean removed = _locationIdList.remove(vLocationId);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vLocationId
     * @throws java.lang.IndexOutOfBoundsException if the
     * index given is outside the bounds of the collection
     */
    public void setLocationId(
            final int index,
            final java.lang.String vLocationId)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _locationIdList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Index == size passes the check and ArrayList.set then throws. Otherwise the ID is
        // replaced without changing the size.
        _locationIdList.set(index, vLocationId);
    }

    /**
     * 
     * 
     * @param vLocationIdArray
     */
    public void setLocationId(
            final java.lang.String[] vLocationIdArray) {
        //-- copy array
        _locationIdList.clear();
        // The list is cleared before the array is read, so a null array throws
        // NullPointerException and leaves no IDs. Null entries are copied as they are.
        for (int i = 0; i < vLocationIdArray.length; i++) {
                _locationIdList.add(vLocationIdArray[i]);
        }
    }

    /**
     * Sets the value of field 'locationSetId'.
     * 
     * @param locationSetId the value of field 'locationSetId'.
     */
    public void setLocationSetId(
            final java.lang.String locationSetId) {
        this._locationSetId = locationSetId;
    }

    /**
     * Method unmarshalPRTFGroupComplexTypeChoice.
     * 
     * @param reader
     * @return PRTFGroupComplexTypeChoice
     */
    public static nl.ixvodex.fews.castor.PRTFGroupComplexTypeChoice unmarshalPRTFGroupComplexTypeChoice(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.PRTFGroupComplexTypeChoice) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.PRTFGroupComplexTypeChoice.class, reader);
    }

    /**
     * Method validate.
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
