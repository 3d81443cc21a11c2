package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class TimeSeriesFilterGroupChoice2.
 * 
 */
public class TimeSeriesFilterGroupChoice2 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Id of the location
     */
    private java.util.ArrayList _locationIdList;

    /**
     * Id of the location set
     */
    private java.lang.String _locationSetId;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesFilterGroupChoice2() {
        super();
        // The list starts empty and the location set id starts null. This class never checks the
        // two fields against each other.
        _locationIdList = new ArrayList<String>();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vLocationId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addLocationId(
            final java.lang.String vLocationId)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end, and null and duplicate ids are accepted.
        _locationIdList.add(vLocationId);
    }

    /**
     * 
     * 
     * @param index
     * @param vLocationId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addLocationId(
            final int index,
            final java.lang.String vLocationId)
    throws java.lang.IndexOutOfBoundsException {
        // Valid indexes are 0 through the current size. Size appends, and later ids shift up by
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
     * Method enumerateLocationId.Returns an enumeration of all the
     * <tt>java.lang.String</tt> elements
     * 
     * @return an Enumeration over all
     * <tt>java.lang.String</tt> elements
     */
    @SuppressWarnings("unchecked")
    public java.util.Enumeration enumerateLocationId(
    ) {
        // Walks the live list, so changing it during enumeration makes the ArrayList iterator
        // fail.
        return new org.exolab.castor.util.IteratorEnumeration(_locationIdList.iterator());
    }

    /**
     * Method getLocationId.
     * 
     * @param index
     * @return the value of the
     * <tt>java.lang.String</tt> at the given index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public java.lang.String getLocationId(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _locationIdList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (java.lang.String) _locationIdList.get(index);
    }

    /**
     * Method getLocationId.Returns the contents of the collection
     * in an Array.  
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getLocationId(
    ) {
        final int size = _locationIdList.size();
        final java.lang.String[] mArray = new java.lang.String[size];

        for (int index = 0; index < size; index++) {
            // A new array is built on each call. Strings are immutable, so the caller cannot
            // change the stored ids through it. An empty list gives a zero-length array.
            mArray[index] = (java.lang.String) _locationIdList.get(index);
        }

        return mArray;
    }

    /**
     * Method getLocationIdCount.
     * 
     * @return the size of this collection
     */
    public int getLocationIdCount(
    ) {
        return _locationIdList.size();
    }

    /**
     * Method getLocationSetId.
     * 
     * @return the value of field 'LocationSetId'.
     */
    public java.lang.String getLocationSetId(
    ) {
        return this._locationSetId;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Only ValidationException becomes false; other exceptions still propagate.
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
    public void marshal(
            final java.io.Writer out)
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
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeLocationId.
     * 
     * @param vLocationId
     * @return true if the object was removed from the collection.
     */
    public boolean removeLocationId(
            final java.lang.String vLocationId) {
        // Matches by String.equals and removes only the first equal id, so duplicates added
        // earlier stay. Returns false if none matched.
        boolean removed = _locationIdList.remove(vLocationId);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vLocationId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setLocationId(
            final int index,
            final java.lang.String vLocationId)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _locationIdList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _locationIdList.set(index, vLocationId);
    }

    /**
     * 
     * 
     * @param locationIdArray
     */
    public void setLocationId(
            final java.lang.String[] locationIdArray) {
        //-- copy array
        _locationIdList.clear();

        for (int i = 0; i < locationIdArray.length; i++) {
                // Array slots are copied into the list, so later changes to the caller's array do
                // not reach this object. A null array throws NullPointerException here only after
                // the clear, and the old ids are lost.
                _locationIdList.add(locationIdArray[i]);
        }
    }

    /**
     * Sets the value of field 'locationSetId'. The field
     * 'locationSetId' has the following description: Id of the
     * location set
     * 
     * @param locationSetId the value of field 'locationSetId'.
     */
    public void setLocationSetId(
            final java.lang.String locationSetId) {
        // Null is accepted and clears the stored id, after which getLocationSetId returns null.
        this._locationSetId = locationSetId;
    }

    /**
     * Method unmarshalTimeSeriesFilterGroupChoice2.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled TimeSeriesFilterGroupChoice2
     */
    public static nl.ixvodex.fews.castor.TimeSeriesFilterGroupChoice2 unmarshalTimeSeriesFilterGroupChoice2(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.TimeSeriesFilterGroupChoice2) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TimeSeriesFilterGroupChoice2.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
