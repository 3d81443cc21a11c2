package nl.ixvodex.fews.castor.pi;

import java.util.ArrayList;

/**
 * Grouping of relations into an array for one single object.
 */
public class TableRatingCurveModifierComplexType
        implements java.io.Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * The optional (geographic) location of the object.
     */
    private java.lang.String _locationId;

    /**
     * Status of the series, e.g. preliminary or final.
     */
    private java.util.ArrayList _qualifierIdList;

    /**
     * Free format comment that applies to the rating curve.
     */
    private java.lang.String _ratingCurveComment;

    /**
     * A one-to-one relationship between a level (stage) and the
     * corresponding discharge for a geographic location object.
     */
    private java.util.ArrayList _stageDischargeList;


    //----------------/
    //- Constructors -/
    //----------------/

    public TableRatingCurveModifierComplexType() {
        super();
        // Both lists are created here and never replaced, only cleared or filled, so they are
        // never null.
        _qualifierIdList = new ArrayList();
        _stageDischargeList = new ArrayList();
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method addQualifierId
     * 
     * @param vQualifierId
     */
    public void addQualifierId(java.lang.String vQualifierId)
            throws java.lang.IndexOutOfBoundsException {
        // Appends at the end; duplicate ids and null are stored as given.
        _qualifierIdList.add(vQualifierId);
    } //-- void addQualifierId(java.lang.String) 

    /**
     * Method addQualifierId
     * 
     * @param index
     * @param vQualifierId
     */
    public void addQualifierId(int index, java.lang.String vQualifierId)
            throws java.lang.IndexOutOfBoundsException {
        // Index may be 0 up to the current size; size appends, other values throw
        // IndexOutOfBoundsException from ArrayList.
        _qualifierIdList.add(index, vQualifierId);
    } //-- void addQualifierId(int, java.lang.String) 

    /**
     * Method addStageDischarge
     * 
     * @param vStageDischarge
     */
    public void addStageDischarge(nl.ixvodex.fews.castor.pi.StageDischargeRelationComplexType vStageDischarge)
            throws java.lang.IndexOutOfBoundsException {
        // Appends at the end; the pairs keep the order in which they are added, and nothing sorts
        // them by stage.
        _stageDischargeList.add(vStageDischarge);
    } //-- void addStageDischarge(nl.ixvodex.fews.castor.pi.StageDischargeRelationComplexType) 

    /**
     * Method addStageDischarge
     * 
     * @param index
     * @param vStageDischarge
     */
    public void addStageDischarge(int index, nl.ixvodex.fews.castor.pi.StageDischargeRelationComplexType vStageDischarge)
            throws java.lang.IndexOutOfBoundsException {
        _stageDischargeList.add(index, vStageDischarge);
    } //-- void addStageDischarge(int, nl.ixvodex.fews.castor.pi.StageDischargeRelationComplexType) 

    /**
     * Method clearQualifierId
     */
    public void clearQualifierId() {
        _qualifierIdList.clear();
    } //-- void clearQualifierId() 

    /**
     * Method clearStageDischarge
     */
    public void clearStageDischarge() {
        _stageDischargeList.clear();
    } //-- void clearStageDischarge() 

    /**
     * Method enumerateQualifierId
     */
    public java.util.Enumeration enumerateQualifierId() {
        // Wraps a live iterator; changing the qualifier ids while enumerating makes the next step
        // throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_qualifierIdList.iterator());
    } //-- java.util.Enumeration enumerateQualifierId() 

    /**
     * Method enumerateStageDischarge
     */
    public java.util.Enumeration enumerateStageDischarge() {
        return new org.exolab.castor.util.IteratorEnumeration(_stageDischargeList.iterator());
    } //-- java.util.Enumeration enumerateStageDischarge() 

    /**
     * Returns the value of field 'locationId'. The field
     * 'locationId' has the following description: The optional
     * (geographic) location of the object.
     * 
     * @return the value of field 'LocationId'.
     */
    public java.lang.String getLocationId() {
        return this._locationId;
    } //-- java.lang.String getLocationId() 

    /**
     * Method getQualifierId
     * 
     * @param index
     */
    public java.lang.String getQualifierId(int index)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _qualifierIdList.size())) {
            throw new IndexOutOfBoundsException();
        }

        // An index equal to the size passes the check above and ArrayList.get then throws
        // IndexOutOfBoundsException, so only 0..size-1 returns a value.
        return (java.lang.String) _qualifierIdList.get(index);
    } //-- java.lang.String getQualifierId(int) 

    /**
     * Method getQualifierId
     */
    public java.lang.String[] getQualifierId() {
        int size = _qualifierIdList.size();
        // A new array each call: with ids "a" and "b" the result is length 2 in insertion order,
        // and writing into it does not change the list.
        java.lang.String[] mArray = new java.lang.String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (java.lang.String) _qualifierIdList.get(index);
        }
        return mArray;
    } //-- java.lang.String[] getQualifierId() 

    /**
     * Method getQualifierIdCount
     */
    public int getQualifierIdCount() {
        return _qualifierIdList.size();
    } //-- int getQualifierIdCount() 

    /**
     * Returns the value of field 'ratingCurveComment'. The field
     * 'ratingCurveComment' has the following description: Free
     * format comment that applies to the rating curve.
     * 
     * @return the value of field 'RatingCurveComment'.
     */
    public java.lang.String getRatingCurveComment() {
        return this._ratingCurveComment;
    } //-- java.lang.String getRatingCurveComment() 

    /**
     * Method getStageDischarge
     * 
     * @param index
     */
    public nl.ixvodex.fews.castor.pi.StageDischargeRelationComplexType getStageDischarge(int index)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _stageDischargeList.size())) {
            throw new IndexOutOfBoundsException();
        }

        // Same bound rule as getQualifierId: any index outside 0..size-1 ends in
        // IndexOutOfBoundsException.
        return (nl.ixvodex.fews.castor.pi.StageDischargeRelationComplexType) _stageDischargeList.get(index);
    } //-- nl.ixvodex.fews.castor.pi.StageDischargeRelationComplexType getStageDischarge(int) 

    /**
     * Method getStageDischarge
     */
    public nl.ixvodex.fews.castor.pi.StageDischargeRelationComplexType[] getStageDischarge() {
        int size = _stageDischargeList.size();
        // A new array each call, but the pairs are the same objects, so setStage or setDischarge
        // on an element changes the stored pair.
        nl.ixvodex.fews.castor.pi.StageDischargeRelationComplexType[] mArray = new nl.ixvodex.fews.castor.pi.StageDischargeRelationComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.pi.StageDischargeRelationComplexType) _stageDischargeList.get(index);
        }
        return mArray;
    } //-- nl.ixvodex.fews.castor.pi.StageDischargeRelationComplexType[] getStageDischarge() 

    /**
     * Method getStageDischargeCount
     */
    public int getStageDischargeCount() {
        return _stageDischargeList.size();
    } //-- int getStageDischargeCount() 

    /**
     * Method isValid
     */
    public boolean isValid() {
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
    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method removeQualifierId
     * 
     * @param vQualifierId
     */
    public boolean removeQualifierId(java.lang.String vQualifierId) {
        // Strings compare by value, so the first id equal to the argument is removed; a second
        // copy of the same id stays.
        return _qualifierIdList.remove(vQualifierId);
    } //-- boolean removeQualifierId(java.lang.String) 

    /**
     * Method removeStageDischarge
     * 
     * @param vStageDischarge
     */
    public boolean removeStageDischarge(nl.ixvodex.fews.castor.pi.StageDischargeRelationComplexType vStageDischarge) {
        // StageDischargeRelationComplexType does not override equals, so only the exact instance
        // is removed; an equal-looking pair made separately is not found.
        return _stageDischargeList.remove(vStageDischarge);
    } //-- boolean removeStageDischarge(nl.ixvodex.fews.castor.pi.StageDischargeRelationComplexType) 

    /**
     * Sets the value of field 'locationId'. The field 'locationId'
     * has the following description: The optional (geographic)
     * location of the object.
     * 
     * @param locationId the value of field 'locationId'.
     */
    public void setLocationId(java.lang.String locationId) {
        this._locationId = locationId;
    } //-- void setLocationId(java.lang.String) 

    /**
     * Method setQualifierId
     * 
     * @param index
     * @param vQualifierId
     */
    public void setQualifierId(int index, java.lang.String vQualifierId)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _qualifierIdList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place and keeps the count; an index equal to the size ends in
        // IndexOutOfBoundsException from ArrayList.
        _qualifierIdList.set(index, vQualifierId);
    } //-- void setQualifierId(int, java.lang.String) 

    /**
     * Method setQualifierId
     * 
     * @param qualifierIdArray
     */
    public void setQualifierId(java.lang.String[] qualifierIdArray) {
        //-- copy array
        _qualifierIdList.clear();
        // The list is cleared before the array is read, so a null array throws
        // NullPointerException and leaves no qualifier ids; null entries are copied as given.
        for (int i = 0; i < qualifierIdArray.length; i++) {
            _qualifierIdList.add(qualifierIdArray[i]);
        }
    } //-- void setQualifierId(java.lang.String[]) 

    /**
     * Sets the value of field 'ratingCurveComment'. The field
     * 'ratingCurveComment' has the following description: Free
     * format comment that applies to the rating curve.
     * 
     * @param ratingCurveComment the value of field
     * 'ratingCurveComment'.
     */
    public void setRatingCurveComment(java.lang.String ratingCurveComment) {
        this._ratingCurveComment = ratingCurveComment;
    } //-- void setRatingCurveComment(java.lang.String) 

    /**
     * Method setStageDischarge
     * 
     * @param index
     * @param vStageDischarge
     */
    public void setStageDischarge(int index, nl.ixvodex.fews.castor.pi.StageDischargeRelationComplexType vStageDischarge)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _stageDischargeList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place and keeps the count; an index equal to the size ends in
        // IndexOutOfBoundsException from ArrayList.
        _stageDischargeList.set(index, vStageDischarge);
    } //-- void setStageDischarge(int, nl.ixvodex.fews.castor.pi.StageDischargeRelationComplexType) 

    /**
     * Method setStageDischarge
     * 
     * @param stageDischargeArray
     */
    public void setStageDischarge(nl.ixvodex.fews.castor.pi.StageDischargeRelationComplexType[] stageDischargeArray) {
        //-- copy array
        _stageDischargeList.clear();
        // The old pairs are gone before the array is read, so a null array throws
        // NullPointerException and leaves the table empty; null entries are copied as given.
        for (int i = 0; i < stageDischargeArray.length; i++) {
            _stageDischargeList.add(stageDischargeArray[i]);
        }
    } //-- void setStageDischarge(nl.ixvodex.fews.castor.pi.StageDischargeRelationComplexType[]) 

    /**
     * Method unmarshalTableRatingCurveModifierComplexType
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.pi.TableRatingCurveModifierComplexType unmarshalTableRatingCurveModifierComplexType(java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.pi.TableRatingCurveModifierComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.pi.TableRatingCurveModifierComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.pi.TableRatingCurveModifierComplexType unmarshalTableRatingCurveModifierComplexType(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
