package nl.ixvodex.fews.castor;

import java.io.Serializable;
import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class ModelComplexType.
 */
public class ModelComplexType implements Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _id
     */
    private java.lang.String _id;

    /**
     * Field _name
     */
    private java.lang.String _name;

    /**
     * Field _locationId
     */
    private java.lang.String _locationId;

    /**
     * Internal list storage
     */
    private ArrayList _stateParameterGroupIdList = new ArrayList();

    /**
     * Internal list storage
     */
    private ArrayList _resultSeriesGroupIdList = new ArrayList();


      //----------------/
     //- Constructors -/
    //----------------/

    public ModelComplexType() {
        // Starts with null id, name and locationId, plus two empty group id lists that are
        // independent of each other.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Appends a result series group id to the collection.
     * 
     * @param vResultSeriesGroupId
     */
    public void addResultSeriesGroupId(
            final java.lang.String vResultSeriesGroupId)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end; the same id may appear more than once, and null is stored as given.
        _resultSeriesGroupIdList.add(vResultSeriesGroupId);
    }

    /**
     * 
     * 
     * @param index
     * @param vResultSeriesGroupId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addResultSeriesGroupId(
            final int index,
            final java.lang.String vResultSeriesGroupId)
    throws java.lang.IndexOutOfBoundsException {
        // Valid positions run from 0 to the current size inclusive, and later ids shift one place
        // right. Any other index makes ArrayList throw IndexOutOfBoundsException.
        _resultSeriesGroupIdList.add(index, vResultSeriesGroupId);
    }

    /**
     * Appends a state parameter group id to the collection.
     * 
     * @param vStateParameterGroupId
     */
    public void addStateParameterGroupId(
            final java.lang.String vStateParameterGroupId)
    throws java.lang.IndexOutOfBoundsException {
        // Stored apart from the result series group ids, so changes to one list never touch the
        // other.
        _stateParameterGroupIdList.add(vStateParameterGroupId);
    }

    /**
     * 
     * 
     * @param index
     * @param vStateParameterGroupId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addStateParameterGroupId(
            final int index,
            final java.lang.String vStateParameterGroupId)
    throws java.lang.IndexOutOfBoundsException {
        // Valid positions run from 0 to the current size inclusive, and later ids shift one place
        // right.
        _stateParameterGroupIdList.add(index, vStateParameterGroupId);
    }

    /**
     * Method clearResultSeriesGroupId.
     */
    public void clearResultSeriesGroupId() {
        _resultSeriesGroupIdList.clear();
    }

    /**
     * Method clearStateParameterGroupId.
     */
    public void clearStateParameterGroupId() {
        _stateParameterGroupIdList.clear();
    }

    /**
     * Method enumerateResultSeriesGroupId.
     * 
     * @return an Enumeration over all java.lang.String elements
     */
    public java.util.Enumeration enumerateResultSeriesGroupId(
    ) {
        // Walks the live list, so changing it while enumerating makes the next step throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_resultSeriesGroupIdList.iterator());
    }

    /**
     * Method enumerateStateParameterGroupId.
     * 
     * @return an Enumeration over all java.lang.String elements
     */
    public java.util.Enumeration enumerateStateParameterGroupId(
    ) {
        // Walks the live list, so changing it while enumerating makes the next step throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_stateParameterGroupIdList.iterator());
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId(
    ) {
        // Null until setId is called; nothing here assigns it otherwise.
        return this._id;
    }

    /**
     * Returns the value of field 'locationId'.
     * 
     * @return the value of field 'LocationId'.
     */
    public java.lang.String getLocationId(
    ) {
        return this._locationId;
    }

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName(
    ) {
        return this._name;
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public java.lang.String getResultSeriesGroupId(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _resultSeriesGroupIdList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        // The cast holds because the typed add and set methods store only strings.
        return (java.lang.String) _resultSeriesGroupIdList.get(index);
    }

    /**
     * Method getResultSeriesGroupId.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getResultSeriesGroupId(
    ) {
        // Builds a new array on each call, so writing into it does not change this object. An
        // empty list gives a zero-length array, never null.
        int size = _resultSeriesGroupIdList.size();
        java.lang.String[] mArray = new java.lang.String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (java.lang.String) _resultSeriesGroupIdList.get(index);
        }
        return mArray;
    }

    /**
     * Method getResultSeriesGroupIdCount.
     * 
     * @return the size of this collection
     */
    public int getResultSeriesGroupIdCount(
    ) {
        return _resultSeriesGroupIdList.size();
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public java.lang.String getStateParameterGroupId(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _stateParameterGroupIdList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (java.lang.String) _stateParameterGroupIdList.get(index);
    }

    /**
     * Method getStateParameterGroupId.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getStateParameterGroupId(
    ) {
        // Builds a new array on each call, so writing into it does not change this object. An
        // empty list gives a zero-length array, never null.
        int size = _stateParameterGroupIdList.size();
        java.lang.String[] mArray = new java.lang.String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (java.lang.String) _stateParameterGroupIdList.get(index);
        }
        return mArray;
    }

    /**
     * Method getStateParameterGroupIdCount.
     * 
     * @return the size of this collection
     */
    public int getStateParameterGroupIdCount(
    ) {
        return _stateParameterGroupIdList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Any validation failure becomes false and the reason is dropped; call validate to get
            // the message.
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
        // Castor looks up the descriptor for this class to write the XML; a ValidationException
        // means nothing valid was written.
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
     * Method removeResultSeriesGroupId.
     * 
     * @param vResultSeriesGroupId
     * @return true if the object was removed from the collection.
     */
    public boolean removeResultSeriesGroupId(
            final java.lang.String vResultSeriesGroupId) {
        // Matches by String.equals and removes only the first occurrence. Returns false and leaves
        // the list unchanged when the id is absent.
        boolean removed = _resultSeriesGroupIdList.remove(vResultSeriesGroupId);
        return removed;
    }

    /**
     * Method removeStateParameterGroupId.
     * 
     * @param vStateParameterGroupId
     * @return true if the object was removed from the collection.
     */
    public boolean removeStateParameterGroupId(
            final java.lang.String vStateParameterGroupId) {
        // Matches by String.equals and removes only the first occurrence. Returns false and leaves
        // the list unchanged when the id is absent.
        boolean removed = _stateParameterGroupIdList.remove(vStateParameterGroupId);
        return removed;
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final java.lang.String id
    ) {
        this._id = id;
    }

    /**
     * Sets the value of field 'locationId'.
     * 
     * @param locationId the value of field 'locationId'.
     */
    public void setLocationId(
            final java.lang.String locationId
    ) {
        this._locationId = locationId;
    }

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(
            final java.lang.String name
    ) {
        this._name = name;
    }

    /**
     * 
     * 
     * @param index
     * @param vResultSeriesGroupId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setResultSeriesGroupId(
            final int index,
            final java.lang.String vResultSeriesGroupId)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _resultSeriesGroupIdList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        _resultSeriesGroupIdList.set(index, vResultSeriesGroupId);
    }

    /**
     * Replaces the collection with the contents of the given array.
     * 
     * @param resultSeriesGroupIdArray
     */
    public void setResultSeriesGroupId(
            final java.lang.String[] resultSeriesGroupIdArray) {
        //-- copy array
        _resultSeriesGroupIdList.clear();
        
        // The list is cleared before copying, so a null array throws NullPointerException and
        // leaves the list empty. Null elements are copied in as they are.
        for (int i = 0; i < resultSeriesGroupIdArray.length; i++) {
            _resultSeriesGroupIdList.add(resultSeriesGroupIdArray[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vStateParameterGroupId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setStateParameterGroupId(
            final int index,
            final java.lang.String vStateParameterGroupId)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _stateParameterGroupIdList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        _stateParameterGroupIdList.set(index, vStateParameterGroupId);
    }

    /**
     * Replaces the collection with the contents of the given array.
     * 
     * @param stateParameterGroupIdArray
     */
    public void setStateParameterGroupId(
            final java.lang.String[] stateParameterGroupIdArray) {
        //-- copy array
        _stateParameterGroupIdList.clear();
        
        // The list is cleared before copying, so a null array throws NullPointerException and
        // leaves the list empty. Null elements are copied in as they are.
        for (int i = 0; i < stateParameterGroupIdArray.length; i++) {
            _stateParameterGroupIdList.add(stateParameterGroupIdArray[i]);
        }
    }

    /**
     * Method unmarshalModelComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ModelComplexType
     */
    public static nl.ixvodex.fews.castor.ModelComplexType unmarshalModelComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because the unmarshaller is asked for exactly this class.
        return (nl.ixvodex.fews.castor.ModelComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ModelComplexType.class, reader);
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
        // Each call uses a new Validator, which checks this object against the rules in its
        // descriptor.
        validator.validate(this);
    }

}
