package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class StorageBasinComplexType.
 */
public class StorageBasinComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _id.
     */
    private java.lang.String _id;

    /**
     * Field _name.
     */
    private java.lang.String _name;

    /**
     * Field _elevationStorageTableList.
     */
    private java.util.ArrayList _elevationStorageTableList;

    /**
     * Field _structureList.
     */
    private java.util.ArrayList _structureList;


      //----------------/
     //- Constructors -/
    //----------------/

    public StorageBasinComplexType() {
        // Both lists are created here and never replaced, so every accessor can use them without a
        // null check, and both counts start at zero. Id and name stay null until set.
        super();
        this._elevationStorageTableList = new ArrayList();
        this._structureList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addElevationStorageTable.
     * 
     * @param vElevationStorageTable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addElevationStorageTable(
            final nl.ixvodex.fews.castor.ElevationStorageTableComplexType vElevationStorageTable)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. ArrayList accepts null and duplicates, so the same table can be
        // added twice and is then counted twice.
        this._elevationStorageTableList.add(vElevationStorageTable);
    }

    /**
     * Method addElevationStorageTable.
     * 
     * @param index
     * @param vElevationStorageTable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addElevationStorageTable(
            final int index,
            final nl.ixvodex.fews.castor.ElevationStorageTableComplexType vElevationStorageTable)
    throws java.lang.IndexOutOfBoundsException {
        // ArrayList allows an index equal to the current size, which appends. A negative index or
        // one past the size throws IndexOutOfBoundsException and leaves the list unchanged. Later
        // elements shift one place right, so inserting x at 1 into [a, b] gives [a, x, b].
        this._elevationStorageTableList.add(index, vElevationStorageTable);
    }

    /**
     * Method addStructure.
     * 
     * @param vStructure
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addStructure(
            final nl.ixvodex.fews.castor.StructureCompextType vStructure)
    throws java.lang.IndexOutOfBoundsException {
        // There is no null or duplicate check here, just as for the elevation storage tables.
        this._structureList.add(vStructure);
    }

    /**
     * Method addStructure.
     * 
     * @param index
     * @param vStructure
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addStructure(
            final int index,
            final nl.ixvodex.fews.castor.StructureCompextType vStructure)
    throws java.lang.IndexOutOfBoundsException {
        // The index may equal the size to append. Structures at and after the index move one place
        // right.
        this._structureList.add(index, vStructure);
    }

    /**
     * Method clearElevationStorageTable.
     */
    public void clearElevationStorageTable() {
        // Empties the list in place and keeps the same list object. An enumeration still open over
        // it must not be used afterwards, because ArrayList iterators are fail-fast.
        this._elevationStorageTableList.clear();
    }

    /**
     * Method clearStructure.
     */
    public void clearStructure() {
        this._structureList.clear();
    }

    /**
     * Method enumerateElevationStorageTable.
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateElevationStorageTable(
    ) {
        // The enumeration walks the live list, not a copy. Adding or removing tables while it is
        // in use makes the underlying iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._elevationStorageTableList.iterator());
    }

    /**
     * Method enumerateStructure.
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateStructure(
    ) {
        return new org.exolab.castor.util.IteratorEnumeration(this._structureList.iterator());
    }

    /**
     * Method getElevationStorageTable.
     * 
     * @param index
     * @return ElevationStorageTableComplexType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.ElevationStorageTableComplexType getElevationStorageTable(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > this._elevationStorageTableList.size())) {
            throw new IndexOutOfBoundsException();
        }

        // The cast holds because the add and set methods accept only
        // ElevationStorageTableComplexType.
        return (ElevationStorageTableComplexType) _elevationStorageTableList.get(index);
    }

    /**
     * Method getElevationStorageTable.Returns the contents of the
     * collection in an Array.
     * 
     * @return ElevationStorageTableComplexType
     */
    public nl.ixvodex.fews.castor.ElevationStorageTableComplexType[] getElevationStorageTable(
    ) {
        // The zero-length array only supplies the runtime type. toArray allocates a new array of
        // the exact size, so the cast below succeeds, and an empty list yields an empty array
        // rather than null.
        nl.ixvodex.fews.castor.ElevationStorageTableComplexType[] array = new nl.ixvodex.fews.castor.ElevationStorageTableComplexType[0];
        // The returned array is separate from the list but holds the same element objects.
        // Replacing an entry in it leaves the list as it was, while changing an element is seen
        // through both.
        return (ElevationStorageTableComplexType[]) this._elevationStorageTableList.toArray(array);
    }

    /**
     * Method getElevationStorageTableCount.
     * 
     * @return int
     */
    public int getElevationStorageTableCount(
    ) {
        return this._elevationStorageTableList.size();
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return String
     * @return the value of field 'id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
    }

    /**
     * Returns the value of field 'name'.
     * 
     * @return String
     * @return the value of field 'name'.
     */
    public java.lang.String getName(
    ) {
        return this._name;
    }

    /**
     * Method getStructure.
     * 
     * @param index
     * @return StructureCompextType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.StructureCompextType getStructure(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > this._structureList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (StructureCompextType) _structureList.get(index);
    }

    /**
     * Method getStructure.Returns the contents of the collection
     * in an Array.
     * 
     * @return StructureCompextType
     */
    public nl.ixvodex.fews.castor.StructureCompextType[] getStructure(
    ) {
        nl.ixvodex.fews.castor.StructureCompextType[] array = new nl.ixvodex.fews.castor.StructureCompextType[0];
        // This works like the table array: an empty list gives an empty array, and the elements
        // are shared with the list.
        return (StructureCompextType[]) this._structureList.toArray(array);
    }

    /**
     * Method getStructureCount.
     * 
     * @return int
     */
    public int getStructureCount(
    ) {
        return this._structureList.size();
    }

    /**
     * Method isValid.
     * 
     * @return boolean
     */
    public boolean isValid(
    ) {
        try {
            // Only ValidationException becomes false. Any other exception from the validator still
            // propagates.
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
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The lists are written in their current order. An invalid instance is reported as
        // ValidationException, as declared.
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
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
     * Method removeElevationStorageTable.
     * 
     * @param vElevationStorageTable
     * @return true if the object was removed from the collection.
     */
    public boolean removeElevationStorageTable(
            final nl.ixvodex.fews.castor.ElevationStorageTableComplexType vElevationStorageTable) {
        // Removes only the first element that is equal by equals() and closes the gap. Further
        // duplicates stay, and false means nothing matched.
        boolean removed = _elevationStorageTableList.remove(vElevationStorageTable);
        return removed;
    }

    /**
     * Method removeStructure.
     * 
     * @param vStructure
     * @return true if the object was removed from the collection.
     */
    public boolean removeStructure(
            final nl.ixvodex.fews.castor.StructureCompextType vStructure) {
        boolean removed = _structureList.remove(vStructure);
        return removed;
    }

    /**
     * Method setElevationStorageTable.
     * 
     * @param index
     * @param vElevationStorageTable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setElevationStorageTable(
            final int index,
            final nl.ixvodex.fews.castor.ElevationStorageTableComplexType vElevationStorageTable)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > this._elevationStorageTableList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // ArrayList.set replaces the element without changing the size, and it throws
        // IndexOutOfBoundsException itself for any index not below the size.
        this._elevationStorageTableList.set(index, vElevationStorageTable);
    }

    /**
     * Method setElevationStorageTable.
     * 
     * @param vElevationStorageTableArray
     */
    public void setElevationStorageTable(
            final nl.ixvodex.fews.castor.ElevationStorageTableComplexType[] vElevationStorageTableArray) {
        //-- copy array
        _elevationStorageTableList.clear();

        // The list is cleared first, so the array replaces the old contents rather than extending
        // them. A null array throws NullPointerException after the clear, which leaves the list
        // empty. Elements are copied by reference, so later changes to the array do not reach the
        // list.
        for (int i = 0; i < vElevationStorageTableArray.length; i++) {
                this._elevationStorageTableList.add(vElevationStorageTableArray[i]);
        }
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final java.lang.String id) {
        // Null is accepted without a check.
        this._id = id;
    }

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(
            final java.lang.String name) {
        this._name = name;
    }

    /**
     * Method setStructure.
     * 
     * @param index
     * @param vStructure
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setStructure(
            final int index,
            final nl.ixvodex.fews.castor.StructureCompextType vStructure)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > this._structureList.size())) {
            throw new IndexOutOfBoundsException();
        }
        this._structureList.set(index, vStructure);
    }

    /**
     * Method setStructure.
     * 
     * @param vStructureArray
     */
    public void setStructure(
            final nl.ixvodex.fews.castor.StructureCompextType[] vStructureArray) {
        //-- copy array
        _structureList.clear();

        // Same replace rule as for the tables: the old structures are gone even if the copy fails
        // partway.
        for (int i = 0; i < vStructureArray.length; i++) {
                this._structureList.add(vStructureArray[i]);
        }
    }

    /**
     * Method unmarshalStorageBasinComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return StorageBasinComplexType
     */
    public static nl.ixvodex.fews.castor.StorageBasinComplexType unmarshalStorageBasinComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor is told which class to build, so the cast matches its result. Unreadable XML
        // surfaces as MarshalException.
        return (nl.ixvodex.fews.castor.StorageBasinComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.StorageBasinComplexType.class, reader);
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
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A new Validator is made on each call, so no state carries over between validations.
        validator.validate(this);
    }

}
