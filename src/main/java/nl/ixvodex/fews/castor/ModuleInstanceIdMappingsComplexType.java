package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class ModuleInstanceIdMappingsComplexType.
 */
public class ModuleInstanceIdMappingsComplexType implements java.io.Serializable {


    //--------------------------/
    //   Member Variables /
    //--------------------------/

    /**
     * Field _moduleInstanceIdMappingList.
     */
    private java.util.ArrayList _moduleInstanceIdMappingList;


    //----------------/
    //   Constructors /
    //----------------/

    public ModuleInstanceIdMappingsComplexType() {
        super();
        // The mapping list is created once and never replaced, so a new instance holds an empty
        // list, not null.
        this._moduleInstanceIdMappingList = new ArrayList();
    } //-- nl.ixvodex.fews.castor.ModuleInstanceIdMappingsComplexType()


    //-----------/
    //   Methods /
    //-----------/

    /**
     * Method addModuleInstanceIdMapping.
     * 
     * @param vModuleInstanceIdMapping
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addModuleInstanceIdMapping(final nl.ixvodex.fews.castor.ModuleInstanceIdMappingComplexType vModuleInstanceIdMapping)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Null mappings and duplicates are stored as given.
        this._moduleInstanceIdMappingList.add(vModuleInstanceIdMapping);
    } //-- void addModuleInstanceIdMapping(nl.ixvodex.fews.castor.ModuleInstanceIdMappingComplexType) 

    /**
     * Method addModuleInstanceIdMapping.
     * 
     * @param index
     * @param vModuleInstanceIdMapping
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addModuleInstanceIdMapping(final int index, final nl.ixvodex.fews.castor.ModuleInstanceIdMappingComplexType vModuleInstanceIdMapping)
    throws java.lang.IndexOutOfBoundsException {
        // Later mappings shift up by one. An index equal to the count appends. Below zero or above
        // the count, ArrayList throws IndexOutOfBoundsException.
        this._moduleInstanceIdMappingList.add(index, vModuleInstanceIdMapping);
    } //-- void addModuleInstanceIdMapping(int, nl.ixvodex.fews.castor.ModuleInstanceIdMappingComplexType) 

    /**
     * Method clearModuleInstanceIdMapping.
     */
    public void clearModuleInstanceIdMapping() {
        // Empties the list but keeps the same list object.
        this._moduleInstanceIdMappingList.clear();
    } //-- void clearModuleInstanceIdMapping() 

    /**
     * Method enumerateModuleInstanceIdMapping.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.ModuleInstanceIdMappingComplexType
     * elements
     */
    public java.util.Enumeration enumerateModuleInstanceIdMapping() {
        // Wraps the live list's iterator, not a copy. Changing the list during enumeration makes
        // the ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._moduleInstanceIdMappingList.iterator());
    } //-- java.util.Enumeration enumerateModuleInstanceIdMapping() 

    /**
     * Method getModuleInstanceIdMapping.
     * 
     * @param index
     * @return the value of the
     * nl.ixvodex.fews.castor.ModuleInstanceIdMappingComplexType
     * at the given index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.ModuleInstanceIdMappingComplexType getModuleInstanceIdMapping(final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._moduleInstanceIdMappingList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Every method of this class that fills the list takes this mapping type, so the cast
        // holds for them.
        return (nl.ixvodex.fews.castor.ModuleInstanceIdMappingComplexType) _moduleInstanceIdMappingList.get(index);
    } //-- nl.ixvodex.fews.castor.ModuleInstanceIdMappingComplexType getModuleInstanceIdMapping(int) 

    /**
     * Method getModuleInstanceIdMapping.Returns the contents of
     * the collection in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ModuleInstanceIdMappingComplexType[] getModuleInstanceIdMapping() {
        // The array is new on every call but holds the same mapping objects. Changing an array
        // slot leaves the list intact; changing a mapping does not.
        final int size = this._moduleInstanceIdMappingList.size();
        final nl.ixvodex.fews.castor.ModuleInstanceIdMappingComplexType[] mArray = new nl.ixvodex.fews.castor.ModuleInstanceIdMappingComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.ModuleInstanceIdMappingComplexType) _moduleInstanceIdMappingList.get(index);
        }
        return mArray;
    } //-- nl.ixvodex.fews.castor.ModuleInstanceIdMappingComplexType[] getModuleInstanceIdMapping() 

    /**
     * Method getModuleInstanceIdMappingCount.
     * 
     * @return the size of this collection
     */
    public int getModuleInstanceIdMappingCount() {
        return this._moduleInstanceIdMappingList.size();
    } //-- int getModuleInstanceIdMappingCount() 

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Only ValidationException is mapped to false. Other exceptions propagate.
        try {
            validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor writes this object as XML to the writer, which this method does not close.
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method removeModuleInstanceIdMapping.
     * 
     * @param vModuleInstanceIdMapping
     * @return true if the object was removed from the collection.
     */
    public boolean removeModuleInstanceIdMapping(final nl.ixvodex.fews.castor.ModuleInstanceIdMappingComplexType vModuleInstanceIdMapping) {
        // Removes the first mapping equal to the argument under its equals, and returns false when
        // none matches.
        final boolean removed = _moduleInstanceIdMappingList.remove(vModuleInstanceIdMapping);
        return removed;
    } //-- boolean removeModuleInstanceIdMapping(nl.ixvodex.fews.castor.ModuleInstanceIdMappingComplexType) 

    /**
     * Method setModuleInstanceIdMapping.
     * 
     * @param index
     * @param vModuleInstanceIdMapping
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setModuleInstanceIdMapping(final int index, final nl.ixvodex.fews.castor.ModuleInstanceIdMappingComplexType vModuleInstanceIdMapping)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._moduleInstanceIdMappingList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place, so the count stays the same.
        this._moduleInstanceIdMappingList.set(index, vModuleInstanceIdMapping);
    } //-- void setModuleInstanceIdMapping(int, nl.ixvodex.fews.castor.ModuleInstanceIdMappingComplexType) 

    /**
     * Method setModuleInstanceIdMapping.
     * 
     * @param moduleInstanceIdMappingArray
     */
    public void setModuleInstanceIdMapping(final nl.ixvodex.fews.castor.ModuleInstanceIdMappingComplexType[] moduleInstanceIdMappingArray) {
        //-- copy array
        _moduleInstanceIdMappingList.clear();
        // The list is cleared before the array is read, so a null array empties the list and then
        // throws NullPointerException. Null entries are copied in as they are.
        for (int i = 0; i < moduleInstanceIdMappingArray.length; i++) {
            this._moduleInstanceIdMappingList.add(moduleInstanceIdMappingArray[i]);
        }
    } //-- void setModuleInstanceIdMapping(nl.ixvodex.fews.castor.ModuleInstanceIdMappingComplexType[]) 

    /**
     * Method unmarshalModuleInstanceIdMappingsComplexType.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ModuleInstanceIdMappingsComplexType
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public static nl.ixvodex.fews.castor.ModuleInstanceIdMappingsComplexType unmarshalModuleInstanceIdMappingsComplexType(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor builds a new object from the reader's XML. The cast matches the class passed in.
        return (nl.ixvodex.fews.castor.ModuleInstanceIdMappingsComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ModuleInstanceIdMappingsComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.ModuleInstanceIdMappingsComplexType unmarshalModuleInstanceIdMappingsComplexType(java.io.Reader) 

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator per call, so no validation state is shared.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
