package nl.ixvodex.fews.castor.pi;

import java.util.ArrayList;

/**
 * One location-set item: two ids, an optional overwriteMissing flag and two ordered lists. The
 * lists accept duplicates and null entries.
 */
public class AddEditLocationSetItemComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _locationId;

    private java.lang.String _locationSetId;

    /**
     * A primitive cannot be null, so _has_overwriteMissing records whether this value was ever
     * set.
     */
    private boolean _overwriteMissing;

    /**
     * keeps track of state for field: _overwriteMissing
     */
    private boolean _has_overwriteMissing;

    private java.util.ArrayList _idMapDataList;

    private java.util.ArrayList _validationRuleDataList;


      //----------------/
     //- Constructors -/
    //----------------/

    public AddEditLocationSetItemComplexType() {
        super();
        // Both lists start empty and are never null, so counts, enumerations and array getters all
        // work on a fresh instance.
        _idMapDataList = new ArrayList();
        _validationRuleDataList = new ArrayList();
    } //-- nl.ixvodex.fews.castor.pi.AddEditLocationSetItemComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vIdMapData
     */
    public void addIdMapData(
            final nl.ixvodex.fews.castor.pi.IdMapDataComplexType vIdMapData)
    throws java.lang.IndexOutOfBoundsException {
        // Appends without any check, so null and repeated entries are both kept.
        _idMapDataList.add(vIdMapData);
    } //-- void addIdMapData(nl.ixvodex.fews.castor.pi.IdMapDataComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vIdMapData
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addIdMapData(
            final int index,
            final nl.ixvodex.fews.castor.pi.IdMapDataComplexType vIdMapData)
    throws java.lang.IndexOutOfBoundsException {
        // An index equal to the current size appends; a larger or negative index makes ArrayList
        // throw.
        _idMapDataList.add(index, vIdMapData);
    } //-- void addIdMapData(int, nl.ixvodex.fews.castor.pi.IdMapDataComplexType) 

    /**
     * 
     * 
     * @param vValidationRuleData
     */
    public void addValidationRuleData(
            final nl.ixvodex.fews.castor.pi.ValidationRuleSetDataComplexType vValidationRuleData)
    throws java.lang.IndexOutOfBoundsException {
        // Appends without any check, so null and repeated entries are both kept.
        _validationRuleDataList.add(vValidationRuleData);
    } //-- void addValidationRuleData(nl.ixvodex.fews.castor.pi.ValidationRuleSetDataComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vValidationRuleData
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addValidationRuleData(
            final int index,
            final nl.ixvodex.fews.castor.pi.ValidationRuleSetDataComplexType vValidationRuleData)
    throws java.lang.IndexOutOfBoundsException {
        _validationRuleDataList.add(index, vValidationRuleData);
    } //-- void addValidationRuleData(int, nl.ixvodex.fews.castor.pi.ValidationRuleSetDataComplexType) 

    /**
     * Method clearIdMapData
     */
    public void clearIdMapData() {
        _idMapDataList.clear();
    } //-- void clearIdMapData() 

    /**
     * Method clearValidationRuleData
     */
    public void clearValidationRuleData() {
        _validationRuleDataList.clear();
    } //-- void clearValidationRuleData() 

    /**
     * Method deleteOverwriteMissing
     */
    public void deleteOverwriteMissing() {
        // getOverwriteMissing still returns the last value set, so callers should test
        // hasOverwriteMissing first.
        this._has_overwriteMissing= false;
    } //-- void deleteOverwriteMissing() 

    /**
     * Method enumerateIdMapData
     */
    public java.util.Enumeration enumerateIdMapData() {
        // Walks the live list, so adding or removing entries during enumeration makes the
        // underlying ArrayList iterator fail.
        return new org.exolab.castor.util.IteratorEnumeration(_idMapDataList.iterator());
    } //-- java.util.Enumeration enumerateIdMapData() 

    /**
     * Method enumerateValidationRuleData
     */
    public java.util.Enumeration enumerateValidationRuleData() {
        return new org.exolab.castor.util.IteratorEnumeration(_validationRuleDataList.iterator());
    } //-- java.util.Enumeration enumerateValidationRuleData() 

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.pi.IdMapDataComplexType getIdMapData(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _idMapDataList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        // Returns the stored element itself, not a copy.
        return (nl.ixvodex.fews.castor.pi.IdMapDataComplexType) _idMapDataList.get(index);
    } //-- nl.ixvodex.fews.castor.pi.IdMapDataComplexType getIdMapData(int) 

    /**
     * Method getIdMapData
     */
    public nl.ixvodex.fews.castor.pi.IdMapDataComplexType[] getIdMapData(
    ) {
        int size = _idMapDataList.size();
        // Builds a new array on each call, so reordering the array leaves the list alone, but its
        // elements are the same objects the list holds.
        nl.ixvodex.fews.castor.pi.IdMapDataComplexType[] mArray = new nl.ixvodex.fews.castor.pi.IdMapDataComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.pi.IdMapDataComplexType) _idMapDataList.get(index);
        }
        return mArray;
    } //-- nl.ixvodex.fews.castor.pi.IdMapDataComplexType[] getIdMapData() 

    /**
     * Method getIdMapDataCount
     */
    public int getIdMapDataCount(
    ) {
        return _idMapDataList.size();
    } //-- int getIdMapDataCount() 

    /**
     * Returns the value of field 'locationId'.
     * 
     * @return the value of field 'locationId'.
     */
    public java.lang.String getLocationId(
    ) {
        return this._locationId;
    } //-- java.lang.String getLocationId() 

    /**
     * Returns the value of field 'locationSetId'.
     * 
     * @return the value of field 'locationSetId'.
     */
    public java.lang.String getLocationSetId(
    ) {
        return this._locationSetId;
    } //-- java.lang.String getLocationSetId() 

    /**
     * Returns the value of field 'overwriteMissing'.
     * 
     * @return the value of field 'overwriteMissing'.
     */
    public boolean getOverwriteMissing(
    ) {
        return this._overwriteMissing;
    } //-- boolean getOverwriteMissing() 

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.pi.ValidationRuleSetDataComplexType getValidationRuleData(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _validationRuleDataList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (nl.ixvodex.fews.castor.pi.ValidationRuleSetDataComplexType) _validationRuleDataList.get(index);
    } //-- nl.ixvodex.fews.castor.pi.ValidationRuleSetDataComplexType getValidationRuleData(int) 

    /**
     * Method getValidationRuleData
     */
    public nl.ixvodex.fews.castor.pi.ValidationRuleSetDataComplexType[] getValidationRuleData(
    ) {
        int size = _validationRuleDataList.size();
        // Builds a new array on each call, so reordering the array leaves the list alone, but its
        // elements are the same objects the list holds.
        nl.ixvodex.fews.castor.pi.ValidationRuleSetDataComplexType[] mArray = new nl.ixvodex.fews.castor.pi.ValidationRuleSetDataComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.pi.ValidationRuleSetDataComplexType) _validationRuleDataList.get(index);
        }
        return mArray;
    } //-- nl.ixvodex.fews.castor.pi.ValidationRuleSetDataComplexType[] getValidationRuleData() 

    /**
     * Method getValidationRuleDataCount
     */
    public int getValidationRuleDataCount(
    ) {
        return _validationRuleDataList.size();
    } //-- int getValidationRuleDataCount() 

    /**
     * Method hasOverwriteMissing
     */
    public boolean hasOverwriteMissing(
    ) {
        return this._has_overwriteMissing;
    } //-- boolean hasOverwriteMissing() 

    /**
     * Method isValid
     */
    public boolean isValid(
    ) {
        // Only ValidationException is turned into false; any other exception from validate still
        // propagates.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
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
        // Can stop with ValidationException as well as MarshalException, so content that fails
        // validation may not be written.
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
     * Method removeIdMapData
     * 
     * @param vIdMapData
     */
    public boolean removeIdMapData(
            final nl.ixvodex.fews.castor.pi.IdMapDataComplexType vIdMapData) {
        // Matches with equals and removes only the first match; returns false and changes nothing
        // when the entry is absent.
        boolean removed = _idMapDataList.remove(vIdMapData);
        return removed;
    } //-- boolean removeIdMapData(nl.ixvodex.fews.castor.pi.IdMapDataComplexType) 

    /**
     * Method removeValidationRuleData
     * 
     * @param vValidationRuleData
     */
    public boolean removeValidationRuleData(
            final nl.ixvodex.fews.castor.pi.ValidationRuleSetDataComplexType vValidationRuleData) {
        // Matches with equals and removes only the first match; returns false and changes nothing
        // when the entry is absent.
        boolean removed = _validationRuleDataList.remove(vValidationRuleData);
        return removed;
    } //-- boolean removeValidationRuleData(nl.ixvodex.fews.castor.pi.ValidationRuleSetDataComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vIdMapData
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setIdMapData(
            final int index,
            final nl.ixvodex.fews.castor.pi.IdMapDataComplexType vIdMapData)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _idMapDataList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _idMapDataList.set(index, vIdMapData);
    } //-- void setIdMapData(int, nl.ixvodex.fews.castor.pi.IdMapDataComplexType) 

    /**
     * 
     * 
     * @param idMapDataArray
     */
    public void setIdMapData(
            final nl.ixvodex.fews.castor.pi.IdMapDataComplexType[] idMapDataArray) {
        //-- copy array
        _idMapDataList.clear();
        
        // The list is emptied before this loop, so a null array throws NullPointerException after
        // the old entries are gone. An empty array leaves the list empty.
        for (int i = 0; i < idMapDataArray.length; i++) {
                _idMapDataList.add(idMapDataArray[i]);
        }
    } //-- void setIdMapData(nl.ixvodex.fews.castor.pi.IdMapDataComplexType[]) 

    /**
     * Sets the value of field 'locationId'.
     * 
     * @param locationId the value of field 'locationId'.
     */
    public void setLocationId(
            final java.lang.String locationId) {
        this._locationId = locationId;
    } //-- void setLocationId(java.lang.String) 

    /**
     * Sets the value of field 'locationSetId'.
     * 
     * @param locationSetId the value of field 'locationSetId'.
     */
    public void setLocationSetId(
            final java.lang.String locationSetId) {
        this._locationSetId = locationSetId;
    } //-- void setLocationSetId(java.lang.String) 

    /**
     * Sets the value of field 'overwriteMissing'.
     * 
     * @param overwriteMissing the value of field 'overwriteMissing'
     */
    public void setOverwriteMissing(
            final boolean overwriteMissing) {
        this._overwriteMissing = overwriteMissing;
        // Any value set here, false included, marks the field as present.
        this._has_overwriteMissing = true;
    } //-- void setOverwriteMissing(boolean) 

    /**
     * 
     * 
     * @param index
     * @param vValidationRuleData
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setValidationRuleData(
            final int index,
            final nl.ixvodex.fews.castor.pi.ValidationRuleSetDataComplexType vValidationRuleData)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _validationRuleDataList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _validationRuleDataList.set(index, vValidationRuleData);
    } //-- void setValidationRuleData(int, nl.ixvodex.fews.castor.pi.ValidationRuleSetDataComplexType) 

    /**
     * 
     * 
     * @param validationRuleDataArray
     */
    public void setValidationRuleData(
            final nl.ixvodex.fews.castor.pi.ValidationRuleSetDataComplexType[] validationRuleDataArray) {
        //-- copy array
        _validationRuleDataList.clear();
        
        // The list is emptied before this loop, so a null array throws NullPointerException after
        // the old entries are gone.
        for (int i = 0; i < validationRuleDataArray.length; i++) {
                _validationRuleDataList.add(validationRuleDataArray[i]);
        }
    } //-- void setValidationRuleData(nl.ixvodex.fews.castor.pi.ValidationRuleSetDataComplexType[]) 

    /**
     * Method unmarshalAddEditLocationSetItemComplexType
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.pi.AddEditLocationSetItemComplexType unmarshalAddEditLocationSetItemComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Builds a new instance from the reader; the cast holds because this class is the one
        // passed as the target.
        return (nl.ixvodex.fews.castor.pi.AddEditLocationSetItemComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.pi.AddEditLocationSetItemComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.pi.AddEditLocationSetItemComplexType unmarshalAddEditLocationSetItemComplexType(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator is made on every call, so no state carries over between validations.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
