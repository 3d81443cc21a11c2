package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import nl.ixvodex.fews.castor.types.ShapeTypeEnumStringType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class LocationSetGeoJSonComplexType.
 *
 */
@SuppressWarnings("all")
public class LocationSetGeoJSonComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _file
     */
    private java.lang.String _file;

    /**
     * Field _shapeType
     */
    private ShapeTypeEnumStringType _shapeType;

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

    public LocationSetGeoJSonComplexType() {
        // A new instance starts with an empty attribute-file list and every other field null, so
        // shapeType has no default.
        super();
        _attributeFileList = new ArrayList<AttributeFileComplexType>();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addAttributeFile.
     * 
     * @param vAttributeFile
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addAttributeFile(final nl.ixvodex.fews.castor.AttributeFileComplexType vAttributeFile)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Null and duplicate references are accepted, and nothing is copied.
        _attributeFileList.add(vAttributeFile);
    }

    /**
     * Method addAttributeFile.
     * 
     * @param index
     * @param vAttributeFile
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addAttributeFile(final int index, final nl.ixvodex.fews.castor.AttributeFileComplexType vAttributeFile)
    throws java.lang.IndexOutOfBoundsException {
        // Valid positions are 0 to size inclusive. Size appends, and any lower index shifts later
        // entries right. Other values make ArrayList throw IndexOutOfBoundsException.
        _attributeFileList.add(index, vAttributeFile);
    }

    /**
     * Method clearAttributeFile.
     */
    public void clearAttributeFile() {
        // Empties the list. The array getter then returns a zero-length array.
        _attributeFileList.clear();
    }

    /**
     * Method enumerateAttributeFile.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration enumerateAttributeFile(
    ) {
        // Walks the live list. Adding or removing attribute files during enumeration throws
        // ConcurrentModificationException from the ArrayList iterator.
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
        // A new array is built on every call. Replacing its slots does not touch the list, but the
        // element objects are shared. An empty list gives length zero, never null.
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
     * Returns the value of field 'file'.
     * 
     * @return the value of field 'File'.
     */
    public java.lang.String getFile(
    ) {
        return this._file;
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
     * Returns the value of field 'shapeType'.
     * 
     * @return the value of field 'ShapeType'.
     */
    public nl.ixvodex.fews.castor.types.ShapeTypeEnumStringType getShapeType(
    ) {
        return this._shapeType;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        // The exception and its message are discarded. Call validate directly to learn which rule
        // failed.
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
        // ArrayList.remove(Object) drops only the first equal element. Returns false if none
        // matched.
        boolean removed = _attributeFileList.remove(vAttributeFile);
        return removed;
    }

    /**
     * Method setAttributeFile.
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
     * Method setAttributeFile.
     * 
     * @param vAttributeFileArray
     */
    public void setAttributeFile(final nl.ixvodex.fews.castor.AttributeFileComplexType[] vAttributeFileArray) {
        //-- copy array
        _attributeFileList.clear();

        // The list is cleared before this loop, so a null array throws NullPointerException with
        // the previous entries already gone. Entries are kept by reference, nulls included.
        for (int i = 0; i < vAttributeFileArray.length; i++) {
                _attributeFileList.add(vAttributeFileArray[i]);
        }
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
     * Sets the value of field 'shapeType'.
     * 
     * @param shapeType the value of field 'shapeType'.
     */
    public void setShapeType(
            final nl.ixvodex.fews.castor.types.ShapeTypeEnumStringType shapeType) {
        this._shapeType = shapeType;
    }

    /**
     * Method unmarshalLocationSetGeoJSonComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.LocationSetGeoJSonComplexType
     */
    public static nl.ixvodex.fews.castor.LocationSetGeoJSonComplexType unmarshalLocationSetGeoJSonComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast depends on Castor returning the requested class. Unreadable input surfaces as
        // MarshalException.
        return (nl.ixvodex.fews.castor.LocationSetGeoJSonComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.LocationSetGeoJSonComplexType.class, reader);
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
        // A fresh Validator each call, so nothing carries over between validations.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
