package nl.ixvodex.fews.castor.pi;

import java.util.ArrayList;

/**
 * Class DataClusterFileDefinitionComplexType.
 */
public class DataClusterFileDefinitionComplexType implements java.io.Serializable {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * unique identifier
     */
    private java.lang.String _id;

    /**
     * Type of the data cluster file. E.g. timeseriesValue,
     * timeseriesQualifier, station, ...
     */
    private java.lang.String _type;

    /**
     * The size of the buffer
     */
    private int _size;

    /**
     * keeps track of state for field: _size
     */
    private boolean _has_size;

    /**
     * The root directory defined other than global data directory
     */
    private java.lang.String _location;

    /**
     * The inner file content of the data cluster. It describes the
     * structure and the content of a data cluster file
     */
    private java.util.ArrayList _contentsList;


      //----------------/
     //- Constructors -/
    //----------------/

    public DataClusterFileDefinitionComplexType() {
        // The list is created here so that counts start at zero and getContents() returns an empty
        // array rather than meeting a null list.
        super();
        this._contentsList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addContents
     * 
     * @param vContents
     */
    public void addContents(final nl.ixvodex.fews.castor.pi.ContentComplexType vContents) throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. The raw ArrayList accepts null and duplicates, and this form never
        // raises the declared IndexOutOfBoundsException.
        this._contentsList.add(vContents);
    }

    /**
     * Method addContents
     * 
     * @param index
     * @param vContents
     */
    public void addContents(final int index, final nl.ixvodex.fews.castor.pi.ContentComplexType vContents) throws java.lang.IndexOutOfBoundsException {
        // ArrayList.add rejects an index below 0 or above the current size with
        // IndexOutOfBoundsException. An index equal to the size appends.
        this._contentsList.add(index, vContents);
    }

    /**
     * Method clearContents
     */
    public void clearContents() {
        this._contentsList.clear();
    }

    /**
     * Method deleteSize
     */
    public void deleteSize() {
        // Only the presence flag is cleared. getSize keeps returning the last value set, so
        // callers check hasSize first.
        this._has_size= false;
    }

    /**
     * Method enumerateContents
     */
    public java.util.Enumeration enumerateContents() {
        // The enumeration walks the live list. Adding or removing contents while it is in use
        // makes the underlying iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._contentsList.iterator());
    }

    /**
     * Method getContents
     * 
     * @param index
     */
    public nl.ixvodex.fews.castor.pi.ContentComplexType getContents(final int index) throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._contentsList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        // Any index outside 0 to size-1 ends in IndexOutOfBoundsException, either from the check
        // above or from ArrayList.get.
        return (nl.ixvodex.fews.castor.pi.ContentComplexType) _contentsList.get(index);
    }

    /**
     * Method getContents
     */
    public nl.ixvodex.fews.castor.pi.ContentComplexType[] getContents() {
        // A new array is built on every call, so changing the array leaves the list untouched, but
        // the elements themselves are shared.
        int size = this._contentsList.size();
        nl.ixvodex.fews.castor.pi.ContentComplexType[] mArray = new nl.ixvodex.fews.castor.pi.ContentComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.pi.ContentComplexType) this._contentsList.get(index);
        }
        return mArray;
    }

    /**
     * Method getContentsCount
     */
    public int getContentsCount() {
        return this._contentsList.size();
    }

    /**
     * Returns the value of field 'id'. The field 'id' has the
     * following description: unique identifier
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId() {
        return this._id;
    }

    /**
     * Returns the value of field 'location'. The field 'location'
     * has the following description: The root directory defined
     * other than global data directory
     * 
     * @return the value of field 'Location'.
     */
    public java.lang.String getLocation() {
        return this._location;
    }

    /**
     * Returns the value of field 'size'. The field 'size' has the
     * following description: The size of the buffer
     * 
     * @return the value of field 'Size'.
     */
    public int getSize() {
        // An int cannot be null, so 0 is returned when no size was ever set. hasSize tells an
        // unset size from a real 0.
        return this._size;
    }

    /**
     * Returns the value of field 'type'. The field 'type' has the
     * following description: Type of the data cluster file. E.g.
     * timeseriesValue, timeseriesQualifier, station, ...
     * 
     * @return the value of field 'Type'.
     */
    public java.lang.String getType() {
        return this._type;
    }

    /**
     * Method hasSize
     */
    public boolean hasSize() {
        return this._has_size;
    }

    /**
     * Method isValid
     */
    public boolean isValid() {
        // Any ValidationException becomes false and its message is dropped; call validate to learn
        // the reason.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor looks up the descriptor for the runtime class and can reject invalid content,
        // which is why ValidationException is declared.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeContents
     * 
     * @param vContents
     */
    public boolean removeContents(final nl.ixvodex.fews.castor.pi.ContentComplexType vContents) {
        // ArrayList.remove matches by equals and removes only the first match. false means nothing
        // matched.
        boolean removed = _contentsList.remove(vContents);
        return removed;
    }

    /**
     * Method setContents
     * 
     * @param index
     * @param vContents
     */
    public void setContents(final int index, final nl.ixvodex.fews.castor.pi.ContentComplexType vContents) throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._contentsList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place. An index outside 0 to size-1 throws IndexOutOfBoundsException, either
        // here or from ArrayList.set.
        this._contentsList.set(index, vContents);
    }

    /**
     * Method setContents
     * 
     * @param contentsArray
     */
    public void setContents(nl.ixvodex.fews.castor.pi.ContentComplexType[] contentsArray) {
        //-- copy array
        _contentsList.clear();

        // The list is cleared before the array is read, so a null array leaves the list empty when
        // the NullPointerException is thrown. Elements are copied by reference, not cloned.
        for (int i = 0; i < contentsArray.length; i++) {
            this._contentsList.add(contentsArray[i]);
        }
    }

    /**
     * Sets the value of field 'id'. The field 'id' has the
     * following description: unique identifier
     * 
     * @param id the value of field 'id'.
     */
    public void setId(final java.lang.String id) {
        this._id = id;
    }

    /**
     * Sets the value of field 'location'. The field 'location' has
     * the following description: The root directory defined other
     * than global data directory
     * 
     * @param location the value of field 'location'.
     */
    public void setLocation(final java.lang.String location) {
        this._location = location;
    }

    /**
     * Sets the value of field 'size'. The field 'size' has the
     * following description: The size of the buffer
     * 
     * @param size the value of field 'size'.
     */
    public void setSize(final int size) {
        this._size = size;
        // Every call marks the size present, including a size of 0.
        this._has_size = true;
    }

    /**
     * Sets the value of field 'type'. The field 'type' has the
     * following description: Type of the data cluster file. E.g.
     * timeseriesValue, timeseriesQualifier, station, ...
     * 
     * @param type the value of field 'type'.
     */
    public void setType(final java.lang.String type) {
        this._type = type;
    }

    /**
     * Method unmarshalDataClusterFileDefinitionComplexType
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.pi.DataClusterFileDefinitionComplexType unmarshalDataClusterFileDefinitionComplexType(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because the unmarshaller is asked for this exact class.
        return (nl.ixvodex.fews.castor.pi.DataClusterFileDefinitionComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.pi.DataClusterFileDefinitionComplexType.class, reader);
    }

    /**
     * Method validate
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A fresh Validator per call, so no state carries over between validations.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
