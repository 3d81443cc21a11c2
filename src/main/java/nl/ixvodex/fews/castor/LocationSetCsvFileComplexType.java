package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import nl.ixvodex.fews.castor.types.CharsetEnumStringType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class LocationSetCsvFileComplexType.
 *
 */
@SuppressWarnings("all")
public class LocationSetCsvFileComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _file
     */
    private java.lang.String _file;

    /**
     * Field _readOnly
     */
    private boolean _readOnly;

    /**
     * keeps track of state for field: _readOnly
     */
    private boolean _has_readOnly;

    /**
     * Field _geoDatumChoice
     */
    private GeoDatumChoice _geoDatumChoice;

    /**
     * Field _charset
     */
    private CharsetEnumStringType _charset = CharsetEnumStringType.valueOf("ISO-8859-1");

    /**
     * Field _locationSetTableSequence1
     */
    private LocationSetTableSequence1 _locationSetTableSequence1;

    /**
     * Field _locationSetTableXYSequence
     */
    private LocationSetTableXYSequence _locationSetTableXYSequence;

    /**
     * Field _locationSetTableSequence2
     */
    private LocationSetTableSequence2 _locationSetTableSequence2;

    /**
     * Field _attributeFileList
     */
    private java.util.ArrayList _attributeFileList;


      //----------------/
     //- Constructors -/
    //----------------/

    public LocationSetCsvFileComplexType() {
        // A new instance has charset ISO-8859-1, no readOnly value set, an empty attribute-file
        // list and null for every other field.
        super();
        setCharset(nl.ixvodex.fews.castor.types.CharsetEnumStringType.valueOf("ISO-8859-1"));
        _attributeFileList = new ArrayList<AttributeFileComplexType>();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vAttributeFile
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addAttributeFile(final nl.ixvodex.fews.castor.AttributeFileComplexType vAttributeFile)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end of the list. Null and duplicate references are accepted, and the
        // element is stored as given, not copied.
        _attributeFileList.add(vAttributeFile);
    }

    /**
     * 
     * 
     * @param index
     * @param vAttributeFile
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addAttributeFile(final int index, final nl.ixvodex.fews.castor.AttributeFileComplexType vAttributeFile)
    throws java.lang.IndexOutOfBoundsException {
        // Valid positions run from 0 to the current size inclusive. An index equal to the size
        // appends, and later elements shift one place right. Outside that range ArrayList throws
        // IndexOutOfBoundsException.
        _attributeFileList.add(index, vAttributeFile);
    }

    /**
     * Method clearAttributeFile.
     */
    public void clearAttributeFile() {
        // Empties the list. After this the array getter returns a zero-length array.
        _attributeFileList.clear();
    }

    /**
     * Method deleteReadOnly.
     */
    public void deleteReadOnly() {
        // Only the presence flag is cleared. _readOnly keeps its last value, so getReadOnly can
        // still return true after this call.
        this._has_readOnly= false;
    }

    /**
     * Method enumerateAttributeFile.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration enumerateAttributeFile(
    ) {
        // The enumeration walks the live list. Adding or removing attribute files while it is in
        // use makes the ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_attributeFileList.iterator());
    }

    /**
     * Method getAttributeFile.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.AttributeFileComplexType at the
     * given index
     */
    public nl.ixvodex.fews.castor.AttributeFileComplexType getAttributeFile(final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _attributeFileList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.AttributeFileComplexType) _attributeFileList.get(index);
    }

    /**
     * Method getAttributeFile.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.AttributeFileComplexType[] getAttributeFile() {
        // Builds a new array on every call. Reordering or replacing its slots leaves the list
        // untouched, but the elements are shared with this object. An empty list gives a
        // zero-length array, never null.
        int size = _attributeFileList.size();
        nl.ixvodex.fews.castor.AttributeFileComplexType[] mArray = new nl.ixvodex.fews.castor.AttributeFileComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.AttributeFileComplexType) _attributeFileList.get(index);
        }
        return mArray;
    }

    /**
     * Method getAttributeFileCount.
     * 
     * @return the size of this collection
     */
    public int getAttributeFileCount() {
        return _attributeFileList.size();
    }

    /**
     * Returns the value of field 'charset'.
     * 
     * @return the value of field 'Charset'.
     */
    public nl.ixvodex.fews.castor.types.CharsetEnumStringType getCharset(
    ) {
        return this._charset;
    }

    /**
     * Returns the value of field 'file'.
     * 
     * @return the value of field 'File'.
     */
    public java.lang.String getFile(
    ) {
        return this._file;
    }

    /**
     * Returns the value of field 'geoDatumChoice'.
     * 
     * @return the value of field 'GeoDatumChoice'.
     */
    public nl.ixvodex.fews.castor.GeoDatumChoice getGeoDatumChoice(
    ) {
        return this._geoDatumChoice;
    }

    /**
     * Returns the value of field 'locationSetTableSequence1'.
     * 
     * @return the value of field 'LocationSetTableSequence1'.
     */
    public nl.ixvodex.fews.castor.LocationSetTableSequence1 getLocationSetTableSequence1(
    ) {
        return this._locationSetTableSequence1;
    }

    /**
     * Returns the value of field 'locationSetTableSequence2'.
     * 
     * @return the value of field 'LocationSetTableSequence2'.
     */
    public nl.ixvodex.fews.castor.LocationSetTableSequence2 getLocationSetTableSequence2(
    ) {
        return this._locationSetTableSequence2;
    }

    /**
     * Returns the value of field 'locationSetTableXYSequence'.
     * 
     * @return the value of field 'LocationSetTableXYSequence'.
     */
    public nl.ixvodex.fews.castor.LocationSetTableXYSequence getLocationSetTableXYSequence(
    ) {
        return this._locationSetTableXYSequence;
    }

    /**
     * Returns the value of field 'readOnly'.
     * 
     * @return the value of field 'ReadOnly'.
     */
    public boolean getReadOnly(
    ) {
        // Returns false both when readOnly was set to false and when it was never set. Use
        // hasReadOnly to tell the two apart.
        return this._readOnly;
    }

    /**
     * Method hasReadOnly.
     * 
     * @return true if the field 'readOnly' has been set
     */
    public boolean hasReadOnly(
    ) {
        return this._has_readOnly;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        // The ValidationException and its message are dropped here. Call validate directly to
        // learn which rule failed.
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
        // Castor finds the descriptor for this class to decide element names and order. A
        // ValidationException aborts the write.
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
     * Method removeAttributeFile.
     * 
     * @param vAttributeFile
     * @return true if the object was removed from the collection.
     */
    public boolean removeAttributeFile(final nl.ixvodex.fews.castor.AttributeFileComplexType vAttributeFile) {
        // ArrayList.remove(Object) drops only the first element equal to the argument. Further
        // duplicates stay, and false means nothing matched.
        boolean removed = _attributeFileList.remove(vAttributeFile);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vAttributeFile
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setAttributeFile(final int index, final nl.ixvodex.fews.castor.AttributeFileComplexType vAttributeFile)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _attributeFileList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _attributeFileList.set(index, vAttributeFile);
    }

    /**
     * 
     * 
     * @param vAttributeFileArray
     */
    public void setAttributeFile(final nl.ixvodex.fews.castor.AttributeFileComplexType[] vAttributeFileArray) {
        //-- copy array
        _attributeFileList.clear();

        // The list is already cleared before this loop, so a null array throws
        // NullPointerException with the old elements gone. Entries are added by reference, nulls
        // included.
        for (int i = 0; i < vAttributeFileArray.length; i++) {
                _attributeFileList.add(vAttributeFileArray[i]);
        }
    }

    /**
     * Sets the value of field 'charset'.
     * 
     * @param charset the value of field 'charset'.
     */
    public void setCharset(
            final nl.ixvodex.fews.castor.types.CharsetEnumStringType charset) {
        this._charset = charset;
    }

    /**
     * Sets the value of field 'file'.
     * 
     * @param file the value of field 'file'.
     */
    public void setFile(
            final java.lang.String file) {
        this._file = file;
    }

    /**
     * Sets the value of field 'geoDatumChoice'.
     * 
     * @param geoDatumChoice the value of field 'geoDatumChoice'.
     */
    public void setGeoDatumChoice(
            final nl.ixvodex.fews.castor.GeoDatumChoice geoDatumChoice) {
        this._geoDatumChoice = geoDatumChoice;
    }

    /**
     * Sets the value of field 'locationSetTableSequence1'.
     * 
     * @param locationSetTableSequence1 the value of field
     * 'locationSetTableSequence1'.
     */
    public void setLocationSetTableSequence1(
            final nl.ixvodex.fews.castor.LocationSetTableSequence1 locationSetTableSequence1) {
        this._locationSetTableSequence1 = locationSetTableSequence1;
    }

    /**
     * Sets the value of field 'locationSetTableSequence2'.
     * 
     * @param locationSetTableSequence2 the value of field
     * 'locationSetTableSequence2'.
     */
    public void setLocationSetTableSequence2(
            final nl.ixvodex.fews.castor.LocationSetTableSequence2 locationSetTableSequence2) {
        this._locationSetTableSequence2 = locationSetTableSequence2;
    }

    /**
     * Sets the value of field 'locationSetTableXYSequence'.
     * 
     * @param locationSetTableXYSequence the value of field
     * 'locationSetTableXYSequence'.
     */
    public void setLocationSetTableXYSequence(
            final nl.ixvodex.fews.castor.LocationSetTableXYSequence locationSetTableXYSequence) {
        this._locationSetTableXYSequence = locationSetTableXYSequence;
    }

    /**
     * Sets the value of field 'readOnly'.
     * 
     * @param readOnly the value of field 'readOnly'.
     */
    public void setReadOnly(
            final boolean readOnly) {
        // readOnly is a primitive, so the separate flag records that a value was given, false
        // included.
        this._readOnly = readOnly;
        this._has_readOnly = true;
    }

    /**
     * Method unmarshalLocationSetCsvFileComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.LocationSetCsvFileComplexType
     */
    public static nl.ixvodex.fews.castor.LocationSetCsvFileComplexType unmarshalLocationSetCsvFileComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast depends on Castor returning an instance of the class it was asked for. An
        // unreadable or malformed document surfaces as MarshalException.
        return (nl.ixvodex.fews.castor.LocationSetCsvFileComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.LocationSetCsvFileComplexType.class, reader);
    }

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A fresh Validator on each call, so no state carries over between validations.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
