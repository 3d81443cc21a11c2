package nl.ixvodex.fews.castor;

/**
 * Class StageDischargeConversionComplexType.
 */
@SuppressWarnings("all")
public class StageDischargeConversionComplexType implements java.io.Serializable {
    private RatingCurverLocationAndQualifierSequence _ratingCurverLocationAndQualifierSequence;


    /**
     * The list is created in the constructor and never reassigned, so it is empty rather than
     * null. The id order and any duplicates are kept as given.
     */
    private java.util.List<java.lang.String> _dischargeParameterIdList;
    private nl.ixvodex.fews.castor.RatingCurveLocationAndQualifierSequenceGroup _ratingCurveLocationAndQualifierSequenceGroup;


      //----------------/
     //- Constructors -/
    //----------------/

    public StageDischargeConversionComplexType() {
        super();
        this._dischargeParameterIdList = new java.util.ArrayList<java.lang.String>();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Appends a discharge parameter id.
     *
     * @param vDischargeParameterId
     */
    public void addDischargeParameterId(
            final java.lang.String vDischargeParameterId)
            throws java.lang.IndexOutOfBoundsException {
        // Duplicates are allowed. Adding "Q" twice gives a count of 2.
        this._dischargeParameterIdList.add(vDischargeParameterId);
    }

    /**
     * Inserts a discharge parameter id at the given index.
     *
     * @param index
     * @param vDischargeParameterId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addDischargeParameterId(
            final int index,
            final java.lang.String vDischargeParameterId)
            throws java.lang.IndexOutOfBoundsException {
        // Valid indexes run from 0 to size, and later ids shift up by one. With ids ["A","B"],
        // inserting "X" at 1 gives ["A","X","B"].
        this._dischargeParameterIdList.add(index, vDischargeParameterId);
    }

    /**
     * Method clearDischargeParameterId.
     */
    public void clearDischargeParameterId(
    ) {
        this._dischargeParameterIdList.clear();
    }

    /**
     * Method enumerateDischargeParameterId.
     *
     * @return an Enumeration over all java.lang.String elements
     */
    public java.util.Enumeration enumerateDischargeParameterId(
    ) {
        // The enumeration reads the live list. Changing the list while it is in use makes the
        // iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._dischargeParameterIdList.iterator());
    }

    /**
     * Returns the discharge parameter id at the given index.
     *
     * @param index
     * @return the value of the java.lang.String at the given
     * index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public java.lang.String getDischargeParameterId(
            final int index)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._dischargeParameterIdList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return _dischargeParameterIdList.get(index);
    }

    /**
     * Method getDischargeParameterId. Returns the contents of the
     * collection in an Array.
     *
     * @return this collection as an Array
     */
    public java.lang.String[] getDischargeParameterId(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        // A new exact-size array is returned. Changing it does not change the stored ids.
        return this._dischargeParameterIdList.toArray(array);
    }

    /**
     * Method getDischargeParameterIdCount.
     *
     * @return the size of this collection
     */
    public int getDischargeParameterIdCount(
    ) {
        return this._dischargeParameterIdList.size();
    }

    /**
     * Returns the value of field
     * 'ratingCurveLocationAndQualifierSequenceGroup'. The field
     * 'ratingCurveLocationAndQualifierSequenceGroup' has the
     * following description: group of sequence elements
     * RatingCurveLocationAndQualifierSequenceGroup
     * 
     *
     * @return the value of field
     * 'RatingCurveLocationAndQualifierSequenceGroup'.
     */
    public nl.ixvodex.fews.castor.RatingCurveLocationAndQualifierSequenceGroup getRatingCurveLocationAndQualifierSequenceGroup(
    ) {
        // The stored group is returned, not a copy, and it is null until set.
        return this._ratingCurveLocationAndQualifierSequenceGroup;
    }

    /**
     * Method isValid.
     *
     * @return boolean
     */
    public boolean isValid(
    ) {
        try {
            // Only a ValidationException is turned into false. Other runtime exceptions propagate.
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
        org.exolab.castor.xml.Marshaller.marshal(this, out);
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
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Removes the given discharge parameter id.
     *
     * @param vDischargeParameterId
     * @return true if the object was removed from the collection.
     */
    public boolean removeDischargeParameterId(
            final java.lang.String vDischargeParameterId) {
        // This calls List.remove(Object), so only the first equal id is removed. With ["Q","Q"],
        // one "Q" remains.
        boolean removed = _dischargeParameterIdList.remove(vDischargeParameterId);
        return removed;
    }

    /**
     * Replaces the discharge parameter id at the given index.
     *
     * @param index
     * @param vDischargeParameterId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setDischargeParameterId(
            final int index,
            final java.lang.String vDischargeParameterId)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._dischargeParameterIdList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // The id is replaced in place. The count and the other ids' positions stay the same.
        this._dischargeParameterIdList.set(index, vDischargeParameterId);
    }

    /**
     * Replaces all discharge parameter ids with the given ones.
     *
     * @param dischargeParameterIdArray
     */
    public void setDischargeParameterId(
            final java.lang.String[] dischargeParameterIdArray) {
        //-- copy array
        _dischargeParameterIdList.clear();

        // The old ids are cleared before this loop. A null array throws NullPointerException and
        // leaves the list empty.
        for (int i = 0; i < dischargeParameterIdArray.length; i++) {
            this._dischargeParameterIdList.add(dischargeParameterIdArray[i]);
        }
    }

    /**
     * Sets the value of field
     * 'ratingCurveLocationAndQualifierSequenceGroup'. The field
     * 'ratingCurveLocationAndQualifierSequenceGroup' has the
     * following description: group of sequence elements
     * RatingCurveLocationAndQualifierSequenceGroup
     * 
     *
     * @param ratingCurveLocationAndQualifierSequenceGroup the
     * value of field 'ratingCurveLocationAndQualifierSequenceGroup'
     * .
     */
    public void setRatingCurveLocationAndQualifierSequenceGroup(
            final nl.ixvodex.fews.castor.RatingCurveLocationAndQualifierSequenceGroup ratingCurveLocationAndQualifierSequenceGroup) {
        // No check is done here. Passing null clears the group.
        this._ratingCurveLocationAndQualifierSequenceGroup = ratingCurveLocationAndQualifierSequenceGroup;
    }

    /**
     * Method unmarshalStageDischargeConversionComplexType.
     *
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.StageDischargeConversionComplexType
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public static nl.ixvodex.fews.castor.StageDischargeConversionComplexType unmarshalStageDischargeConversionComplexType(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast always succeeds because the requested type is this class.
        return (nl.ixvodex.fews.castor.StageDischargeConversionComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.StageDischargeConversionComplexType.class, reader);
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
        validator.validate(this);
    }

    /**
     * Returns the value of field
     * 'ratingCurverLocationAndQualifierSequence'.
     * 
     * @return the value of field
     * 'RatingCurverLocationAndQualifierSequence'.
     */
    public RatingCurverLocationAndQualifierSequence getRatingCurverLocationAndQualifierSequence()
    {
        // Returns null if no sequence has been set.
        return this._ratingCurverLocationAndQualifierSequence;
    }

}
