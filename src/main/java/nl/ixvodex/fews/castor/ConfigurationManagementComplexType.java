package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * 
 * 			Defines the configuration management configuration.
 *         
 */
public class ConfigurationManagementComplexType
implements java.io.Serializable {


      //--------------------------/
     //           Fields         /
    //--------------------------/

    private java.lang.String _version = "1.0";

    /**
     * Null until set. The same holds for the excluded workflows below.
     */
    private nl.ixvodex.fews.castor.ConfigParamsComplexType _configParams;

    /**
     * Holds the ConfigGroupComplexType entries in insertion order. It is never null: the
     * constructor creates it and later code only clears it.
     */
    private java.util.ArrayList _configGroupList;

    private nl.ixvodex.fews.castor.ConfigExcludedWorkflowsComplexType _excludedWorkflows;


      //----------------/
     //- Constructors -/
    //----------------/
    public ConfigurationManagementComplexType() {
        super();
        // A fresh instance reads version 1.0. Unmarshalling or setVersion can replace it with any
        // string, including null.
        setVersion("1.0");
        // Created here so the count, enumerate and array methods work on an instance with no
        // groups, which reports a count of 0.
        this._configGroupList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /** 
     * 
     * 
     * @param vConfigGroup
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addConfigGroup(
            nl.ixvodex.fews.castor.ConfigGroupComplexType vConfigGroup)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at index size(). Duplicates and null are stored as given.
        _configGroupList.add(vConfigGroup);
    }

    /** 
     * 
     * 
     * @param index
     * @param vConfigGroup
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addConfigGroup(
            int index,
            nl.ixvodex.fews.castor.ConfigGroupComplexType vConfigGroup)
    throws java.lang.IndexOutOfBoundsException {
        // ArrayList accepts 0 to size() inclusive and shifts later entries up by one. For example,
        // inserting at 0 into [a] gives [new, a].
        _configGroupList.add(index, vConfigGroup);
    }

    public void clearConfigGroup() {
        _configGroupList.clear();
    }

    /** 
     * Method enumerateConfigGroup.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.ConfigGroupComplexType elements
     */
    public java.util.Enumeration enumerateConfigGroup(
    ) {
        // Wraps the list's live iterator. Changing the list while the enumeration is in use makes
        // ArrayList's fail-fast iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_configGroupList.iterator());
    }

    /** 
     * Method getConfigGroup.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.ConfigGroupComplexType
     * at the given index
     */
    public nl.ixvodex.fews.castor.ConfigGroupComplexType getConfigGroup(
            int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _configGroupList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        // The cast holds because only the typed methods of this class put elements into the
        // private list.
        return (nl.ixvodex.fews.castor.ConfigGroupComplexType) _configGroupList.get(index);
    }

    /** 
     * Method getConfigGroup.Returns the contents of the collection
     * in an Array.  <p>Note:  Just in case the collection
     * contents are changing in another thread, we pass a
     * 0-length Array of the correct type into the API call. 
     * This way we <i>know</i> that the Array returned is of
     * exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ConfigGroupComplexType[] getConfigGroup(
    ) {
        nl.ixvodex.fews.castor.ConfigGroupComplexType[] array = new nl.ixvodex.fews.castor.ConfigGroupComplexType[0];
        // The zero-length array only fixes the element type. ArrayList returns a new array of
        // exactly size() entries, so changing it leaves the list alone, though the groups are
        // shared. An empty list returns the passed array itself.
        return (nl.ixvodex.fews.castor.ConfigGroupComplexType[]) this._configGroupList.toArray(array);
    }

    /** 
     * Method getConfigGroupCount.
     * 
     * @return the size of this collection
     */
    public int getConfigGroupCount(
    ) {
        return this._configGroupList.size();
    }

    /** 
     * Returns the value of field 'configParams'.
     * 
     * @return the value of field 'ConfigParams'.
     */
    public nl.ixvodex.fews.castor.ConfigParamsComplexType getConfigParams(
    ) {
        return this._configParams;
    }

    /** 
     * Returns the value of field 'excludedWorkflows'.
     * 
     * @return the value of field 'ExcludedWorkflows'.
     */
    public nl.ixvodex.fews.castor.ConfigExcludedWorkflowsComplexType getExcludedWorkflows(
    ) {
        return this._excludedWorkflows;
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
     * Method removeConfigGroup.
     * 
     * @param vConfigGroup
     * @return true if the object was removed from the collection.
     */
    public boolean removeConfigGroup(
            nl.ixvodex.fews.castor.ConfigGroupComplexType vConfigGroup) {
        // Removes only the first element that is equal by equals(), so a later duplicate stays in
        // the list.
        boolean removed = _configGroupList.remove(vConfigGroup);
        return removed;
    }

    /** 
     * 
     * 
     * @param index
     * @param vConfigGroup
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setConfigGroup(
            int index,
            nl.ixvodex.fews.castor.ConfigGroupComplexType vConfigGroup)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _configGroupList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry in place, so the list size never changes here.
        _configGroupList.set(index, vConfigGroup);
    }

    /** 
     * 
     * 
     * @param configGroupArray
     */
    public void setConfigGroup(
            nl.ixvodex.fews.castor.ConfigGroupComplexType[] configGroupArray) {
        //-- copy array
        _configGroupList.clear();
        
        // The list is cleared before this loop, so a null array throws NullPointerException after
        // the old groups are already gone. Entries are added by reference, in array order.
        for (int i = 0; i < configGroupArray.length; i++) {
            _configGroupList.add(configGroupArray[i]);
        }
    }

    /** 
     * Sets the value of field 'configParams'.
     * 
     * @param configParams the value of field 'configParams'.
     */
    public void setConfigParams(
            nl.ixvodex.fews.castor.ConfigParamsComplexType configParams) {
        this._configParams = configParams;
    }

    /** 
     * Sets the value of field 'excludedWorkflows'.
     * 
     * @param excludedWorkflows the value of field
     * 'excludedWorkflows'.
     */
    public void setExcludedWorkflows(
            nl.ixvodex.fews.castor.ConfigExcludedWorkflowsComplexType excludedWorkflows) {
        this._excludedWorkflows = excludedWorkflows;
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
     * Method unmarshalConfigurationManagementComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ConfigurationManagementComplexType
     */
    public static nl.ixvodex.fews.castor.ConfigurationManagementComplexType unmarshalConfigurationManagementComplexType(
            java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Passing the class tells Castor which type to build, so the cast matches what it returns.
        return (nl.ixvodex.fews.castor.ConfigurationManagementComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ConfigurationManagementComplexType.class, reader);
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
