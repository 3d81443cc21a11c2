package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class LocationSetDatabaseTableComplexType.
 *
 */
@SuppressWarnings("all")
public class LocationSetDatabaseTableComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _databaseChoice
     */
    private DatabaseChoice _databaseChoice;

    /**
     * Field _name
     */
    private ColumnDisplayNameAnnotatedIdType _name;

    /**
     * Field _geoDatum
     */
    private java.lang.String _geoDatum;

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
     * Field _attributesTableList
     */
    private java.util.ArrayList _attributesTableList;

    /**
     * Field _attributeFileList
     */
    private java.util.ArrayList _attributeFileList;


      //----------------/
     //- Constructors -/
    //----------------/

    public LocationSetDatabaseTableComplexType() {
        // A new instance has both lists empty and every other field null. Unlike the CSV type
        // there is no charset default and no readOnly flag.
        super();
        _attributesTableList = new ArrayList<AttributesTableComplexType>();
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
        // Appends at the end. Null and duplicate references are accepted, and the element is
        // stored as given, not copied.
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
        // Positions 0 to size inclusive are valid. Size appends, and lower indexes shift later
        // entries right. Anything else makes ArrayList throw IndexOutOfBoundsException.
        _attributeFileList.add(index, vAttributeFile);
    }

    /**
     * Method addAttributesTable.
     * 
     * @param vAttributesTable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addAttributesTable(final nl.ixvodex.fews.castor.AttributesTableComplexType vAttributesTable)
    throws java.lang.IndexOutOfBoundsException {
        // Appends to the attributes-table list, which is kept apart from the attribute-file list.
        // Nulls and duplicates are accepted.
        _attributesTableList.add(vAttributesTable);
    }

    /**
     * Method addAttributesTable.
     * 
     * @param index
     * @param vAttributesTable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addAttributesTable(final int index, final nl.ixvodex.fews.castor.AttributesTableComplexType vAttributesTable)
    throws java.lang.IndexOutOfBoundsException {
        // Same position rule as for attribute files: 0 to size inclusive, with later entries
        // shifting right.
        _attributesTableList.add(index, vAttributesTable);
    }

    /**
     * Method clearAttributeFile.
     */
    public void clearAttributeFile() {
        // Clears only the attribute files. The attributes tables are left as they are.
        _attributeFileList.clear();
    }

    /**
     * Method clearAttributesTable.
     */
    public void clearAttributesTable() {
        // Clears only the attributes tables. The attribute files are left as they are.
        _attributesTableList.clear();
    }

    /**
     * Method enumerateAttributeFile.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration enumerateAttributeFile(
    ) {
        // Walks the live list. Changing the attribute files while the enumeration is in use makes
        // the ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_attributeFileList.iterator());
    }

    /**
     * Method enumerateAttributesTable.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration enumerateAttributesTable(
    ) {
        // Same live-list rule: changing the attributes tables during enumeration throws
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_attributesTableList.iterator());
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
        // A new array is built on every call. Its slots are independent of the list, but the
        // elements are shared. An empty list yields a zero-length array, never null.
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
     * Method getAttributesTable.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.AttributesTableComplexType at the
     * given index
     */
    public nl.ixvodex.fews.castor.AttributesTableComplexType getAttributesTable(final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _attributesTableList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.AttributesTableComplexType) _attributesTableList.get(index);
    }

    /**
     * Method getAttributesTable.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.AttributesTableComplexType[] getAttributesTable() {
        // A new array is built on each call with the elements shared. An empty list gives length
        // zero.
        int size = _attributesTableList.size();
        nl.ixvodex.fews.castor.AttributesTableComplexType[] mArray = new nl.ixvodex.fews.castor.AttributesTableComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.AttributesTableComplexType) _attributesTableList.get(index);
        }
        return mArray;
    }

    /**
     * Method getAttributesTableCount.
     * 
     * @return the size of this collection
     */
    public int getAttributesTableCount() {
        return _attributesTableList.size();
    }

    /**
     * Returns the value of field 'databaseChoice'.
     * 
     * @return the value of field 'DatabaseChoice'.
     */
    public nl.ixvodex.fews.castor.DatabaseChoice getDatabaseChoice(
    ) {
        return this._databaseChoice;
    }

    /**
     * Returns the value of field 'geoDatum'.
     * 
     * @return the value of field 'GeoDatum'.
     */
    public java.lang.String getGeoDatum(
    ) {
        // geoDatum is a plain string here, where the CSV type uses a GeoDatumChoice object.
        return this._geoDatum;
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
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public nl.ixvodex.fews.castor.ColumnDisplayNameAnnotatedIdType getName(
    ) {
        return this._name;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        // Any ValidationException becomes false and its message is lost. Call validate to see
        // which rule failed.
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
        // Castor uses the descriptor for this class to decide names and order. A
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
        // Removes only the first element equal to the argument. Returns false when none matched.
        boolean removed = _attributeFileList.remove(vAttributeFile);
        return removed;
    }

    /**
     * Method removeAttributesTable.
     * 
     * @param vAttributesTable
     * @return true if the object was removed from the collection.
     */
    public boolean removeAttributesTable(final nl.ixvodex.fews.castor.AttributesTableComplexType vAttributesTable) {
        // Removes only the first equal attributes table, so duplicates remain.
        boolean removed = _attributesTableList.remove(vAttributesTable);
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

        // The list is cleared before this loop, so a null array throws NullPointerException after
        // the old entries are gone. Entries are kept by reference, nulls included.
        for (int i = 0; i < vAttributeFileArray.length; i++) {
                _attributeFileList.add(vAttributeFileArray[i]);
        }
    }

    /**
     * Method setAttributesTable.
     * 
     * @param index
     * @param vAttributesTable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setAttributesTable(final int index, final nl.ixvodex.fews.castor.AttributesTableComplexType vAttributesTable)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _attributesTableList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _attributesTableList.set(index, vAttributesTable);
    }

    /**
     * Method setAttributesTable.
     * 
     * @param vAttributesTableArray
     */
    public void setAttributesTable(final nl.ixvodex.fews.castor.AttributesTableComplexType[] vAttributesTableArray) {
        //-- copy array
        _attributesTableList.clear();

        // Same order as for attribute files: cleared first, then filled by reference, so a null
        // array leaves the list empty and throws.
        for (int i = 0; i < vAttributesTableArray.length; i++) {
                _attributesTableList.add(vAttributesTableArray[i]);
        }
    }

    /**
     * Sets the value of field 'databaseChoice'.
     * 
     * @param databaseChoice the value of field 'databaseChoice'.
     */
    public void setDatabaseChoice(
            final nl.ixvodex.fews.castor.DatabaseChoice databaseChoice) {
        this._databaseChoice = databaseChoice;
    }

    /**
     * Sets the value of field 'geoDatum'.
     * 
     * @param geoDatum the value of field 'geoDatum'.
     */
    public void setGeoDatum(
            final java.lang.String geoDatum) {
        this._geoDatum = geoDatum;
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
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(
            final nl.ixvodex.fews.castor.ColumnDisplayNameAnnotatedIdType name) {
        this._name = name;
    }

    /**
     * Method unmarshalLocationSetDatabaseTableComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.LocationSetDatabaseTableComplexType
     */
    public static nl.ixvodex.fews.castor.LocationSetDatabaseTableComplexType unmarshalLocationSetDatabaseTableComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast depends on Castor returning the requested class. Unreadable input surfaces as
        // MarshalException.
        return (nl.ixvodex.fews.castor.LocationSetDatabaseTableComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.LocationSetDatabaseTableComplexType.class, reader);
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
        // A fresh Validator each call, so no state is kept between validations.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
