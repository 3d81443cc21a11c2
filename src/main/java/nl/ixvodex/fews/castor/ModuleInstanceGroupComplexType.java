package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class ModuleInstanceGroupComplexType.
 */
public class ModuleInstanceGroupComplexType implements java.io.Serializable {


    //--------------------------/
    //   Member Variables /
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
     * Field _moduleInstanceDescriptorList.
     */
    private java.util.ArrayList _moduleInstanceDescriptorList;


    //----------------/
    //   Constructors /
    //----------------/

    public ModuleInstanceGroupComplexType() {
        super();
        // id and name start null. The descriptor list is created once and never replaced, so it is
        // empty rather than null on a new group.
        this._moduleInstanceDescriptorList = new ArrayList();
    } //-- nl.ixvodex.fews.castor.ModuleInstanceGroupComplexType()


    //-----------/
    //   Methods /
    //-----------/

    /**
     * Method addModuleInstanceDescriptor.
     * 
     * @param vModuleInstanceDescriptor
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addModuleInstanceDescriptor(final nl.ixvodex.fews.castor.ModuleInstanceDescriptorComplexType vModuleInstanceDescriptor)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Null descriptors and repeated descriptors are kept as separate
        // entries.
        this._moduleInstanceDescriptorList.add(vModuleInstanceDescriptor);
    } //-- void addModuleInstanceDescriptor(nl.ixvodex.fews.castor.ModuleInstanceDescriptorComplexType) 

    /**
     * Method addModuleInstanceDescriptor.
     * 
     * @param index
     * @param vModuleInstanceDescriptor
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addModuleInstanceDescriptor(final int index, final nl.ixvodex.fews.castor.ModuleInstanceDescriptorComplexType vModuleInstanceDescriptor)
    throws java.lang.IndexOutOfBoundsException {
        // Later descriptors shift up by one. An index equal to the count appends. Below zero or
        // above the count, ArrayList throws IndexOutOfBoundsException.
        this._moduleInstanceDescriptorList.add(index, vModuleInstanceDescriptor);
    } //-- void addModuleInstanceDescriptor(int, nl.ixvodex.fews.castor.ModuleInstanceDescriptorComplexType) 

    /**
     * Method clearModuleInstanceDescriptor.
     */
    public void clearModuleInstanceDescriptor() {
        // Empties the list but keeps the same list object; id and name are unchanged.
        this._moduleInstanceDescriptorList.clear();
    } //-- void clearModuleInstanceDescriptor() 

    /**
     * Method enumerateModuleInstanceDescriptor.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.ModuleInstanceDescriptorComplexType
     * elements
     */
    public java.util.Enumeration enumerateModuleInstanceDescriptor() {
        // Backed by the live list's iterator, not a copy. Changing the list while enumerating
        // makes the ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._moduleInstanceDescriptorList.iterator());
    } //-- java.util.Enumeration enumerateModuleInstanceDescriptor() 

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId() {
        return this._id;
    } //-- java.lang.String getId() 

    /**
     * Method getModuleInstanceDescriptor.
     * 
     * @param index
     * @return the value of the
     * nl.ixvodex.fews.castor.ModuleInstanceDescriptorComplexType
     * at the given index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.ModuleInstanceDescriptorComplexType getModuleInstanceDescriptor(final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._moduleInstanceDescriptorList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Only descriptor-typed values are put in the list by this class, so the cast holds for
        // them.
        return (nl.ixvodex.fews.castor.ModuleInstanceDescriptorComplexType) _moduleInstanceDescriptorList.get(index);
    } //-- nl.ixvodex.fews.castor.ModuleInstanceDescriptorComplexType getModuleInstanceDescriptor(int) 

    /**
     * Method getModuleInstanceDescriptor.Returns the contents of
     * the collection in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ModuleInstanceDescriptorComplexType[] getModuleInstanceDescriptor() {
        // The array is new on each call but shares the descriptor objects. Editing a descriptor
        // shows through the group; replacing an array slot does not.
        final int size = this._moduleInstanceDescriptorList.size();
        final nl.ixvodex.fews.castor.ModuleInstanceDescriptorComplexType[] mArray = new nl.ixvodex.fews.castor.ModuleInstanceDescriptorComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.ModuleInstanceDescriptorComplexType) _moduleInstanceDescriptorList.get(index);
        }
        return mArray;
    } //-- nl.ixvodex.fews.castor.ModuleInstanceDescriptorComplexType[] getModuleInstanceDescriptor() 

    /**
     * Method getModuleInstanceDescriptorCount.
     * 
     * @return the size of this collection
     */
    public int getModuleInstanceDescriptorCount() {
        return this._moduleInstanceDescriptorList.size();
    } //-- int getModuleInstanceDescriptorCount() 

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName() {
        return this._name;
    } //-- java.lang.String getName() 

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Only ValidationException becomes false. Other exceptions from validate propagate.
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
        // Castor writes this group as XML to the writer, which this method does not close.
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
     * Method removeModuleInstanceDescriptor.
     * 
     * @param vModuleInstanceDescriptor
     * @return true if the object was removed from the collection.
     */
    public boolean removeModuleInstanceDescriptor(final nl.ixvodex.fews.castor.ModuleInstanceDescriptorComplexType vModuleInstanceDescriptor) {
        // Drops the first descriptor equal to the argument under its equals. Later duplicates
        // stay, and false means nothing was removed.
        final boolean removed = _moduleInstanceDescriptorList.remove(vModuleInstanceDescriptor);
        return removed;
    } //-- boolean removeModuleInstanceDescriptor(nl.ixvodex.fews.castor.ModuleInstanceDescriptorComplexType) 

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(final java.lang.String id) {
        this._id = id;
    } //-- void setId(java.lang.String) 

    /**
     * Method setModuleInstanceDescriptor.
     * 
     * @param index
     * @param vModuleInstanceDescriptor
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setModuleInstanceDescriptor(final int index, final nl.ixvodex.fews.castor.ModuleInstanceDescriptorComplexType vModuleInstanceDescriptor)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._moduleInstanceDescriptorList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces one descriptor in place, so the count stays the same.
        this._moduleInstanceDescriptorList.set(index, vModuleInstanceDescriptor);
    } //-- void setModuleInstanceDescriptor(int, nl.ixvodex.fews.castor.ModuleInstanceDescriptorComplexType) 

    /**
     * Method setModuleInstanceDescriptor.
     * 
     * @param moduleInstanceDescriptorArray
     */
    public void setModuleInstanceDescriptor(final nl.ixvodex.fews.castor.ModuleInstanceDescriptorComplexType[] moduleInstanceDescriptorArray) {
        //-- copy array
        _moduleInstanceDescriptorList.clear();
        // The list is cleared before the array is read, so a null array leaves the group empty and
        // then throws NullPointerException. Null entries are copied as they are.
        for (int i = 0; i < moduleInstanceDescriptorArray.length; i++) {
            this._moduleInstanceDescriptorList.add(moduleInstanceDescriptorArray[i]);
        }
    } //-- void setModuleInstanceDescriptor(nl.ixvodex.fews.castor.ModuleInstanceDescriptorComplexType[]) 

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(final java.lang.String name) {
        this._name = name;
    } //-- void setName(java.lang.String) 

    /**
     * Method unmarshalModuleInstanceGroupComplexType.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ModuleInstanceGroupComplexType
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public static nl.ixvodex.fews.castor.ModuleInstanceGroupComplexType unmarshalModuleInstanceGroupComplexType(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor reads the XML from the reader into a new group. The cast matches the class passed
        // in.
        return (nl.ixvodex.fews.castor.ModuleInstanceGroupComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ModuleInstanceGroupComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.ModuleInstanceGroupComplexType unmarshalModuleInstanceGroupComplexType(java.io.Reader) 

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        // A fresh Validator per call, so no state is shared between validations.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
