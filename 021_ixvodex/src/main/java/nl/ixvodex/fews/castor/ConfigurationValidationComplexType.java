package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * 
 * 			Defines the configuration type checks to be executed.
 *         
 */
public class ConfigurationValidationComplexType
implements java.io.Serializable {


      //--------------------------/
     //           Fields         /
    //--------------------------/

    private java.lang.String _version = "1.0";

    /**
     * Holds the ConfigTypeComplexType entries in insertion order. It is never null: the
     * constructor creates it and later code only clears it.
     */
    private java.util.ArrayList _configTypeList;


      //----------------/
     //- Constructors -/
    //----------------/
    public ConfigurationValidationComplexType() {
        super();
        // A fresh instance reads version 1.0. Unmarshalling or setVersion can replace it with any
        // string, including null.
        setVersion("1.0");
        // Created here so the count, enumerate and array methods work on an instance with no
        // types, which reports a count of 0.
        this._configTypeList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /** 
     * 
     * 
     * @param vConfigType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addConfigType(
            nl.ixvodex.fews.castor.ConfigTypeComplexType vConfigType)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at index size(). Duplicates and null are stored as given.
        _configTypeList.add(vConfigType);
    }

    /** 
     * 
     * 
     * @param index
     * @param vConfigType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addConfigType(
            int index,
            nl.ixvodex.fews.castor.ConfigTypeComplexType vConfigType)
    throws java.lang.IndexOutOfBoundsException {
        // ArrayList accepts 0 to size() inclusive and shifts later entries up by one. For example,
        // inserting at 2 into [a, b] appends.
        _configTypeList.add(index, vConfigType);
    }

    public void clearConfigType() {
        _configTypeList.clear();
    }

    /** 
     * Method enumerateConfigType.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.ConfigTypeComplexType elements
     */
    public java.util.Enumeration enumerateConfigType(
    ) {
        // Wraps the list's live iterator. Changing the list while the enumeration is in use makes
        // ArrayList's fail-fast iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_configTypeList.iterator());
    }

    /** 
     * Method getConfigType.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.ConfigTypeComplexType
     * at the given index
     */
    public nl.ixvodex.fews.castor.ConfigTypeComplexType getConfigType(
            int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _configTypeList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        // The cast holds because only the typed methods of this class put elements into the
        // private list.
        return (nl.ixvodex.fews.castor.ConfigTypeComplexType) _configTypeList.get(index);
    }

    /** 
     * Method getConfigType.Returns the contents of the collection
     * in an Array.  <p>Note:  Just in case the collection
     * contents are changing in another thread, we pass a
     * 0-length Array of the correct type into the API call. 
     * This way we <i>know</i> that the Array returned is of
     * exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ConfigTypeComplexType[] getConfigType(
    ) {
        nl.ixvodex.fews.castor.ConfigTypeComplexType[] array = new nl.ixvodex.fews.castor.ConfigTypeComplexType[0];
        // The zero-length array only fixes the element type. ArrayList returns a new array of
        // exactly size() entries, so changing it leaves the list alone. An empty list returns the
        // passed array itself.
        return (nl.ixvodex.fews.castor.ConfigTypeComplexType[]) this._configTypeList.toArray(array);
    }

    /** 
     * Method getConfigTypeCount.
     * 
     * @return the size of this collection
     */
    public int getConfigTypeCount(
    ) {
        return this._configTypeList.size();
    }

    /** 
     * Returns the value of field 'version'.
     * 
     * @return the value of field 'Version'.
     */
    public java.lang.String getVersion(
    ) {
        return this._version;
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
     * Method removeConfigType.
     * 
     * @param vConfigType
     * @return true if the object was removed from the collection.
     */
    public boolean removeConfigType(
            nl.ixvodex.fews.castor.ConfigTypeComplexType vConfigType) {
        // Removes only the first element that is equal by equals(), so a later duplicate stays in
        // the list.
        boolean removed = _configTypeList.remove(vConfigType);
        return removed;
    }

    /** 
     * 
     * 
     * @param index
     * @param vConfigType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setConfigType(
            int index,
            nl.ixvodex.fews.castor.ConfigTypeComplexType vConfigType)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _configTypeList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry in place, so the list size never changes here.
        _configTypeList.set(index, vConfigType);
    }

    /** 
     * 
     * 
     * @param configTypeArray
     */
    public void setConfigType(
            nl.ixvodex.fews.castor.ConfigTypeComplexType[] configTypeArray) {
        //-- copy array
        _configTypeList.clear();
        
        for (int i = 0; i < configTypeArray.length; i++) {
            // The list is cleared before this loop, so a null array throws NullPointerException
            // after the old types are already gone. Entries are added by reference, in array
            // order.
            _configTypeList.add(configTypeArray[i]);
        }
    }

    /** 
     * Sets the value of field 'version'.
     * 
     * @param version the value of field 'version'.
     */
    public void setVersion(
            java.lang.String version) {
        // No format check is made, so null or any other string is stored as given.
        this._version = version;
    }

    /** 
     * Method unmarshalConfigurationValidationComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ConfigurationValidationComplexType
     */
    public static nl.ixvodex.fews.castor.ConfigurationValidationComplexType unmarshalConfigurationValidationComplexType(
            java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Passing the class tells Castor which type to build, so the cast matches what it returns.
        return (nl.ixvodex.fews.castor.ConfigurationValidationComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ConfigurationValidationComplexType.class, reader);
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
