package nl.ixvodex.fews.castor;

/**
 * Class StageDischargeConversionComplexType.
 */
public class StageDischargeConversionComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _dischargeParameterIdList.
     */
    private java.util.ArrayList _dischargeParameterIdList;

    /**
     * Field _ratingCurverLocationAndQualifierSequence
     */
    private RatingCurverLocationAndQualifierSequence _ratingCurverLocationAndQualifierSequence;


      //----------------/
     //- Constructors -/
    //----------------/

    public StageDischargeConversionComplexType(
    ) {
        super();
        // Only the id list is created here. The sequence field starts null and stays null until it
        // is set.
        this._dischargeParameterIdList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vDischargeParameterId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addDischargeParameterId(
            final java.lang.String vDischargeParameterId)
    throws java.lang.IndexOutOfBoundsException {
        // Ids are kept in insertion order. Duplicates, empty strings and null are all accepted.
        this._dischargeParameterIdList.add(vDischargeParameterId);
    }

    /**
     * 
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
        // The index may run from 0 to the current id count, where the count itself appends.
        // ArrayList throws for any other index.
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
        // Wraps the live iterator. Adding or removing ids while enumerating makes the next step
        // fail.
        return new org.exolab.castor.util.IteratorEnumeration(this._dischargeParameterIdList.iterator());
    }

    /**
     * Returns the value of field 'DischargeParameterId'.
     * 
     * @param index
     * @return the value of field 'DischargeParameterId'.
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public java.lang.String getDischargeParameterId(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > this._dischargeParameterIdList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        // The add and set paths only take String, so the cast matches every entry, null included.
        return (String)_dischargeParameterIdList.get(index);
    }

    /**
     * Returns the value of field 'DischargeParameterId'.
     * 
     * @return the value of field 'DischargeParameterId'.
     */
    public java.lang.String[] getDischargeParameterId(
    ) {
        final java.lang.String[] array = new java.lang.String[0];
        // Returns a fresh String array. An empty list gives an empty array, not null.
        return (java.lang.String[]) this._dischargeParameterIdList.toArray(array);
    }

    /**
     * Method getDischargeParameterIdCount.
     * 
     * @return the size of this collection
     */
    public int getDischargeParameterIdCount(
    ) {
        // Returns 0 when no discharge parameter ids are held.
        return this._dischargeParameterIdList.size();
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

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Only ValidationException becomes false. Other exceptions still escape.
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
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor walks the fields that the descriptor for this class reports.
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
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeDischargeParameterId.
     * 
     * @param vDischargeParameterId
     * @return true if the object was removed from the collection.
     */
    public boolean removeDischargeParameterId(
            final java.lang.String vDischargeParameterId) {
        // Uses String equality and removes only the first equal id. Later duplicates stay.
        final boolean removed = _dischargeParameterIdList.remove(vDischargeParameterId);
        return removed;
    }

    /**
     * 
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
        //-- check bounds for index
        if ((index < 0) || (index > this._dischargeParameterIdList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place, so the id count does not change.
        this._dischargeParameterIdList.set(index, vDischargeParameterId);
    }

    /**
     * 
     * 
     * @param dischargeParameterIdArray
     */
    public void setDischargeParameterId(
            final java.lang.String[] dischargeParameterIdArray) {
        //-- copy array
        _dischargeParameterIdList.clear();
        
        // The list is cleared before copying, so the array fully replaces the ids. A null array
        // throws after the clear.
        for (int i = 0; i < dischargeParameterIdArray.length; i++) {
                this._dischargeParameterIdList.add(dischargeParameterIdArray[i]);
        }
    }

    /**
     * Sets the value of field
     * 'ratingCurverLocationAndQualifierSequence'.
     * 
     * @param ratingCurverLocationAndQualifierSequence the value of
     * field 'ratingCurverLocationAndQualifierSequence'.
     */
    public void setRatingCurverLocationAndQualifierSequence(final RatingCurverLocationAndQualifierSequence ratingCurverLocationAndQualifierSequence)
    {
        // Stores the reference without copying it. Later changes to the passed object are visible
        // through this field, and passing null clears it.
        this._ratingCurverLocationAndQualifierSequence = ratingCurverLocationAndQualifierSequence;
    }

    /**
     * Method unmarshalStageDischargeConversionComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.StageDischargeConversionComplexType
     */
    public static nl.ixvodex.fews.castor.StageDischargeConversionComplexType unmarshalStageDischargeConversionComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The unmarshaller is asked for this class, so the cast matches.
        return (nl.ixvodex.fews.castor.StageDischargeConversionComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.StageDischargeConversionComplexType.class, reader);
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
        // A new Validator is made on each call, and it checks this object against its descriptor.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
