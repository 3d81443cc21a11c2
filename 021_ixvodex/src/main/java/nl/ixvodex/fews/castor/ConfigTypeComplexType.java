package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * 
 * 			Defines the configuration to be configured for a configuration type.
 *         
 */
public class ConfigTypeComplexType
implements java.io.Serializable {


      //--------------------------/
     //           Fields         /
    //--------------------------/

    private java.lang.String _name;

    /**
     * Holds the ConfigRefComplexType entries in insertion order. The list is raw, so only the
     * typed add and set methods of this class keep every element of that type. It is never null:
     * the constructor creates it and later code only clears it.
     */
    private java.util.ArrayList _configRefList;


      //----------------/
     //- Constructors -/
    //----------------/
    public ConfigTypeComplexType() {
        super();
        // Created here so the count, enumerate and array methods work on an instance with no refs,
        // which reports a count of 0.
        this._configRefList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /** 
     * 
     * 
     * @param vConfigRef
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addConfigRef(
            nl.ixvodex.fews.castor.ConfigRefComplexType vConfigRef)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at index size(). Duplicates and null are stored as given.
        _configRefList.add(vConfigRef);
    }

    /** 
     * 
     * 
     * @param index
     * @param vConfigRef
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addConfigRef(
            int index,
            nl.ixvodex.fews.castor.ConfigRefComplexType vConfigRef)
    throws java.lang.IndexOutOfBoundsException {
        // ArrayList accepts 0 to size() inclusive and shifts later entries up by one. For example,
        // inserting at 1 into [a, b] gives [a, new, b].
        _configRefList.add(index, vConfigRef);
    }

    public void clearConfigRef() {
        _configRefList.clear();
    }

    /** 
     * Method enumerateConfigRef.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.ConfigRefComplexType elements
     */
    public java.util.Enumeration enumerateConfigRef(
    ) {
        // Wraps the list's live iterator. Changing the list while the enumeration is in use makes
        // ArrayList's fail-fast iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_configRefList.iterator());
    }

    /** 
     * Method getConfigRef.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.ConfigRefComplexType
     * at the given index
     */
    public nl.ixvodex.fews.castor.ConfigRefComplexType getConfigRef(
            int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _configRefList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        // The cast holds because only the typed methods of this class put elements into the
        // private list.
        return (nl.ixvodex.fews.castor.ConfigRefComplexType) _configRefList.get(index);
    }

    /** 
     * Method getConfigRef.Returns the contents of the collection
     * in an Array.  <p>Note:  Just in case the collection
     * contents are changing in another thread, we pass a
     * 0-length Array of the correct type into the API call. 
     * This way we <i>know</i> that the Array returned is of
     * exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ConfigRefComplexType[] getConfigRef(
    ) {
        nl.ixvodex.fews.castor.ConfigRefComplexType[] array = new nl.ixvodex.fews.castor.ConfigRefComplexType[0];
        // The zero-length array only fixes the element type. ArrayList allocates a new array of
        // exactly size() entries, so changing the returned array leaves the list alone, though the
        // elements are shared. An empty list returns the passed array itself.
        return (nl.ixvodex.fews.castor.ConfigRefComplexType[]) this._configRefList.toArray(array);
    }

    /** 
     * Method getConfigRefCount.
     * 
     * @return the size of this collection
     */
    public int getConfigRefCount(
    ) {
        return this._configRefList.size();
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
     * Method isValid.
     * 
     * @return true if this object is valid according to the
     * schema
     */
    public boolean isValid(
    ) {
        try {
            // Only ValidationException becomes false. Any other exception from validation still
            // reaches the caller.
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
            java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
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
            org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /** 
     * Method removeConfigRef.
     * 
     * @param vConfigRef
     * @return true if the object was removed from the collection.
     */
    public boolean removeConfigRef(
            nl.ixvodex.fews.castor.ConfigRefComplexType vConfigRef) {
        // Removes only the first element that is equal by equals(), so a later duplicate stays in
        // the list.
        boolean removed = _configRefList.remove(vConfigRef);
        return removed;
    }

    /** 
     * 
     * 
     * @param index
     * @param vConfigRef
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setConfigRef(
            int index,
            nl.ixvodex.fews.castor.ConfigRefComplexType vConfigRef)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _configRefList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry in place, so the list size never changes here.
        _configRefList.set(index, vConfigRef);
    }

    /** 
     * 
     * 
     * @param configRefArray
     */
    public void setConfigRef(
            nl.ixvodex.fews.castor.ConfigRefComplexType[] configRefArray) {
        //-- copy array
        _configRefList.clear();
        
        // The list is cleared before this loop, so a null array throws NullPointerException after
        // the old contents are already gone. Entries are added by reference, in array order.
        for (int i = 0; i < configRefArray.length; i++) {
            _configRefList.add(configRefArray[i]);
        }
    }

    /** 
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(
            java.lang.String name) {
        this._name = name;
    }

    /** 
     * Method unmarshalConfigTypeComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ConfigTypeComplexType
     */
    public static nl.ixvodex.fews.castor.ConfigTypeComplexType unmarshalConfigTypeComplexType(
            java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Passing the class tells Castor which type to build, so the cast matches what it returns.
        return (nl.ixvodex.fews.castor.ConfigTypeComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ConfigTypeComplexType.class, reader);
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
        // Creates a new Validator on each call and checks this object against the rules Castor
        // holds for this class.
        validator.validate(this);
    }

}
