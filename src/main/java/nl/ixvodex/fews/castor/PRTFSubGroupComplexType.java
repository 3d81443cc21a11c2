package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Class PRTFSubGroupComplexType.
 */
public class PRTFSubGroupComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Name of the group. Name of the tab in Param Rep Fact
     *  Controller.
     * 
     */
    private java.lang.String _name;

    /**
     * Id of one location element in the LocationCategories.xml file
     * 
     */
    private java.util.ArrayList _locationIdList;

    /**
     * Id of the LocationSet used for the
     *  PRTF Subgroup.
     * 
     */
    private java.lang.String _locationSetId;


      //----------------/
     //- Constructors -/
    //----------------/

    public PRTFSubGroupComplexType() {
        // Only the location id list is built here, so it is never null and starts empty. The name
        // and locationSetId stay null until set.
        super();
        _locationIdList = new ArrayList();
    } //-- nl.ixvodex.fews.castor.PRTFSubGroupComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addLocationId
     * 
     * @param vLocationId
     */
    public void addLocationId(
            final java.lang.String vLocationId)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Null and repeated ids are stored as given, with no check for
        // uniqueness.
        _locationIdList.add(vLocationId);
    } //-- void addLocationId(java.lang.String) 

    /**
     * Method addLocationId
     * 
     * @param index
     * @param vLocationId
     */
    public void addLocationId(
            final int index,
            final java.lang.String vLocationId)
    throws java.lang.IndexOutOfBoundsException {
        // Valid positions are 0 through getLocationIdCount(), and later ids move up by one. Other
        // values make ArrayList throw IndexOutOfBoundsException.
        _locationIdList.add(index, vLocationId);
    } //-- void addLocationId(int, java.lang.String) 

    /**
     * Method clearLocationId
     */
    public void clearLocationId(
    ) {
        _locationIdList.clear();
    } //-- void clearLocationId() 

    /**
     * Method enumerateLocationId
     */
    public java.util.Enumeration enumerateLocationId(
    ) {
        // Backed by the live list's iterator. Changing the list during enumeration makes that
        // iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_locationIdList.iterator());
    } //-- java.util.Enumeration enumerateLocationId() 

    /**
     * Method getLocationId
     * 
     * @param index
     */
    public java.lang.String getLocationId(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _locationIdList.size())) {
            // Negative indexes fail here. An index at or past the end still ends in
            // IndexOutOfBoundsException, from this check or from the list.
            throw new IndexOutOfBoundsException();
        }
        
        return (java.lang.String) _locationIdList.get(index);
    } //-- java.lang.String getLocationId(int) 

    /**
     * Method getLocationId
     */
    public java.lang.String[] getLocationId(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        // The empty array only gives the runtime type. The result is a fresh array, so edits to it
        // do not change the stored ids.
        return (java.lang.String[]) _locationIdList.toArray(array);
    } //-- java.lang.String[] getLocationId() 

    /**
     * Method getLocationIdCount
     */
    public int getLocationIdCount(
    ) {
        return _locationIdList.size();
    } //-- int getLocationIdCount() 

    /**
     * Returns the value of field 'locationSetId'. The field
     * 'locationSetId' has the following description: Id of the
     * LocationSet used for the
     *  PRTF Subgroup.
     * 
     * @return the value of field 'locationSetId'.
     */
    public java.lang.String getLocationSetId(
    ) {
        // locationSetId and the location id list are separate fields, and nothing in this class
        // keeps them consistent.
        return this._locationSetId;
    } //-- java.lang.String getLocationSetId() 

    /**
     * Returns the value of field 'name'. The field 'name' has the
     * following description: Name of the group. Name of the tab in
     * Param Rep Fact
     *  Controller.
     * 
     * @return the value of field 'name'.
     */
    public java.lang.String getName(
    ) {
        return this._name;
    } //-- java.lang.String getName() 

    /**
     * Method isValid
     */
    public boolean isValid(
    ) {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            // The exception and its message are lost here; use validate() to see why the object is
            // invalid.
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method removeLocationId
     * 
     * @param vLocationId
     */
    public boolean removeLocationId(
            final java.lang.String vLocationId) {
        // Matches by String.equals, so only an id with the same characters and case is removed,
        // and only its first occurrence.
        return _locationIdList.remove(vLocationId);
    } //-- boolean removeLocationId(java.lang.String) 

    /**
     * Method setLocationId
     * 
     * @param index
     * @param vLocationId
     */
    public void setLocationId(
            final int index,
            final java.lang.String vLocationId)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _locationIdList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place without shifting the other ids.
        _locationIdList.set(index, vLocationId);
    } //-- void setLocationId(int, java.lang.String) 

    /**
     * Method setLocationId
     * 
     * @param locationIdArray
     */
    public void setLocationId(
            final java.lang.String[] locationIdArray) {
        //-- copy array
        _locationIdList.clear();
        
        for (int i = 0; i < locationIdArray.length; i++) {
                // The list is emptied before this loop runs, so a null array clears all ids and
                // then throws NullPointerException.
                _locationIdList.add(locationIdArray[i]);
        }
    } //-- void setLocationId(java.lang.String[]) 

    /**
     * Sets the value of field 'locationSetId'. The field
     * 'locationSetId' has the following description: Id of the
     * LocationSet used for the
     *  PRTF Subgroup.
     * 
     * @param vLocationSetId the value of field 'locationSetId'.
     */
    public void setLocationSetId(
            final java.lang.String vLocationSetId) {
        this._locationSetId = vLocationSetId;
    } //-- void setLocationSetId(java.lang.String) 

    /**
     * Sets the value of field 'name'. The field 'name' has the
     * following description: Name of the group. Name of the tab in
     * Param Rep Fact
     *  Controller.
     * 
     * @param vName the value of field 'name'.
     */
    public void setName(
            final java.lang.String vName) {
        this._name = vName;
    } //-- void setName(java.lang.String) 

    /**
     * Method unmarshalPRTFSubGroupComplexType
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.PRTFSubGroupComplexType unmarshalPRTFSubGroupComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Returns a new object read from reader. The cast cannot fail, because this class is the
        // unmarshalling target.
        return (nl.ixvodex.fews.castor.PRTFSubGroupComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.PRTFSubGroupComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.PRTFSubGroupComplexType unmarshalPRTFSubGroupComplexType(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
